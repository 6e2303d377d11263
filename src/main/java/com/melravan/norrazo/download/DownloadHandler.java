/*
 * Delivers finished download results to their callbacks. what 1 calls onSuccess with the URL and
 * saved path, and what 2 calls onError with the message. Nothing is delivered once the manager has
 * been shut down or when the request has no callback.
 */
package com.melravan.norrazo.download;

import android.os.Handler;
import android.os.Message;

final class DownloadHandler extends Handler {
	
	@Override
	public void handleMessage(Message message) {
		if (DownloadManager.instance.running) {
			DownloadManager.DownloadRequest request = (DownloadManager.DownloadRequest) message.obj;
			DownloadManager.DownloadCallback callback = request.callback;
			if (callback != null) {
				switch (message.what) {
				case 1:
					callback.onSuccess(request.url, request.resultPath);
					break;
				case 2:
					callback.onError(request.errorMessage);
					break;
				default:
					break;
				}
			}
		}
	}
	
}
