/*
 * Queues and runs plain HTTP GET downloads on a pool of three threads and reports each result
 * through a handler. download puts a runnable on taskQueue and posts an empty message to
 * queueHandler. The dispatch thread polls one task per message, in FIFO or LIFO order, runs it on
 * the executor and holds a permit until the task's finally block releases it. Each runnable writes
 * the response body to a file and sends a message that DownloadHandler turns into onSuccess or
 * onError. shutdown stops the pool and drops queued work, and the next download recreates the
 * pool.
 */
package com.melravan.norrazo.download;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.FileUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/** 多线程异步下载管理器 */
public class DownloadManager {
	
	private static final int POOL_SIZE = 3;
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_FAILURE = 2;
	
	static DownloadManager instance;
	ExecutorService executor;
	Handler queueHandler;
	/**
	 * Cleared by shutdown and set again by download; while it is false, DownloadHandler drops
	 * results.
	 */
	boolean running = true;
	/**
	 * Caps running tasks at POOL_SIZE: the dispatch thread takes a permit per task and each task
	 * gives it back when done.
	 */
	Semaphore threadPermits = new Semaphore(POOL_SIZE);
	/**
	 * Starts with no permits. The looper thread releases one after creating queueHandler, which
	 * unblocks a download call waiting for it.
	 */
	Semaphore readyLatch = new Semaphore(0);
	
	private LinkedList<DownloadRunnable> taskQueue;
	private QueueMode queueMode = QueueMode.FIFO;
	private static Handler mainHandler = new DownloadHandler();
	
	private DownloadManager(QueueMode queueMode) {
		if (queueMode != null) {
			this.queueMode = queueMode;
		}
		executor = Executors.newFixedThreadPool(POOL_SIZE);
		taskQueue = new LinkedList<DownloadRunnable>();
		// Starts the dispatch thread; queueHandler stays null until that thread has prepared its
		// looper.
		new Thread(new DownloadLooperThread(this)).start();
	}
	
	final DownloadRunnable pollTask() {
		// With queued tasks A, B and C, FIFO returns A and LIFO returns C; an empty queue returns
		// null.
		return taskQueue.size() == 0 ? null : 
			queueMode == QueueMode.FIFO ? taskQueue.removeFirst() : taskQueue.removeLast();
	}
	
	/**
	 * The queue mode only applies on the call that creates the instance; later calls return the
	 * existing instance unchanged, and setQueueMode is the way to switch.
	 */
	public static DownloadManager getInstance(QueueMode queueMode) {
		if (instance == null) {
			synchronized (DownloadManager.class) {
				if (instance == null) {
					instance = new DownloadManager(queueMode);
				}
			}
		}
		return instance;
	}
	
	public static DownloadManager getDefaultInstance() {
		return getInstance(null);
	}
	
	/** 关闭下载线程池 */
	public void shutdown() {
		if (executor != null && running) {
			// Both handlers are cleared before the pool stops, so pending results and dispatch
			// messages are discarded.
			mainHandler.removeCallbacksAndMessages(null);
			if (queueHandler != null) {
				queueHandler.removeCallbacksAndMessages(null);
			}
			running = false;
			executor.shutdownNow();
			taskQueue.clear();
		}
	}

	private void ensureExecutor() {
		// Recreates the pool after shutdown, because a shut-down executor rejects new tasks.
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newFixedThreadPool(POOL_SIZE);
		}
	}
	
	/** 下载文件，保存位置由下载地址决定 */
	public synchronized void download(String url, DownloadCallback callback) {
		download(url, null, callback);
	}
	
	/** 下载文件到指定路径 */
	public synchronized void download(String url, String filePath, DownloadCallback callback) {
		// An empty or null URL fails at once through the callback, and nothing is queued.
		if (TextUtils.isEmpty(url)) {
			if (callback != null) {
				callback.onError("下载路径不能为空");
			}
			return;
		}
		ensureExecutor();
		// Waits for the dispatch thread's one-time signal; once queueHandler is set, this wait is
		// skipped.
		if (queueHandler == null) {
			try {
				readyLatch.acquire();
			} catch (InterruptedException e) {
				StackTraceElement[] traces = new Throwable().getStackTrace();
				AnalyticsHelper.trackErrorReport(traces[0].getFileName() + ":" + traces[0].getLineNumber(),
						e.toString(), "error_report_download", "error_download_key");
			}
		}
		running = true;
		DownloadRequest request = new DownloadRequest();
		request.url = url;
		request.callback = callback;
		request.filePath = filePath;
		DownloadRunnable runnable = new DownloadRunnable(request);
		taskQueue.add(runnable);
		// One message is posted per enqueued task, and each message dispatches one task.
		queueHandler.sendEmptyMessage(0);
	}
	
	public void setQueueMode(QueueMode queueMode) {
		this.queueMode = queueMode;
	}

	public static enum QueueMode {
		FIFO, LIFO
	}
	
	public interface DownloadCallback {
		void onSuccess(String url, String path);
		void onError(String message);
	}
	
	class DownloadRequest {
		String url;
		DownloadCallback callback;
		String filePath;
		String resultPath;
		String errorMessage = "";
	}
	
	class DownloadRunnable implements Runnable {
		
		private DownloadRequest request;
		
		public DownloadRunnable(DownloadRequest request) {
			this.request = request;
		}
		
		@Override
		public void run() {
			// The message is obtained before connecting, so the finally block has a message to
			// send whichever path is taken.
			final Message message = mainHandler.obtainMessage();
			message.obj = request;
			try {
				URL url = new URL(request.url);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setReadTimeout(5000);
				connection.setConnectTimeout(5000);
				connection.setUseCaches(false);
				int responseCode = connection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					if (TextUtils.isEmpty(request.filePath)) {
						FileUtils.writeStream(connection.getInputStream(), request.url);
						request.resultPath = FileUtils.getResultPath(request.url);
					} else {
						FileUtils.writeStream(connection.getInputStream(), request.filePath);
						request.resultPath = request.filePath;
					}
					message.what = MSG_SUCCESS;
				} else {
					message.what = MSG_FAILURE;
					// A non-200 code becomes the error text, so a 404 reaches onError as "404".
					request.errorMessage = "" + responseCode;
				}
			} catch (Exception e) {
				message.what = MSG_FAILURE;
				request.errorMessage = e.getMessage();
				StackTraceElement[] traces = new Throwable().getStackTrace();
				AnalyticsHelper.trackErrorReport(traces[0].getFileName() + ":" + traces[0].getLineNumber(),
						e.toString(), "error_report_download", "error_download_key");
			} finally {
				// Sending and releasing in finally means every task reports once and frees its
				// permit, whether it succeeded or threw.
				mainHandler.sendMessage(message);
				threadPermits.release();
			}
		}
	}
	
}
