package com.melravan.norrazo.activity;

import android.text.TextUtils;

import com.melravan.norrazo.database.WorkerBase;

/**
 * TextUtils.isEmpty treats null as empty, so a null result also unlocks paging.
 */
class BookWordTextResultCallback implements WorkerBase.ResultListener {
    final BookWordActivity activity;

    BookWordTextResultCallback(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int what, Object result) {
        // The cast throws if the worker returns anything but a String.
        String text = (String) result;
        // The text is the word audio's uri, already written to the audio cache; an empty one
        // means the package has no audio for the word, and paging is unlocked again.
        if (!TextUtils.isEmpty(text)) {
            this.activity.startPlayback(text);
        } else {
            this.activity.viewPager.setScrollable(true);
        }
    }
}
