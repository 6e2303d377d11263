/*
 * Confirm-button handler for a book choice: it asks the chooser view to download the book quietly,
 * tells it the selection changed, then closes the dialog.
 */
package com.melravan.norrazo.view;

import android.view.View;

/**
 * Downloads the confirmed book, tagging the source with "_21", then reports the selection.
 */
class ChooseBookConfirmListener implements View.OnClickListener {
	final ChooseBookView chooseView;
	final String bookId;
	final int bookType;
	final String source;
	final ConfirmDialog dialog;

	ChooseBookConfirmListener(ChooseBookView view, String book, int bookType,
			String source, ConfirmDialog dialog) {
		this.chooseView = view;
		this.bookId = book;
		this.bookType = bookType;
		this.source = source;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The source passed on carries a "_21" suffix, e.g. "src" becomes "src_21".
		chooseView.downloadQuietly(bookId, bookType, source + "_21");
		chooseView.notifySelectionChanged();
		dialog.dismiss();
	}
}
