/*
 * Positive-button handler for the mobile-network voice prompt: it closes the dialog, stores the
 * mobile-voice setting as on, then plays or downloads the voice.
 */
package com.melravan.norrazo.view;

import android.view.View;

import com.norrazo.provider.SettingStore;

class NetPlayConfirmListener implements View.OnClickListener {
	final ConfirmDialog dialog;
	final String voiceUrl;
	final WordVoiceClickListener listener;

	NetPlayConfirmListener(WordVoiceClickListener listener,
			ConfirmDialog dilaog, String voice) {
		this.listener = listener;
		this.dialog = dilaog;
		this.voiceUrl = voice;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// Once stored, later clicks in WordVoiceClickListener read true and skip this prompt.
		SettingStore.setMobileVoice(listener.detailView.context.getApplicationContext(),
				true);
		listener.detailView.playVoiceOrDownload(voiceUrl);
	}
}
