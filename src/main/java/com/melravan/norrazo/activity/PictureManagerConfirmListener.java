/*
 * Confirm button handler that calls the activity's deleteSelectedItems and then dismisses the
 * dialog, in that order.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;

class PictureManagerConfirmListener implements View.OnClickListener {
    final PictureManagerActivity activity;
    final ConfirmDialog dialog;

    PictureManagerConfirmListener(PictureManagerActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.activity.deleteSelectedItems();
        this.dialog.dismiss();
    }
}
