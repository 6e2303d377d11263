/*
 * Dialog button action that loads the word's audio from the book package at the given path and
 * then starts the background book download for that path.
 */
package com.melravan.norrazo.view;

import android.view.View;

class WordCardDownloadCacheListener implements View.OnClickListener {

    final WordCardView wordCard;
    final String audioPath;

    WordCardDownloadCacheListener(WordCardView wordCardView, String path) {
        wordCard = wordCardView;
        audioPath = path;
    }

    public void onClick(View view) {
        wordCard.downloadAudio(audioPath);
        wordCard.cacheAudio(audioPath);
    }
}
