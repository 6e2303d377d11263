/*
 * Receives the word list for the stored book and opens BookWordActivity when the list holds at
 * least one item and FileUtils3.isPressLevelEnough allows it; otherwise it shows one of two
 * toasts.
 */
package com.melravan.norrazo.fragment;

import android.content.Intent;
import android.widget.Toast;

import com.melravan.norrazo.R;
import com.melravan.norrazo.activity.BookWordActivity;
import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.utils.FileUtils3;

import java.util.List;

class WordListCallback implements WorkerBase.ResultListener {

    final StudyFragment fragment;

    WordListCallback(StudyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int mark, Object object) {
        // The mark argument is ignored, and object must be a List or null; null and empty lists
        // both produce the no-word-table toast.
        List itemList = (List) object;

        if (itemList != null && itemList.size() > 0) {
            if (FileUtils3.isPressLevelEnough(fragment.getActivity())) {
                Intent intent = new Intent(fragment.getActivity(), BookWordActivity.class);
                fragment.startActivity(intent);
            } else {
                Toast.makeText(fragment.getActivity(), R.string.press_level_toast_word_table, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(fragment.getActivity(), R.string.main_not_word_table_toast_text, Toast.LENGTH_SHORT).show();
        }
    }
}
