/*
 * Click handler that runs a wrapped listener and only then dismisses the dialog, so the wrapped
 * action runs while the dialog is still open. The wrapped listener must be non-null, because it is
 * called without a check.
 */
package com.melravan.norrazo.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.melravan.norrazo.view.ConfirmDialog;

class WordChainedClickListener implements OnClickListener {
	
	final BookWordActivity activity;
	final OnClickListener listener;
	final ConfirmDialog dialog;
	
	WordChainedClickListener(BookWordActivity activity, OnClickListener listener, 
			ConfirmDialog dialog) {
		this.activity = activity;
		this.listener = listener;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		listener.onClick(view);
		dialog.dismiss();
	}

}
