/*
 * Confirm handler that, if its checks pass, starts downloading one picture package and updates
 * that item's state in the activity, then dismisses the dialog in every case.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.download.DownloadHelper;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.view.ConfirmDialog;

class PictureManagerDownloadClickListener implements View.OnClickListener {
    final PictureManagerActivity.PictureExpandableAdapter holder;
    final String url;
    final int position;
    final String sourceTag;
    final ConfirmDialog dialog;

    PictureManagerDownloadClickListener(PictureManagerActivity.PictureExpandableAdapter holder, String url, int position, String sourceTag, ConfirmDialog dialog) {
        this.holder = holder;
        this.url = url;
        this.position = position;
        this.sourceTag = sourceTag;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // position carries the package size in bytes.
        if (!DownloadHelper.isStopped(this.url) && FileUtils3.hasEnoughSpace(this.holder.activity, this.position)) {
            // The sourceTag gets "_11" appended; the same value 2 passed here is given to
            // updateItemState along with -1.
            DownloadHelper.startDownload(this.holder.activity, 2, this.url, false, this.sourceTag + "_11");
            this.holder.activity.updateItemState(this.url, 2, -1);
        }
        this.dialog.dismiss();
    }
}
