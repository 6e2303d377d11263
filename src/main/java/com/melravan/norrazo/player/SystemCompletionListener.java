/*
 * When the MediaPlayer finishes, cancels the player's queued pause and resume commands and reports
 * the full duration as both total and progress, with index -1.
 */
package com.melravan.norrazo.player;

import android.media.MediaPlayer;

class SystemCompletionListener implements MediaPlayer.OnCompletionListener {

	final SystemPlayer owner;

	SystemCompletionListener(SystemPlayer owner) {
		this.owner = owner;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		owner.clearMessages();
		if (owner.listener != null)
			owner.listener.onProgress(mp.getDuration(),
					mp.getDuration(), -1);
	}
}
