package com.melravan.norrazo.activity;

import com.melravan.norrazo.view.MultiListView;

/**
 * Search result list: pulling up loads more results for the current query. The header is
 * disabled, so refresh does nothing.
 */
class ListRefreshListener implements MultiListView.OnRefreshListener {

	/**
	 * The search screen whose search count and result list each load-more call acts on.
	 */
	final SearchActivity activity;

	ListRefreshListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		activity.recordSearchCount();
		// The footer goes back after a delay instead of at once.
		activity.resultList.resetFooterAfterDelay();
	}
}
