/*
 * When its view is clicked, dismisses the confirm dialog given at construction, without starting
 * playback.
 */
package com.melravan.norrazo.view;

import android.view.View;

/**
 * Closes the video confirm dialog.
 */
class VideoListCloseClickListener implements View.OnClickListener {
    final StudyFragmentVedioView fragmentView;
    final ConfirmDialog dialog;

    VideoListCloseClickListener(StudyFragmentVedioView v, ConfirmDialog dialog) {
        fragmentView = v;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 关闭对话框
        dialog.dismiss();
    }
}
