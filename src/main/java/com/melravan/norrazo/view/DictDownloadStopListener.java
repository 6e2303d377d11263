/*
 * On click, moves the card to state 5 and dismisses the dialog before touching storage. It then
 * starts a delete for the item unless DownloadHelper reports one already running. It writes 0 as
 * the downloaded size whether or not a delete was started.
 */
package com.melravan.norrazo.view;

import android.view.View;

import com.melravan.norrazo.download.DownloadHelper;
import com.norrazo.provider.DownloadDao;

/**
 * Stops a dictionary download, deletes its data and resets the stored downloaded size.
 */
class DictDownloadStopListener implements View.OnClickListener {
    final DictDownloadCardView owner;
    final ConfirmDialog dialog;
    final String itemId;

    DictDownloadStopListener(DictDownloadCardView owner, ConfirmDialog confirmDialog, String itemId) {
        this.owner = owner;
        dialog = confirmDialog;
        this.itemId = itemId;
    }

    @Override
    public void onClick(View v) {
        owner.applyState(5);
        dialog.dismiss();

        if (!DownloadHelper.isDeleting(this.itemId)) {
            DownloadHelper.startDelete(this.owner.context, 3, this.itemId);
        }

        DownloadDao.updateDownloadedSize(this.owner.context, this.itemId, 0);
    }
}
