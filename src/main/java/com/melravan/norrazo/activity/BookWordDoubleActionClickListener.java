/*
 * Click handler that calls loadAndPlay with one path and then downloadAudio with a second path,
 * always in that order, on the owning word activity.
 */
package com.melravan.norrazo.activity;

import android.view.View;

class BookWordDoubleActionClickListener implements View.OnClickListener {
    final BookWordActivity activity;
    final String path;
    final String downloadPath;

    BookWordDoubleActionClickListener(BookWordActivity activity, String str, String str2) {
        this.activity = activity;
        this.path = str;
        this.downloadPath = str2;
    }

    @Override
    public void onClick(View v) {
        this.activity.loadAndPlay(this.path);
        this.activity.downloadAudio(this.downloadPath);
    }
}
