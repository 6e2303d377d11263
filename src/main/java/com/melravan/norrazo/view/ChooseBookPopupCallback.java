/*
 * Routes a choose-book dialog's two answers back to the adapter's chooser view for one book item.
 */
package com.melravan.norrazo.view;

class ChooseBookPopupCallback implements ChooseBookDialog.ChooseBookListener {
	final ChooseBookView.BookItem bookItem;
	final ChooseBookView.BookAdapter adapter;

	ChooseBookPopupCallback(ChooseBookView.BookAdapter adapter, ChooseBookView.BookItem bookItem) {
		this.adapter = adapter;
		this.bookItem = bookItem;
	}

	@Override
	public void onNotUseOutlineClick() {
		// Declining the outline only refreshes the selection.
		adapter.chooseView.notifySelectionChanged();
	}

	@Override
	public void onUseOutlineClick() {
		// Accepting opens the item's resource with the fixed tag "cbv111".
		adapter.chooseView.onBookTapped(bookItem.info.resource,
				"cbv111");
	}
}
