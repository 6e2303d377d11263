/*
 * Runs when the word popup is cancelled. It notifies the caller's cancel listener, drops the
 * current word info and releases the audio player.
 */
package com.melravan.norrazo.view;

import android.content.DialogInterface;

class WordDialogCancelListener implements DialogInterface.OnCancelListener {

    final WordQueryDialog query;

    WordDialogCancelListener(WordQueryDialog query) {
        this.query = query;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Because this call has no null check, cancelListener must be set through
        // setOnCancelListener before the popup can be cancelled.
        query.cancelListener.onCancel(dialog);
        query.wordInfo = null;//清除当前单词信息
        query.stopAudio();
    }
}
