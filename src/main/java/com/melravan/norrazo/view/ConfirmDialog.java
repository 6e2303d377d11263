package com.melravan.norrazo.view;

import android.content.Context;

/**
 * The two-button message dialog (layout dialog_alert) under the name most screens use: it is
 * MessageDialog. The buttons' listeners close the dialog themselves.
 */
public class ConfirmDialog extends MessageDialog {

	public ConfirmDialog(Context context) {
		// Adds no behaviour of its own.
		super(context);
	}
}
