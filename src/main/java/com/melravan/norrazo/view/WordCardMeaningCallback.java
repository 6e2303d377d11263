/*
 * Receives a word's basic info from the dictionary query and writes its ext text into the card's
 * meaning view, but only if the card still shows the word the request was made for.
 */
package com.melravan.norrazo.view;

import android.text.TextUtils;

import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.dict.zh.WordBasics;

class WordCardMeaningCallback implements WorkerBase.ResultListener {
    final WordCardView wordCard;
    final String word;

    WordCardMeaningCallback(WordCardView wordCardView, String word) {
        wordCard = wordCardView;
        this.word = word;
    }

    public void onResult(int i, Object obj) {
        // The card has since been cleared or given another word.
        if (wordCard.currentWord == null || !word.equals(wordCard.currentWord.word)) {
            return;
        }
        // A null result or an empty ext leaves the previous meaning text in place; one leading tab
        // is stripped, so "\tgood" shows as "good".
        WordBasics.BasicsWordInfo wordInfo = (WordBasics.BasicsWordInfo) obj;
        if (wordInfo != null && !TextUtils.isEmpty(wordInfo.ext)) {
            String s1 = wordInfo.ext;
            String s = s1;
            if (s1.startsWith("\t")) {
                s = s1.substring(1);
            }
            wordCard.meaningView.setText(s);
        }
    }
}
