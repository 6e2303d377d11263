/*
 * Download listener for a word card's audio: only the final result is handled, and the other
 * callbacks do nothing.
 */
package com.melravan.norrazo.view;

import com.melravan.download.DownloadManager;
import com.melravan.download.DownloadTaskRunner;
import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.UiUtil;

class WordCardAudioDownloadListener implements DownloadManager.DownloadListener {

    final WordCardView wordCard;

    WordCardAudioDownloadListener(WordCardView wordCardView) {
        wordCard = wordCardView;
    }

    /**
     * On success the card loads and plays the task's URL; on failure a short toast shows
     * R.string.not_audio_download.
     */
    public void onResult(DownloadTaskRunner.TaskInfo task, boolean success) {
        if (success) {
            wordCard.setAudioResource(task.url);
        } else {
            UiUtil.showShortToastRes(wordCard.activity, R.string.not_audio_download);
        }
    }

    public void onWait(DownloadTaskRunner.TaskInfo task) {
    }

    public void onStart(DownloadTaskRunner.TaskInfo task) {
    }

    public void onSuccess(DownloadTaskRunner.TaskInfo task) {

    }

    public void onProgress(DownloadTaskRunner.TaskInfo task, int i) {
    }

    public void onPause(DownloadTaskRunner.TaskInfo task) {
    }

    public void onRemove(DownloadTaskRunner.TaskInfo task) {
    }
}
