/*
 * Keeps the main activity's tabs in step with the ViewPager by passing each newly selected page
 * index to selectTab; scroll events are ignored.
 */
package com.melravan.norrazo.activity;

import android.support.v4.view.ViewPager;

class MainPageChangeListener implements ViewPager.OnPageChangeListener {
    final MainActivity activity;

    MainPageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onPageSelected(int position) {
        this.activity.selectTab(position);
    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    public void onPageScrollStateChanged(int arg0) {
    }
}
