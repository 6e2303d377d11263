/*
 * Confirm dialog click wrapper whose wrapped listener may be null: the listener runs when present,
 * and the dialog is dismissed in either case.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;

class NullableClickWrapper implements View.OnClickListener {
    View.OnClickListener listener;
    ConfirmDialog dialog;
    TouchReadActivity activity;

    NullableClickWrapper(TouchReadActivity activity, View.OnClickListener listener, ConfirmDialog dialog) {
        this.activity = activity;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
        dialog.dismiss();
    }
}
