package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;

/**
 * Cancel button of the clear-history dialog: only closes the dialog.
 */
class SearchDismissClickListener implements View.OnClickListener {

	final SearchActivity activity;
	final ConfirmDialog dialog;

	SearchDismissClickListener(SearchActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Nothing is cleared; the history and the list stay as they were.
		dialog.dismiss();
	}
}
