/*
 * Click handler that only dismisses its ConfirmDialog and leaves the download activity as it is.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;

class DownloadDismissClickListener implements View.OnClickListener {
    final DownloadActivity activity;
    final ConfirmDialog dialog;

    DownloadDismissClickListener(DownloadActivity downloadActivity, ConfirmDialog confirmDialog) {
        this.activity = downloadActivity;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
