/*
 * Click handler for a confirm dialog's positive button: it runs the caller's listener first and
 * only then dismisses the dialog.
 */
package com.melravan.norrazo.view;

import android.view.View;

class ConfirmDialogListener implements View.OnClickListener {

    final WordCardView wordCard;
    final View.OnClickListener listener;
    final ConfirmDialog dialog;

    ConfirmDialogListener(WordCardView wordCardView, View.OnClickListener clickListener, ConfirmDialog confirmDialog) {
        wordCard = wordCardView;
        listener = clickListener;
        dialog = confirmDialog;
    }

    public void onClick(View view) {
        listener.onClick(view);
        dialog.dismiss();
    }
}
