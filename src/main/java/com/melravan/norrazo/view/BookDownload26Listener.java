/*
 * Handles a dialog button that starts one book download, then closes the dialog.
 */
package com.melravan.norrazo.view;

import android.view.View;

import com.melravan.norrazo.download.DownloadHelper;
import com.melravan.norrazo.utils.FileUtils3;

class BookDownload26Listener implements View.OnClickListener {
	final String bookId;
	final String source;
	final ConfirmDialog dialog;
	final BookDownloadCardView cardView;

	BookDownload26Listener(BookDownloadCardView cardView, String book,
			String source, ConfirmDialog dialog) {
		this.cardView = cardView;
		this.bookId = book;
		this.source = source;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// && short-circuits, so canDownload is only asked when the book is not already pending;
		// dismiss runs either way.
		if (!DownloadHelper.isPending(bookId)
				&& FileUtils3.canDownload(cardView.context, bookId)) {
			DownloadHelper.startDownload(cardView.context, 1, bookId,
					false, source + "_26");
			cardView.applyState(2);
		}
		dialog.dismiss();
	}
}
