/*
 * Click handler that passes the single path captured at construction to the activity's
 * loadAndPlay.
 */
package com.melravan.norrazo.activity;

import android.view.View;

class BookWordSingleActionClickListener implements View.OnClickListener {
    final BookWordActivity activity;
    final String path;

    BookWordSingleActionClickListener(BookWordActivity activity, String str) {
        this.activity = activity;
        this.path = str;
    }

    @Override
    public void onClick(View v) {
        this.activity.loadAndPlay(this.path);
    }
}
