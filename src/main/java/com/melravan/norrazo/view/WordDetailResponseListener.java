/*
 * Volley success callback for a word detail request. A null payload gets the same two fallbacks as
 * WordDetailErrorListener, chosen by isEmpty; a payload renders the basic word only when nothing
 * was shown yet, and always renders the part-of-speech info.
 */
package com.melravan.norrazo.view;

import android.view.View;

import com.android.volley.Response;
import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.NetworkUtils;
import com.melravan.norrazo.utils.net.QueryWordDetailRequest.WordDeatilNetworkInfo;

class WordDetailResponseListener implements Response.Listener<WordDeatilNetworkInfo> {
	final boolean isEmpty;
	final WordDetailView detailView;

	WordDetailResponseListener(WordDetailView view, boolean isEmpty) {
		this.detailView = view;
		this.isEmpty = isEmpty;
	}

	@Override
	public void onResponse(WordDeatilNetworkInfo response) {
		handleInfo(response);
	}

	/**
	 * Being public, this can be called with info that did not come from Volley; the loading view
	 * is hidden first in every case.
	 */
	public void handleInfo(WordDeatilNetworkInfo info) {
		detailView.loadingView.setVisibility(View.GONE);
		if (info == null) {
			if (isEmpty) {
				detailView.currentWord = null;
				detailView.headerLayout.setVisibility(View.GONE);
				detailView.voiceLayout.setVisibility(View.GONE);
				detailView.simpleDefinitionLayout.setVisibility(View.GONE);
				detailView.partOfSpeechLayout.setVisibility(View.GONE);
				detailView.dictionaryHeaderLayout.setVisibility(View.GONE);
				detailView.dictionaryOptionRow.setVisibility(View.GONE);
				// As in the error path, the prompt depends only on current connectivity.
				if (NetworkUtils.isNetworkAvailable(detailView.context)) {
					detailView.emptyPromptView
							.setText(R.string.word_detail_empty_prompt);
				} else {
					detailView.emptyPromptView
							.setText(R.string.word_detail_empty_prompt_network);
				}
				detailView.emptyPromptView.setVisibility(View.VISIBLE);
			} else {
				detailView.partOfSpeechLayout.setVisibility(View.GONE);
				detailView.dictionaryDownloadButton.setVisibility(View.VISIBLE);
				detailView.dictionaryHeaderLayout.setVisibility(View.VISIBLE);
				detailView.dictionaryOptionRow.setVisibility(View.VISIBLE);
			}
		} else {
			// When a word is already displayed (isEmpty false), its basic info is left as is and
			// only the part-of-speech section is refreshed.
			if (isEmpty) {
				detailView.renderWord(info.mBasicsWordInfo);
			}
			detailView.showPartOfSpeech(info.mECDictInfo);
		}
	}
}
