/*
 * Click handler for the storage-path chooser that only dismisses its ConfirmDialog; the selection
 * listener it keeps is not used when the click arrives.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;

class DownloadInnerDismissClickListener implements View.OnClickListener {
    final DownloadActivity.StoragePathSelectListener selectListener;
    final ConfirmDialog dialog;

    DownloadInnerDismissClickListener(DownloadActivity.StoragePathSelectListener storagePathSelectListener, ConfirmDialog confirmDialog) {
        this.selectListener = storagePathSelectListener;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
