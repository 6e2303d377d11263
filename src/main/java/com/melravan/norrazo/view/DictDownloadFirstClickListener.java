/*
 * Confirmation click handler that starts a dictionary download tagged with the statistics prefix
 * plus "_21", then dismisses the dialog. The download starts, and the card moves to state 2, only
 * when DownloadHelper.isStopped is false for the item and FileUtils3.canDownload allows it. The
 * dialog is dismissed whether or not the download starts.
 */
package com.melravan.norrazo.view;

import android.view.View;

import com.melravan.norrazo.download.DownloadHelper;
import com.melravan.norrazo.utils.FileUtils3;

class DictDownloadFirstClickListener implements View.OnClickListener {
    final DictDownloadCardView owner;
    final String itemId;
    final String statPrefix;
    final ConfirmDialog dialog;

    DictDownloadFirstClickListener(DictDownloadCardView owner, String itemId, String statPrefix,
            ConfirmDialog confirmDialog) {
        this.owner = owner;
        this.itemId = itemId;
        this.statPrefix = statPrefix;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        if (!DownloadHelper.isStopped(itemId)) {
            if (FileUtils3.canDownload(owner.context, itemId)) {
                DownloadHelper.startDownload(owner.context, 3, itemId, false,
                        statPrefix + "_21");
                owner.applyState(2);
            }
        }
        dialog.dismiss();
    }
}
