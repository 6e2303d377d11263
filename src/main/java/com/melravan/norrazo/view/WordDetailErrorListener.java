/*
 * Volley error callback for a word detail request; the isEmpty flag chooses between two fallbacks.
 * When nothing is shown yet, the word is cleared, content layouts are hidden and an empty prompt
 * appears; otherwise only the part-of-speech area is hidden and the dictionary download controls
 * appear.
 */
package com.melravan.norrazo.view;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.NetworkUtils;

class WordDetailErrorListener implements Response.ErrorListener {
	final boolean isEmpty;
	final WordDetailView detailView;

	WordDetailErrorListener(WordDetailView view, boolean isEmpty) {
		this.detailView = view;
		this.isEmpty = isEmpty;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (isEmpty) {
			detailView.currentWord = null;
			detailView.headerLayout.setVisibility(View.GONE);
			detailView.voiceLayout.setVisibility(View.GONE);
			detailView.simpleDefinitionLayout.setVisibility(View.GONE);
			detailView.partOfSpeechLayout.setVisibility(View.GONE);
			detailView.loadingView.setVisibility(View.GONE);
			detailView.dictionaryHeaderLayout.setVisibility(View.GONE);
			detailView.dictionaryOptionRow.setVisibility(View.GONE);
			// The prompt text depends on connectivity at the time of the error, not on the error
			// type.
			if (NetworkUtils.isNetworkAvailable(detailView.context)) {
				detailView.emptyPromptView.setText(R.string.word_detail_empty_prompt);
			} else {
				detailView.emptyPromptView
						.setText(R.string.word_detail_empty_prompt_network);
			}
			detailView.emptyPromptView.setVisibility(View.VISIBLE);
		} else {
			// Here the basic word info stays on screen; the loading view is hidden and the
			// dictionary header, option row and download button are shown.
			detailView.partOfSpeechLayout.setVisibility(View.GONE);
			detailView.loadingView.setVisibility(View.GONE);
			detailView.dictionaryDownloadButton.setVisibility(View.VISIBLE);
			detailView.dictionaryHeaderLayout.setVisibility(View.VISIBLE);
			detailView.dictionaryOptionRow.setVisibility(View.VISIBLE);
		}
	}
}
