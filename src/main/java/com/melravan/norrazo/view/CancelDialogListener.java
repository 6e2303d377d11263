/*
 * Click handler for a confirm dialog's negative button: it runs the caller's listener when one was
 * given and then always dismisses the dialog, so a null listener still closes it.
 */
package com.melravan.norrazo.view;

import android.view.View;

class CancelDialogListener implements View.OnClickListener {

    final WordCardView wordCard;
    final View.OnClickListener listener;
    final ConfirmDialog dialog;

    CancelDialogListener(WordCardView wordCardView, View.OnClickListener clickListener,  ConfirmDialog confirmDialog) {
        wordCard = wordCardView;
        listener = clickListener;
        dialog = confirmDialog;
    }

    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
        dialog.dismiss();
    }
}
