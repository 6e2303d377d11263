/*
 * Runs once after the indicator's next global layout. It unregisters itself, copies the pager's
 * current item into the indicator's currentPage, and scrolls the tab strip to that child with a
 * zero offset.
 */
package com.melravan.norrazo.view;

import android.annotation.SuppressLint;
import android.view.ViewTreeObserver;

/**
 * Scrolls the indicator to the pager's current item after the first layout.
 */
class IndicatorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewPagerIndicator indicator;

    IndicatorLayoutListener(ViewPagerIndicator indicator) {
        this.indicator = indicator;
    }

    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        // 只监听一次布局
        indicator.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        indicator.currentPage = indicator.viewPager.getCurrentItem();
        indicator.scrollToChild(indicator.currentPage, 0);
    }
}
