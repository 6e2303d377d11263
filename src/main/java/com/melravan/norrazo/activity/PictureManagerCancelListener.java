/*
 * Cancel button handler for a confirm dialog that only dismisses it; the stored activity is not
 * read on click.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;

class PictureManagerCancelListener implements View.OnClickListener {
    final PictureManagerActivity activity;
    final ConfirmDialog dialog;

    PictureManagerCancelListener(PictureManagerActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
