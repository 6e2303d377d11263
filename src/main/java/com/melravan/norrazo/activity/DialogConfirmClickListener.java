/*
 * Confirm-button handler that passes the activity's selected downloading and downloaded items to
 * loadItems with the shared refreshCallback, then dismisses the dialog.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;

class DialogConfirmClickListener implements View.OnClickListener {
    final BaseMeadiaManagerActivity activity;
    final ConfirmDialog dialog;

    DialogConfirmClickListener(BaseMeadiaManagerActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // Both selections are read at click time, so changes made after the listener was built are
        // included.
        this.activity.loadItems(this.activity.getSelectedDownloading(), this.activity.getSelectedDownloaded(), this.activity.refreshCallback);
        this.dialog.dismiss();
    }
}
