package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;
import com.norrazo.provider.SearchHistoryDb;

/**
 * Confirm button of the clear-history dialog: deletes all search history, reloads the (now
 * empty) list and closes the dialog.
 */
class SearchHistoryClearListener implements View.OnClickListener {

	final SearchActivity activity;
	final ConfirmDialog dialog;

	SearchHistoryClearListener(SearchActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Cleared first, so the reload reads the emptied history; the dialog closes only after the
		// list is reloaded.
		SearchHistoryDb.clearHistory(activity);
		activity.loadHistory();
		dialog.dismiss();
	}
}
