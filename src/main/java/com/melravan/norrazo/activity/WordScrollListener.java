/*
 * Locks the activity's pager while the word list is flinging and unlocks it for every other scroll
 * state, so a fast list scroll doesn't also swipe pages.
 */
package com.melravan.norrazo.activity;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class WordScrollListener implements OnScrollListener {
	
	final BookWordActivity activity;
	
	WordScrollListener(BookWordActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 2 is AbsListView's SCROLL_STATE_FLING, while idle (0) and touch scroll (1) both unlock
		// the pager.
		if (scrollState == 2) {
			activity.viewPager.setScrollable(false);
		} else {
			activity.viewPager.setScrollable(true);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

}
