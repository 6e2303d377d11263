/*
 * Click handler that only calls playWordAudio with the key and unit id captured at construction.
 */
package com.melravan.norrazo.activity;

import android.view.View;

class BookWordSaveClickListener implements View.OnClickListener {
    final BookWordActivity activity;
    final String key;
    final int unitId;

    BookWordSaveClickListener(BookWordActivity activity, String str, int i) {
        this.activity = activity;
        this.key = str;
        this.unitId = i;
    }

    @Override
    public void onClick(View v) {
        this.activity.playWordAudio(this.key, this.unitId);
    }
}
