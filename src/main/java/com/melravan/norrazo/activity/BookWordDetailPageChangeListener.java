/*
 * Keeps the word-detail activity in step with its ViewPager: each newly selected page becomes the
 * current word and is broadcast with the current unit id, and scroll-state changes are passed to
 * the activity.
 */
package com.melravan.norrazo.activity;

import android.support.v4.view.ViewPager;

import com.melravan.norrazo.book.WordBookQuery;

class BookWordDetailPageChangeListener implements ViewPager.OnPageChangeListener {
    final BookWordDetailSlideActivity activity;

    BookWordDetailPageChangeListener(BookWordDetailSlideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // position indexes wordList directly, so the list must hold WordRecord items in page
        // order, or the cast or index fails.
        this.activity.word = ((WordBookQuery.WordRecord) this.activity.wordList.get(position)).word;
        this.activity.sendDetailBroadcast(this.activity.unitId, this.activity.word);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        this.activity.handlePageScrollState(state);
    }
}
