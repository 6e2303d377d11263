/*
 * Negative-button listener that closes the prompt and nothing more, so no audio is downloaded or
 * played.
 */
package com.melravan.norrazo.view;

import android.view.View;

/**
 * 询问是否用2，3，4g网络播放音频的弹窗的取消按钮点击事件
 */
class PlayDialogDismissListener implements View.OnClickListener {
    final WordQueryDialog query;
    final ConfirmDialog dialog;

    PlayDialogDismissListener(WordQueryDialog query, ConfirmDialog dialog) {
        this.query = query;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
