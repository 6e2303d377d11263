/*
 * Reacts to an audio download for the reading activity, acting only on the final result; the
 * start, progress, wait, pause, remove and success callbacks do nothing. The path given at
 * construction is the file played once the download succeeds.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.download.DownloadManager;
import com.melravan.download.DownloadTaskRunner.TaskInfo;
import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.UiUtil;

class AudioDownloadListener implements DownloadManager.DownloadListener {
    TouchReadActivity activity;
    String path;

    AudioDownloadListener(TouchReadActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onStart(TaskInfo task) {
    }

    @Override
    public void onSuccess(TaskInfo task) {
    }

    @Override
    public void onProgress(TaskInfo task, int percent) {

    }

    @Override
    public void onRemove(TaskInfo task) {

    }

    @Override
    public void onWait(TaskInfo task) {

    }

    @Override
    public void onPause(TaskInfo task) {

    }

    @Override
    public void onResult(TaskInfo task, boolean success) {
        // Page swiping and the loading view are restored on both outcomes, so a failed download
        // does not leave the pager locked.
        activity.pager.setScrollable(true);
        activity.loadingView.setVisibility(View.GONE);
        if (success) {
            activity.playAudio(path);
        } else {
            UiUtil.showShortToastRes(activity.getApplicationContext(), R.string.audio_download_failed);
        }
    }
}
