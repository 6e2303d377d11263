/*
 * Click handler for a word's voice buttons that plays a cached recording, or fetches it depending
 * on network type and the mobile-voice setting, then records which button was used. The button's
 * tag holds a key from which WordDetailView builds the voice URL.
 */
package com.melravan.norrazo.view;

import android.view.View;

import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.download.AudioDownloader;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.NetworkUtils;
import com.melravan.norrazo.utils.UiUtil;

class WordVoiceClickListener implements View.OnClickListener {
	final WordDetailView detailView;

	WordVoiceClickListener(WordDetailView view) {
		detailView = view;
	}

	@Override
	public void onClick(View v) {
		// The tag must be a String, and non-null for the endsWith checks below.
		String local = (String) v.getTag();
		String voiceUrl = WordDetailView.buildVoiceUrl(local);
		if (AudioDownloader.isAudioDownloaded(voiceUrl)) {
			detailView.setAudioResource(voiceUrl);
		} else {
			// Mobile is checked before general availability, so a mobile connection never reaches
			// the no-network toast.
			if (NetworkUtils.isMobileNetwork(detailView.context)) {
				if (SettingStore.getMobileVoice(detailView.context)) {
					detailView.playVoiceOrDownload(voiceUrl);
				} else {
					// Without the saved permission the user is asked; confirming stores it and
					// plays through NetPlayConfirmListener.
					ConfirmDialog dilaog = new ConfirmDialog(detailView.context);
					dilaog.setMessage(R.string.dialog_net_play_setting);
					dilaog.setNegativeText(R.string.cancel);
					dilaog.setPositiveText(R.string.open);
					dilaog.setPositiveListener(new NetPlayConfirmListener(this, dilaog,
							voiceUrl));
					dilaog.setNegativeListener(new NetPlayCancelListener(this, dilaog));
					dilaog.show();
				}
			} else if (!NetworkUtils.isNetworkAvailable(detailView.context)) {
				UiUtil.showShortToastRes(detailView.context, R.string.net_is_not_word);
			} else {
				detailView.playVoiceOrDownload(voiceUrl);
			}
		}
		// Tracking runs even when playback was refused or offline; tags ending in "evo" or "avo"
		// are tracked, and any other tag is only logged.
		if (local.endsWith("evo")) {
			AnalyticsHelper.trackEvent(detailView.context, "word_detail_eng_voice_click");
		} else if (local.endsWith("avo")) {
			AnalyticsHelper.trackEvent(detailView.context, "word_detail_usa_voice_click");
		} else {
			Logger.log(local);
		}
	}
}
