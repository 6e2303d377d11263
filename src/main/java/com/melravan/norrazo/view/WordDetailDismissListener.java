/*
 * Click handler for a word detail confirm dialog; a click just dismisses that dialog and changes
 * nothing else.
 */
package com.melravan.norrazo.view;

import android.view.View;

class WordDetailDismissListener implements View.OnClickListener {

    final WordDetailView view;
    final ConfirmDialog dialog;

    WordDetailDismissListener(WordDetailView wordDetailView, ConfirmDialog confirmDialog) {
        view = wordDetailView;
        dialog = confirmDialog;
    }

    public void onClick(View view) {
        dialog.dismiss();
    }
}
