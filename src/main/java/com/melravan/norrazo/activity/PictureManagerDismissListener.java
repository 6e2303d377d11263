/*
 * Dialog button handler that only dismisses the dialog; the adapter reference it keeps is not read
 * when clicked.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;

class PictureManagerDismissListener implements View.OnClickListener {
    final PictureManagerActivity.PictureExpandableAdapter holder;
    final ConfirmDialog dialog;

    PictureManagerDismissListener(PictureManagerActivity.PictureExpandableAdapter holder, ConfirmDialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
