/*
 * Delivers a background query result to one word-detail page by filling its WordDetailView; the
 * request code and the stored pager adapter play no part in handling the result.
 */
package com.melravan.norrazo.activity;

import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.dict.zh.WordBasics;
import com.melravan.norrazo.view.WordDetailView;

class BookWordDetailResultCallback implements WorkerBase.ResultListener {
    final BookWordDetailSlideActivity.WordDetailPagerAdapter pagerAdapter;
    final WordDetailView detailView;

    BookWordDetailResultCallback(BookWordDetailSlideActivity.WordDetailPagerAdapter wordDetailPagerAdapter, WordDetailView wordDetailView) {
        this.pagerAdapter = wordDetailPagerAdapter;
        this.detailView = wordDetailView;
    }

    @Override
    public void onResult(int what, Object result) {
        // result must be a WordBasics.BasicsWordInfo, otherwise the cast throws
        // ClassCastException.
        this.detailView.setViewsVaule((WordBasics.BasicsWordInfo) result);
    }
}
