/*
 * Prepares a looper on the player's background thread, publishes its command handler, then loops
 * until quit.
 */
package com.melravan.norrazo.player;

import android.os.Looper;

class SystemLooperRunnable implements Runnable {
	final SystemPlayer owner;

	SystemLooperRunnable(SystemPlayer owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Looper.prepare();
		owner.commandHandler = new SystemCommandHandler(this);
		Looper.loop();
	}
}
