/*
 * Result listener that starts playing the stored book id when the result is Boolean true; the id
 * argument is not used and false does nothing.
 */
package com.melravan.norrazo.activity;

import com.melravan.norrazo.database.WorkerBase;

class PictureBookConfirmCallback implements WorkerBase.ResultListener {
    final PictureBookActivity activity;
    final String bookId;

    PictureBookConfirmCallback(PictureBookActivity activity, String bookId) {
        this.activity = activity;
        this.bookId = bookId;
    }

    public void onResult(int id, Object result) {
        if (((Boolean) result).booleanValue()) {
            this.activity.startPlay(this.bookId);
        }
    }
}
