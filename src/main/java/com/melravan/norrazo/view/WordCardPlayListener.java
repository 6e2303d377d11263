/*
 * Dialog button action that only plays the voice URL, downloading it first when it is not yet on
 * disk.
 */
package com.melravan.norrazo.view;

import android.view.View;

class WordCardPlayListener implements View.OnClickListener {

    final WordCardView wordCard;
    final String audioUrl;

    WordCardPlayListener(WordCardView wordCardView, String playUrl) {
        wordCard = wordCardView;
        audioUrl = playUrl;
    }

    public void onClick(View view) {
        wordCard.downloadAndPlay(audioUrl);
    }
}
