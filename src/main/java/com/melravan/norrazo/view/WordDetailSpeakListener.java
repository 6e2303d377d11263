package com.melravan.norrazo.view;

import android.view.View;

/**
 * Starts the download of the named package and then closes the dialog.
 */
class WordDetailSpeakListener implements View.OnClickListener {

    final WordDetailView view;
    final String word;
    final ConfirmDialog dialog;

    WordDetailSpeakListener(WordDetailView wordDetailView, String s, ConfirmDialog confirmDialog) {
        this.view = wordDetailView;
        word = s;
        dialog = confirmDialog;
    }

    public void onClick(View v) {
        // The action runs before the dismiss, so the dialog stays open if it throws.
        view.startDownload(word);
        dialog.dismiss();
    }
}
