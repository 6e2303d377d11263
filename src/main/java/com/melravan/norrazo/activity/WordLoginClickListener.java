package com.melravan.norrazo.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.melravan.norrazo.view.ConfirmDialog;

class WordLoginClickListener implements OnClickListener {
	
	final BookWordActivity activity;
	final ConfirmDialog dialog;
	
	WordLoginClickListener(BookWordActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		dialog.dismiss();
		// Dismisses the dialog and then stops playback; nothing in this listener opens a login
		// screen. Paging, locked while the voice was looked up, is let go again.
		activity.stopPlayback();
		activity.viewPager.setScrollable(true);
	}

}
