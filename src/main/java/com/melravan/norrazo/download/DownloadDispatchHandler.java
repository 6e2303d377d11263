/*
 * Runs on the manager's looper thread and turns each queued message into one started download. It
 * takes the next task from the manager's queue, hands it to the executor and then takes one of the
 * manager's thread permits.
 */
package com.melravan.norrazo.download;

import android.os.Handler;
import android.os.Message;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;

class DownloadDispatchHandler extends Handler {
	
	final DownloadLooperThread looper;
	
	DownloadDispatchHandler(DownloadLooperThread looper) {
		this.looper = looper;
	}
	
	@Override
	public void handleMessage(Message message) {
		DownloadManager.DownloadRunnable task = looper.manager.pollTask();
		// An empty queue makes the message a no-op.
		if (task != null) {
			looper.manager.executor.execute(task);
			try {
				// Each task releases its permit in its finally block. When all three permits are
				// held, this thread blocks here until a task finishes, so later messages wait in
				// the looper.
				looper.manager.threadPermits.acquire();
			} catch (InterruptedException e) {
				StackTraceElement[] traces = new Throwable().getStackTrace();
				AnalyticsHelper.trackErrorReport(traces[0].getFileName() + ":" + traces[0].getLineNumber(),
						e.toString(), "error_report_download", "error_download_key");
			}
		}
	}
	
}
