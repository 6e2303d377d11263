/*
 * Handler on the completion dialog that closes it and stops playback, leaving the current page
 * unchanged.
 */
package com.melravan.norrazo.activity;

import android.view.View;
import android.view.View.OnClickListener;

class WordPopupClickListener implements OnClickListener {
	
	final BookWordActivity activity;
	
	WordPopupClickListener(BookWordActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.completeDialog.dismiss();
		activity.stopPlayback();
	}

}
