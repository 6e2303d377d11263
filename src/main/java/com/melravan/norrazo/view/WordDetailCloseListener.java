/*
 * Click handler that only dismisses the confirm dialog it was built with, and does nothing else to
 * the word detail view.
 */
package com.melravan.norrazo.view;

import android.view.View;

class WordDetailCloseListener implements View.OnClickListener {

    final WordDetailView view;
    final ConfirmDialog dialog;

    WordDetailCloseListener(WordDetailView wordDetailView, ConfirmDialog confirmDialog) {
        view = wordDetailView;
        dialog = confirmDialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
    }
}
