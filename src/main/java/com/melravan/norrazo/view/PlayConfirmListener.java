/*
 * Positive-button listener of the mobile-network playback prompt. It turns on the mobile-voice
 * setting and, if that succeeds, closes the prompt, confirms with a toast, and downloads and plays
 * the audio through WordQueryDialog.
 */
package com.melravan.norrazo.view;

import android.view.View;

import com.melravan.norrazo.R;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.UiUtil;

class PlayConfirmListener implements View.OnClickListener {
    final WordQueryDialog query;
    final ConfirmDialog dialog;
    /**
     * Holds whatever string the popup passed in; showPlayPermissionDialog passes the voice URL,
     * which downloadAndPlay expects.
     */
    final String word;

    PlayConfirmListener(WordQueryDialog query, ConfirmDialog dialog, String word) {
        this.query = query;
        this.dialog = dialog;
        this.word = word;
    }

    @Override
    public void onClick(View v) {
        // If the setting cannot be saved, the prompt stays open and only a failure toast is shown,
        // so the user can tap again.
        if (SettingStore.setMobileVoice(query.context, true)) {//设置在2,3,4g网络上播放是否成功
            SettingStore.setMobileVoice(query.context, true);//设置在2,3,4g网络上开启
            dialog.dismiss();//关闭dialog
            UiUtil.showShortToastRes(query.context, R.string.net_play_set_success);
            query.downloadAndPlay(word);
        } else {
            UiUtil.showShortToastRes(query.context, R.string.net_play_set_failed);
        }
    }
}
