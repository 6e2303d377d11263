/*
 * Wraps an optional cancel listener so callers may pass null: onCancel forwards the dialog to the
 * wrapped listener only when one is set.
 */
package com.melravan.norrazo.utils;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final DialogInterface.OnCancelListener listener;

	DialogCancelListener(DialogInterface.OnCancelListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (listener != null) {
			listener.onCancel(dialog);
		}
	}
}
