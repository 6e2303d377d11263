/*
 * Turns each delete-stage callback into a local broadcast so receivers in the app can follow a
 * deletion. Waiting, start and finished each use their own action, and all three carry the
 * download name under "param_delete_param". Finished also adds the success flag under
 * "param_delete_result". Broadcasts go through LocalBroadcastManager on GlobalConfig.context, so
 * that context must be set before any deletion reports.
 */
package com.melravan.norrazo.download;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melravan.download.DownloadDeleter;
import com.melravan.norrazo.utils.GlobalConfig;

public class DeleteBroadcaster implements DownloadDeleter.DeleteListener {

	@Override
	public void onWaiting(String downloadName) {
		Intent intent = new Intent("com.melravan.norrazo.action.broadcast_delete_waiting");
		intent.putExtra("param_delete_param", downloadName);
		LocalBroadcastManager.getInstance(GlobalConfig.context).sendBroadcast(intent);
	}

	@Override
	public void onStart(String downloadName) {
		Intent intent = new Intent("com.melravan.norrazo.action.broadcast_delete_start");
		intent.putExtra("param_delete_param", downloadName);
		LocalBroadcastManager.getInstance(GlobalConfig.context).sendBroadcast(intent);
	}

	@Override
	public void onFinished(String downloadName, boolean success) {
		Intent intent = new Intent("com.melravan.norrazo.action.broadcast_delete_finished");
		intent.putExtra("param_delete_param", downloadName);
		intent.putExtra("param_delete_result", success);
		LocalBroadcastManager.getInstance(GlobalConfig.context).sendBroadcast(intent);
	}

}
