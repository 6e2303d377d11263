package com.melravan.norrazo.utils;

import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

public class ScreenKeepAwake{
	// 不允许手机的屏幕自动关闭的时间，毫秒。
	public static final int DEFAULT_TIMEOUT_MS = 60 * 15 * 1000;

	private Window window;

	public ScreenKeepAwake(Window window) {
		this.window = window;

	}

	/**
	 * 使得手机的屏幕常亮，直到 {@link ScreenKeepAwake#allowScreenOff()} 被调用。
	 */
	public void keepScreenOn() {
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 使得手机的屏幕段时间内保证点亮，这个时间片段就是指定的超时时间。<br />
	 * 使用完成之后，可以调用 {@link ScreenKeepAwake#allowScreenOff()} 恢复原来的状态。<br />
	 * 和 {@link #cancelTimeout()} 结合通过。
	 */
	public void keepScreenOnFor(long timeoutMs) {
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Any earlier pending timeout is removed before a new handler replaces it, so only the
		// latest timeout clears the flag.
		cancelTimeout();
		timeoutHandler = new ScreenTimeoutHandler();
		timeoutHandler.sendEmptyMessageDelayed(MSG_CLEAR_FLAG, timeoutMs);
	}

	/**
	 * 清除 {@link #keepScreenOn()} 时所做的所有标志位。
	 */
	public void allowScreenOff() {
		window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The pending timeout message is removed along with the handler.
		cancelTimeout();
	}

	/**
	 * 取消超时后清除常亮标志的消息。
	 */
	public void cancelTimeout() {
		if (timeoutHandler != null) {
			timeoutHandler.removeMessages(MSG_CLEAR_FLAG);
			timeoutHandler = null;
		}
	}

	private static final int MSG_CLEAR_FLAG = 1;
	private ScreenTimeoutHandler timeoutHandler;

	/**
	 * Created on the calling thread, so keepScreenOnFor must run on a thread with a Looper,
	 * normally the UI thread.
	 */
	private class ScreenTimeoutHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_CLEAR_FLAG:
				window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			}
		}

	}

}
