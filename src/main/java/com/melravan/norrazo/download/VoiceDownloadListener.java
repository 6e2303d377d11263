/*
 * Reports the progress of a voice download as local broadcasts sent through the application
 * context held by GlobalConfig. Every broadcast carries the task's URL under one shared key.
 * Progress adds the step, and the result adds the success flag. onSuccess and onPause send
 * nothing.
 */
package com.melravan.norrazo.download;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melravan.download.DownloadManager.DownloadListener;
import com.melravan.download.DownloadTaskRunner.TaskInfo;
import com.melravan.norrazo.utils.GlobalConfig;

public class VoiceDownloadListener implements DownloadListener {

    @Override
    public void onWait(TaskInfo taskInfo) {
        Intent intent = new Intent("com.melravan.norrazo.action.broadcast_download_voice_waiting");
        intent.putExtra("param_download_voice_url", taskInfo.url);
        LocalBroadcastManager.getInstance(GlobalConfig.context).sendBroadcast(intent);
    }

    @Override
    public void onStart(TaskInfo taskInfo) {
        Intent intent = new Intent("com.melravan.norrazo.action.broadcast_download_voice_start");
        intent.putExtra("param_download_voice_url", taskInfo.url);
        LocalBroadcastManager.getInstance(GlobalConfig.context).sendBroadcast(intent);
    }

    @Override
    public void onSuccess(TaskInfo taskInfo) {
        
    }

    @Override
    public void onProgress(TaskInfo taskInfo, int step) {
        Intent intent = new Intent("com.melravan.norrazo.action.broadcast_download_voice_step");
        intent.putExtra("param_download_voice_url", taskInfo.url);
        intent.putExtra("param_download_voice_step", step);
        LocalBroadcastManager.getInstance(GlobalConfig.context).sendBroadcast(intent);
    }

    @Override
    public void onPause(TaskInfo taskInfo) {
        
    }

    /**
     * A removed task is announced with the "paused" action, and receivers see it as paused.
     */
    @Override
    public void onRemove(TaskInfo taskInfo) {
        Intent intent = new Intent("com.melravan.norrazo.action.broadcast_download_voice_paused");
        intent.putExtra("param_download_voice_url", taskInfo.url);
        LocalBroadcastManager.getInstance(GlobalConfig.context).sendBroadcast(intent);
    }

    @Override
    public void onResult(TaskInfo taskInfo, boolean success) {
        // Sent for both success and failure. Receivers tell them apart by the result extra.
        Intent intent = new Intent("com.melravan.norrazo.action.broadcast_download_voice_finished");
        intent.putExtra("param_download_voice_url", taskInfo.url);
        intent.putExtra("param_download_voice_result", success);
        LocalBroadcastManager.getInstance(GlobalConfig.context).sendBroadcast(intent);
    }

}
