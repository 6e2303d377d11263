/*
 * Closes the given confirm dialog when its button is clicked, with no other effect on the chooser
 * view.
 */
package com.melravan.norrazo.view;

import android.view.View;

class ChooseBookCancelListener implements View.OnClickListener {
	final ConfirmDialog dialog;
	final ChooseBookView chooseView;

	ChooseBookCancelListener(ChooseBookView view,
			ConfirmDialog dialog) {
		this.chooseView = view;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
