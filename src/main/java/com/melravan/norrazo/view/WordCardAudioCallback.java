/*
 * Receives an audio location from a content query and loads it into the word card's player; a null
 * or empty result leaves the player untouched.
 */
package com.melravan.norrazo.view;

import android.text.TextUtils;

import com.melravan.norrazo.database.WorkerBase;

class WordCardAudioCallback implements WorkerBase.ResultListener {
    final WordCardView wordCard;

    WordCardAudioCallback(WordCardView wordCardView) {
        wordCard = wordCardView;
    }

    public void onResult(int i, Object obj) {
        String s = (String) obj;
        if (!TextUtils.isEmpty(s)) {
            wordCard.setAudioResource(s);
        }
    }
}
