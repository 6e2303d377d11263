/*
 * Forwards ViewPager events to the picture book activity: each selected page index goes to
 * playPage and each scroll-state change to onReaderStateChanged, while scroll offsets are ignored.
 */
package com.melravan.norrazo.activity;

import android.support.v4.view.ViewPager;

class PictureBookPageChangeListener implements ViewPager.OnPageChangeListener {
    final PictureBookActivity activity;

    PictureBookPageChangeListener(PictureBookActivity activity) {
        this.activity = activity;
    }

    public void onPageSelected(int position) {
        this.activity.playPage(position);
    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    public void onPageScrollStateChanged(int state) {
        this.activity.onReaderStateChanged(state);
    }
}
