package com.melravan.norrazo.view;

import android.view.View;

import com.melravan.norrazo.download.DownloadHelper;
import com.norrazo.provider.DownloadDao;

/**
 * Deletes the book's package, unless it is downloading, and resets its stored state to 0.
 */
class BookDownloadStoreListener implements View.OnClickListener {
	final String bookId;
	final ConfirmDialog dialog;
	final BookDownloadCardView cardView;

	BookDownloadStoreListener(BookDownloadCardView cardView,
			ConfirmDialog dialog, String book) {
		this.cardView = cardView;
		this.dialog = dialog;
		this.bookId = book;
	}

	@Override
	public void onClick(View v) {
		// The card shows state 5 (deleting) before the delete is issued.
		cardView.applyState(5);
		dialog.dismiss();
		if (!DownloadHelper.isStopped(bookId)) {
			DownloadHelper.startDelete(cardView.context,
					1, bookId);
		}
		// The stored state is reset even when the download was already stopped.
		DownloadDao.updateStatus(cardView.context, bookId, 0);
	}
}
