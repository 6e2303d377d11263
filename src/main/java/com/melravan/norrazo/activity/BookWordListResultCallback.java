/*
 * Turns a finished background query into the list shown on one word page: it wraps the returned
 * list in a new adapter, records it under the page position and attaches it to that page's
 * ListView.
 */
package com.melravan.norrazo.activity;

import android.widget.ListView;

import com.melravan.norrazo.database.WorkerBase;

import java.util.List;

class BookWordListResultCallback implements WorkerBase.ResultListener {
    final BookWordActivity.WordPagerAdapter pagerAdapter;
    final int position;
    final ListView listView;

    BookWordListResultCallback(BookWordActivity.WordPagerAdapter wordPagerAdapter, int i, ListView listView) {
        this.pagerAdapter = wordPagerAdapter;
        this.position = i;
        this.listView = listView;
    }

    @Override
    public void onResult(int what, Object result) {
        List list = (List) result;
        // WordListAdapter is an inner class of BookWordActivity, so it is created through the
        // pager adapter's activity instance.
        BookWordActivity.WordListAdapter listAdapter = this.pagerAdapter.activity.new WordListAdapter(list);
        // Storing the adapter under the page position lets the activity reach the same adapter
        // again later for that page.
        this.pagerAdapter.activity.wordListAdapters.put(this.position, listAdapter);
        this.listView.setAdapter(listAdapter);
    }
}
