package com.melravan.norrazo.activity;

import com.norrazo.provider.AsyncWorkerBase;
import com.norrazo.provider.SearchHistoryDb;

import java.util.List;

/**
 * Receives the stored search history, refills the history list and, while a history or empty
 * page is showing, switches between the two.
 */
class HistoryLoadCallback implements AsyncWorkerBase.ResultCallback {

	final SearchActivity activity;

	HistoryLoadCallback(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int code, Object result) {
		// The cast is unchecked; a null result counts as no history.
		List<SearchHistoryDb.HistoryItem> items = (List<SearchHistoryDb.HistoryItem>) result;
		// The list is cleared and refilled in place, so the adapter keeps holding the same list.
		activity.historyItems.clear();
		if (items != null) {
			activity.historyItems.addAll(items);
		}
		activity.historyAdapter.notifyDataSetChanged();

		boolean empty = activity.historyItems.size() == 0;
		SearchActivity.PageState state = activity.pageState;
		// Result and detail pages stay as they are; only the history/empty pages follow the list.
		if (state == SearchActivity.PageState.PAGE_NONE || state == SearchActivity.PageState.PAGE_HISTORY) {
			state = empty ? SearchActivity.PageState.PAGE_NONE : SearchActivity.PageState.PAGE_HISTORY;
		} else if (state == SearchActivity.PageState.PAGE_INPUT_NONE
				|| state == SearchActivity.PageState.PAGE_INPUT_HISTORY) {
			// The input pages keep their input form; only emptiness chooses between the two.
			state = empty ? SearchActivity.PageState.PAGE_INPUT_NONE : SearchActivity.PageState.PAGE_INPUT_HISTORY;
		}
		// showPage runs only on a change, so a reload that keeps the list empty or non-empty
		// leaves the page alone.
		if (state != activity.pageState) {
			activity.pageState = state;
			activity.showPage(state);
		}
	}
}
