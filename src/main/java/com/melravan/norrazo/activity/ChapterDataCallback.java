/*
 * Stores the anchor data loaded for one page in the activity's anchorsByUnit map, keyed by page
 * number. It also refreshes the current unit's anchors when that page is the one now shown.
 */
package com.melravan.norrazo.activity;

import android.util.SparseArray;

import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.book.PageDao;

class ChapterDataCallback implements WorkerBase.ResultListener {
    PageDao.Page page;
    TouchReadActivity.AnchorPagerAdapter adapter;
    int position;

    ChapterDataCallback(TouchReadActivity.AnchorPagerAdapter adapter, PageDao.Page page, int position) {
        this.adapter = adapter;
        this.page = page;
        this.position = position;
    }

    @Override
    public void onResult(int arg0, Object arg1) {
        adapter.activity.anchorsByUnit.put(page.pageNo, (SparseArray) arg1);
        // position is this page's pager index; the match lets anchor data that arrives after the
        // page became visible still reach it.
        if (position == adapter.activity.currentPageIndex) {
            adapter.activity.currentUnitPages = adapter.activity.anchorsByUnit.get(adapter.activity.currentUnit.pageNo);
        }
    }
}
