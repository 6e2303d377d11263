/*
 * Click handler that runs an optional listener and then always dismisses the dialog. A null
 * listener turns the click into a plain dismiss.
 */
package com.melravan.norrazo.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.melravan.norrazo.view.ConfirmDialog;

class WordWrappedClickListener implements OnClickListener {
	
	final BookWordActivity activity;
	final OnClickListener listener;
	final ConfirmDialog dialog;
	
	WordWrappedClickListener(BookWordActivity activity,
			OnClickListener listener, ConfirmDialog dialog) {
		this.activity = activity;
		this.listener = listener;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		if (listener != null) {
			listener.onClick(view);
		}
		dialog.dismiss();
	}

}
