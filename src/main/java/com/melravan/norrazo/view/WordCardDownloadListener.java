/*
 * Dialog button action that only loads the word's audio from the book package at the given path,
 * with no background book download.
 */
package com.melravan.norrazo.view;

import android.view.View;

class WordCardDownloadListener implements View.OnClickListener {

    final WordCardView wordCard;
    final String audioPath;

    WordCardDownloadListener(WordCardView wordCardView, String path) {
        wordCard = wordCardView;
        audioPath = path;
    }

    public void onClick(View view) {
        wordCard.downloadAudio(audioPath);
    }
}
