/*
 * Confirm handler in the word activity. After closing the dialog it calls
 * SettingStore.setMobileVoice with true, then loads and plays the given book when that returns
 * true and stops playback when it returns false.
 */
package com.melravan.norrazo.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.view.ConfirmDialog;

class WordDownloadClickListener implements OnClickListener {
	
	final BookWordActivity activity;
	final ConfirmDialog dialog;
	final String bookId;
	
	WordDownloadClickListener(BookWordActivity activity, ConfirmDialog dialog, String bookId) {
		this.activity = activity;
		this.dialog = dialog;
		this.bookId = bookId;
	}
	
	@Override
	public void onClick(View view) {
		dialog.dismiss();
		if (SettingStore.setMobileVoice(activity.getApplicationContext(), true)) {
			activity.loadAndPlay(bookId);
		} else {
			activity.stopPlayback();
		}
	}

}
