/*
 * On the player's looper thread, runs FLAG_TWO messages as pause and FLAG_ONE messages as start2
 * on the owning SystemPlayer, and ignores any other code.
 */
package com.melravan.norrazo.player;

import android.os.Handler;
import android.os.Message;

class SystemCommandHandler extends Handler {
	final SystemLooperRunnable runner;

	SystemCommandHandler(SystemLooperRunnable runner) {
		this.runner = runner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case Player.FLAG_TWO:
			runner.owner.pause();
			break;
		case Player.FLAG_ONE:
			runner.owner.start2();
			break;
		default:
			break;
		}
	}
}
