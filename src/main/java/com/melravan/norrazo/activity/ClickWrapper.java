/*
 * Wraps a click listener for a confirm dialog: the wrapped listener runs first, and the dialog is
 * dismissed only after it returns.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;

class ClickWrapper implements View.OnClickListener {
    ConfirmDialog dialog;
    View.OnClickListener listener;
    TouchReadActivity activity;

    ClickWrapper(TouchReadActivity activity, View.OnClickListener l, ConfirmDialog dialog) {
        this.activity = activity;
        this.listener = l;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        listener.onClick(arg0);
        dialog.dismiss();
    }
}
