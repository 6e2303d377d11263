/*
 * Receives download-task callbacks for a word's pronunciation audio and acts only on the final
 * result. A successful download is played through the owning WordQueryDialog, and a failed one
 * shows a short toast. The start, progress, success, pause, wait and remove callbacks are left
 * empty, so onResult is the one place where the outcome is handled.
 */
package com.melravan.norrazo.view;

import com.melravan.download.DownloadManager.DownloadListener;
import com.melravan.download.DownloadTaskRunner.TaskInfo;
import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.UiUtil;

/**
 * 单词发音音频的下载回调，下载成功后播放
 */
class AudioDownloadListener implements DownloadListener {

    final WordQueryDialog query;

    AudioDownloadListener(WordQueryDialog query) {
        this.query = query;
    }

    @Override
    public void onStart(TaskInfo task) {
    }

    @Override
    public void onProgress(TaskInfo task, int percent) {
    }

    @Override
    public void onSuccess(TaskInfo task) {
    }

    @Override
    public void onPause(TaskInfo task) {
    }

    @Override
    public void onWait(TaskInfo task) {
    }

    @Override
    public void onResult(TaskInfo task, boolean success) {
        // playLocalAudio does nothing if the popup was closed while the download ran, so a late
        // success after dismissal stays silent.
        if (success) {
            //下载成功后播放对应的音频
            query.playLocalAudio(task.url);//task.url是下载时传入的音频url
        } else {
            UiUtil.showShortToastRes(query.context, R.string.audio_download_failed);
        }
    }

    @Override
    public void onRemove(TaskInfo task) {
    }
}
