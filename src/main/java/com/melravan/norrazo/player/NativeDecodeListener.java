/*
 * On each decoder progress report, cancels the player's queued pause and resume commands, then
 * forwards the value as both total and position with index -1.
 */
package com.melravan.norrazo.player;

class NativeDecodeListener implements TempoMediaPlayer.ProgressListener {

	final NativePlayer player;

	NativeDecodeListener(NativePlayer player) {
		this.player = player;
	}

	@Override
	public void onProgress(int progress) {
		player.clearMessages();
		if (player.listener != null)
			player.listener.onProgress(
					progress, progress, -1);
	}
}
