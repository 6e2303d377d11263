package com.melravan.norrazo.view;

/**
 * Passes the book popup's callbacks to the view that owns the adapter.
 */
class ChooseBookPopupCallback implements BookOperationPopup.ChooseBookListener {
	final ChooseBookView.BookItem bookItem;
	final ChooseBookView.BookAdapter adapter;

	ChooseBookPopupCallback(ChooseBookView.BookAdapter adapter, ChooseBookView.BookItem bookItem) {
		this.adapter = adapter;
		this.bookItem = bookItem;
	}

	@Override
	public void onRefresh() {
		adapter.chooseView.refresh();
	}

	@Override
	public void onChooseBook() {
		// "cbv111" is passed as the source tag of this selection.
		adapter.chooseView.selectBook(bookItem.info.bookId,
				"cbv111");
	}
}
