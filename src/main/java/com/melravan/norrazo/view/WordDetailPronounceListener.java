package com.melravan.norrazo.view;

import android.view.View;

/**
 * Starts the download of the named package and then closes the dialog.
 */
class WordDetailPronounceListener implements View.OnClickListener {

    final WordDetailView view;
    final String word;
    final ConfirmDialog dialog;

    WordDetailPronounceListener(WordDetailView wordDetailView, String s, ConfirmDialog confirmDialog) {
        view = wordDetailView;
        word = s;
        dialog = confirmDialog;
    }

    public void onClick(View v) {
        // The action runs before the dismiss, so the dialog stays open if it throws.
        view.startDownload(word);
        dialog.dismiss();
    }
}
