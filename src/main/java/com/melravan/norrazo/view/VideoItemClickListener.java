/*
 * Dismisses the confirm dialog and then passes the chosen video item to the fragment view's
 * openPlayer.
 */
package com.melravan.norrazo.view;

import android.view.View;

import com.melravan.norrazo.utils.net.VedioCatalogRequest;

/**
 * Closes the confirm dialog and opens the player for the chosen video.
 */
class VideoItemClickListener implements View.OnClickListener {
    final StudyFragmentVedioView fragmentView;
    final ConfirmDialog dialog;
    final VedioCatalogRequest.VideoItem item;

    /**
     * The dialog and item are fixed here, so each instance serves one dialog and one video.
     */
    VideoItemClickListener(StudyFragmentVedioView v, ConfirmDialog dialog, VedioCatalogRequest.VideoItem item) {
        fragmentView = v;
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // 开始播放视频
        fragmentView.openPlayer(item);
    }
}
