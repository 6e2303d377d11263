/*
 * Negative-button handler for the mobile-network voice prompt; it only closes the dialog and
 * leaves the setting unchanged.
 */
package com.melravan.norrazo.view;

import android.view.View;

class NetPlayCancelListener implements View.OnClickListener {
	final ConfirmDialog dialog;
	final WordVoiceClickListener listener;

	NetPlayCancelListener(WordVoiceClickListener listener,
			ConfirmDialog dilaog) {
		this.listener = listener;
		this.dialog = dilaog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
