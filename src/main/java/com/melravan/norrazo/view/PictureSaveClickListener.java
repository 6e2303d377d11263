/*
 * Save-button listener that starts downloading the picture at the stored path when allowed, then
 * always dismisses the dialog.
 */
package com.melravan.norrazo.view;

import android.view.View;

import com.melravan.norrazo.download.DownloadHelper;
import com.melravan.norrazo.utils.FileUtils3;

class PictureSaveClickListener implements View.OnClickListener {
    final PictureCardView pictureCard;
    final String path;
    final ConfirmDialog dialog;

    PictureSaveClickListener(PictureCardView pictureCard, String path, ConfirmDialog dialog) {
        this.pictureCard = pictureCard;
        this.path = path;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String url = path;
        // Only the stopped check and FileUtils3.canDownload gate the start; a URL already in the
        // queue is not excluded here. After starting, the card is set to state 2.
        if (!DownloadHelper.isStopped(url) && FileUtils3.canDownload(pictureCard.activity, url)) {
            pictureCard.startDownload(url);
            pictureCard.setStateOnly(2);
        }
        dialog.dismiss();
    }
}
