package com.melravan.norrazo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Reads stream volumes and, between start and stop, tells a listener each time the music
 * stream's volume changes (the system's VOLUME_CHANGED_ACTION broadcast).
 */
public class VolumeMonitor {
	/**
	 * These are written as literals because AudioManager does not expose them as public constants.
	 */
	private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
	private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

	private final Context context;
	private final AudioManager audioManager;
	private BroadcastReceiver receiver;

	public VolumeMonitor(Context context) {
		this.context = context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public int getStreamVolume(int streamType) {
		return audioManager.getStreamVolume(streamType);
	}

	public int getStreamMaxVolume(int streamType) {
		return audioManager.getStreamMaxVolume(streamType);
	}

	/**
	 * Starts watching; a listener given earlier is replaced.
	 */
	public void start(final OnVolumeChangeListener listener) {
		// Stopping first keeps a second start from leaving the old receiver registered.
		stop();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// The default of -1 matches no stream, so broadcasts without the extra are
				// ignored.
				int stream = intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1);
				if (stream == AudioManager.STREAM_MUSIC) {
					// The volume is read back from AudioManager rather than taken from the
					// broadcast's extras.
					listener.onVolumeChanged(getStreamVolume(AudioManager.STREAM_MUSIC));
				}
			}
		};
		context.registerReceiver(receiver, new IntentFilter(VOLUME_CHANGED_ACTION));
	}

	public void stop() {
		if (receiver != null) {
			// Unregistering a receiver that is not registered throws, so clearing the field makes
			// stop safe to call twice.
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public interface OnVolumeChangeListener {
		/** Gets the music stream's new volume. */
		void onVolumeChanged(int volume);
	}
}
