/*
 * Each callback becomes one Message with a DownloadManager code as what and the TaskInfo as obj;
 * arg1 carries the progress for onProgress, 1 or 0 for onResult's success flag, and 0 otherwise.
 */
package com.melravan.download;

import android.os.Message;

import com.melravan.download.DownloadManager.DownloadListener;
import com.melravan.download.DownloadTaskRunner.TaskInfo;

/**
 * Receives task events on any thread and posts them to the manager's handler, which passes them
 * to the manager's current listener on its own thread.
 */
class ListenerAdapter implements DownloadListener {
    private final DownloadManager manager;

    ListenerAdapter(DownloadManager manager) {
        this.manager = manager;
    }

    /**
     * obtainMessage takes a pooled Message, and sendMessage queues it behind earlier ones, so
     * events posted from one thread reach the listener in that order.
     */
    private void post(int what, TaskInfo info, int arg1) {
        Message message = manager.handler.obtainMessage(what, arg1, 0, info);
        manager.handler.sendMessage(message);
    }

    @Override
    public void onStart(TaskInfo info) {
        post(DownloadManager.MSG_START, info, 0);
    }

    @Override
    public void onProgress(TaskInfo info, int progress) {
        post(DownloadManager.MSG_PROGRESS, info, progress);
    }

    @Override
    public void onResult(TaskInfo info, boolean success) {
        post(DownloadManager.MSG_RESULT, info, success ? 1 : 0);
    }

    @Override
    public void onSuccess(TaskInfo info) {
        post(DownloadManager.MSG_SUCCESS, info, 0);
    }

    @Override
    public void onPause(TaskInfo info) {
        post(DownloadManager.MSG_PAUSE, info, 0);
    }

    @Override
    public void onRemove(TaskInfo info) {
        post(DownloadManager.MSG_REMOVE, info, 0);
    }

    @Override
    public void onWait(TaskInfo info) {
        post(DownloadManager.MSG_WAIT, info, 0);
    }
}
