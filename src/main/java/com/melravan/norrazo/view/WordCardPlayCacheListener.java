/*
 * Dialog button action that plays the voice URL, downloading it first if needed, and starts the
 * background book download for the package path.
 */
package com.melravan.norrazo.view;

import android.view.View;

class WordCardPlayCacheListener implements View.OnClickListener {

    final WordCardView wordCard;
    final String audioUrl;
    final String localPath;

    WordCardPlayCacheListener(WordCardView wordCardView, String playUrl, String path) {
        wordCard = wordCardView;
        audioUrl = playUrl;
        localPath = path;
    }

    public void onClick(View view) {
        wordCard.downloadAndPlay(audioUrl);
        wordCard.cacheAudio(localPath);
    }
}
