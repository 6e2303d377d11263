/*
 * Confirms a storage move: it dismisses the dialog and starts a MoveStorageTask built from the
 * listener's activity, the captured key and value, and the listener's path text.
 */
package com.melravan.norrazo.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;

class DownloadStartTaskClickListener implements View.OnClickListener {
    final DownloadActivity.StoragePathSelectListener selectListener;
    final ConfirmDialog dialog;
    final String key;
    final String value;

    DownloadStartTaskClickListener(DownloadActivity.StoragePathSelectListener storagePathSelectListener, ConfirmDialog confirmDialog, String str, String str2) {
        this.selectListener = storagePathSelectListener;
        this.dialog = confirmDialog;
        this.key = str;
        this.value = str2;
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onClick(View v) {
        this.dialog.dismiss();
        // MoveStorageTask is an inner class, so it is created through the activity instance, which
        // is also passed as an argument.
        DownloadActivity.MoveStorageTask task = this.selectListener.activity.new MoveStorageTask(this.selectListener.activity, this.key, this.value, this.selectListener.pathText);
        // executeOnExecutor exists from API 11, so SDK levels above 10 use the thread pool, which
        // lets the task run beside other AsyncTasks, while older levels fall back to execute().
        if (Build.VERSION.SDK_INT > 10) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
}
