/*
 * Confirm-button listener that may start a picture download for the stored path. It dismisses the
 * dialog in every case, whether or not a download began.
 */
package com.melravan.norrazo.view;

import android.view.View;

import com.melravan.norrazo.download.DownloadHelper;
import com.melravan.norrazo.utils.FileUtils3;

class PictureDownloadClickListener implements View.OnClickListener {
    final PictureCardView pictureCard;
    final String path;
    final ConfirmDialog dialog;

    PictureDownloadClickListener(PictureCardView pictureCard, String path, ConfirmDialog dialog) {
        this.pictureCard = pictureCard;
        this.path = path;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String url = path;
        // A download starts only when the URL is neither stopped nor already queued and FileUtils3
        // allows it for this activity, so repeated taps do not queue duplicates. The card is then
        // set to state 2 through setStateOnly.
        if (!DownloadHelper.isStopped(url)
                && !DownloadHelper.isQueued(url) && FileUtils3.canDownload(pictureCard.activity, url)) {
            pictureCard.startDownload(url);
            pictureCard.setStateOnly(2);
        }
        dialog.dismiss();
    }
}
