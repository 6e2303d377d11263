/*
 * Handles the download button of a PictureDownloadDialog. It closes the dialog first, then has the
 * picture card download the stored path through its network check.
 */
package com.melravan.norrazo.view;

import android.app.Dialog;

class PictureDeleteListener implements PictureDownloadDialog.OnPictureDownloadListener {
    final PictureCardView pictureCard;
    final String path;

    PictureDeleteListener(PictureCardView pictureCard, String path) {
        this.pictureCard = pictureCard;
        this.path = path;
    }

    @Override
    public void onDownloadClick(Dialog dialog) {
        dialog.dismiss();
        pictureCard.downloadWithNetworkCheck(path);
    }
}
