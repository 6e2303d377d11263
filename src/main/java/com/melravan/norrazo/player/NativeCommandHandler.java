/*
 * On the player's looper thread, runs FLAG_TWO messages as pause and FLAG_ONE messages as start2
 * on the owning NativePlayer, and ignores any other code.
 */
package com.melravan.norrazo.player;

import android.os.Handler;
import android.os.Message;

class NativeCommandHandler extends Handler {
	final NativeLooperRunnable runner;

	NativeCommandHandler(NativeLooperRunnable runner) {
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
