/*
 * Body of the manager's dispatch thread. It prepares a looper, creates the dispatch handler on it,
 * releases readyLatch so waiting download calls can post, then loops.
 */
package com.melravan.norrazo.download;

import android.annotation.SuppressLint;
import android.os.Looper;

class DownloadLooperThread implements Runnable {
	
	final DownloadManager manager;
	
	DownloadLooperThread(DownloadManager manager) {
		this.manager = manager;
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void run() {
		Looper.prepare();
		// The handler must be created after Looper.prepare, because it binds to this thread's
		// looper.
		manager.queueHandler = new DownloadDispatchHandler(this);
		manager.readyLatch.release();
		Looper.loop();
	}
	
}
