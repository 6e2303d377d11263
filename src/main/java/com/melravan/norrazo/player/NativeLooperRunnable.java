/*
 * Prepares a looper on the player's background thread, publishes its command handler, then loops
 * until quit.
 */
package com.melravan.norrazo.player;

import android.os.Looper;

class NativeLooperRunnable implements Runnable {
	final NativePlayer owner;
	
	NativeLooperRunnable(NativePlayer owner){
		this.owner = owner;
	}
	
	@Override
	public void run() {
		Looper.prepare();
		owner.commandHandler = new NativeCommandHandler(this);
		Looper.loop();
	}
}
