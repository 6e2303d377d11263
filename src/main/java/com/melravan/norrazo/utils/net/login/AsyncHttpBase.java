package com.melravan.norrazo.utils.net.login;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Base of the agents whose HTTP calls block: each call runs on its own thread, and its result goes
 * back on the main thread to the caller's callback, tagged with the caller's request id.
 */
public abstract class AsyncHttpBase {

	public interface OnHttpRequestFinished {
		void onHttpRequestBack(int rid, Object result);
	}

	/**
	 * The Handler is bound to the main looper, so an agent may be built on any thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * An exception thrown by the call counts as a failed call: the callback gets false.
	 */
	protected void runAsync(final int rid, final Callable<Boolean> call, final OnHttpRequestFinished listener) {
		// A new thread is started for every call, with no pool and no limit.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Boolean result;
				try {
					result = call.call();
				} catch (Exception e) {
					result = Boolean.FALSE;
				}
				deliver(rid, result, listener);
			}
		}).start();
	}

	/** Hands the result to the callback on the main thread. */
	protected void deliver(final int rid, final Object result, final OnHttpRequestFinished listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// With a null listener the result is dropped.
				if (listener != null) {
					listener.onHttpRequestBack(rid, result);
				}
			}
		});
	}
}
