/*
 * Click handler for one indicator tab, built with that tab's page index; a click moves the
 * indicator's pager to that page.
 */
package com.melravan.norrazo.view;

import android.view.View;

class PageIndicatorClickListener implements View.OnClickListener {

    final ViewPagerIndicator indicator;
    final int index;

    PageIndicatorClickListener(ViewPagerIndicator indicator, int i) {
        this.indicator = indicator;
        index = i;
    }

    public void onClick(View view) {
        indicator.viewPager.setCurrentItem(index);
    }
}
