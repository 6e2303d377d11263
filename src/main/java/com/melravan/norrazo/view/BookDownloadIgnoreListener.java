/*
 * Closes the given confirm dialog when the button it is attached to is clicked, taking no other
 * action.
 */
package com.melravan.norrazo.view;

import android.view.View;

class BookDownloadIgnoreListener implements View.OnClickListener {
	final ConfirmDialog dialog;
	final BookDownloadCardView cardView;

	BookDownloadIgnoreListener(BookDownloadCardView cardView,
			ConfirmDialog dialog) {
		this.cardView = cardView;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
