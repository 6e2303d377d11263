/*
 * Receives the word list for a Chinese word query, stores it on the detail view and sets the
 * list's adapter.
 */
package com.melravan.norrazo.view;

import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.dict.zh.WordZhQuery.ChineseWord;
import com.norrazo.provider.SearchHistoryDb;

import java.util.List;

class WordListCallback implements WorkerBase.ResultListener {

    final WordChineseDetailView view;
    final ChineseWord request;

    WordListCallback(WordChineseDetailView detailView, ChineseWord chineseWord) {
        view = detailView;
        request = chineseWord;
    }

    public void onResult(int i, Object obj) {
        view.wordList = (List) obj;
        view.listView.setAdapter(view.adapter);
        // The queried word is saved to search history only when the list is non-empty; a null or
        // empty result still sets the adapter.
        if (view.wordList != null && view.wordList.size() > 0) {
            SearchHistoryDb.saveHistory(view.context, request.word, "", 2);
        }
    }
}
