package com.melravan.norrazo.player;

import java.util.List;

public interface Player {

	/**
	 * Progress polling period in ms; two intervals also mark how far apart scheduleNextTick calls
	 * must be to advance a line.
	 */
	static final int TICK_INTERVAL_MS = 50;
	/**
	 * Command message that resumes playback after a line pause.
	 */
	static final int FLAG_ONE = 1;
	/**
	 * Command message that pauses playback at a line boundary.
	 */
	static final int FLAG_TWO = 2;

	/** Callback for player events **/
	public interface PlayerListener {

		/**
		 * Called on progress update.
		 * 
		 * @param total
		 *            Total length of song
		 * @param progress
		 *            Progress into song in currently set time scale
		 * @param currentIndex
		 *            index of current line (-1 if no line exists)
		 */
		void onProgress(int total, int progress, int currentIndex);

		/**
		 * Called when the player pauses
		 * 
		 * @param state
		 *            The current state of the player
		 */
		void onStateChanged(PlaybackState state);

		/**
		 * Called when playback starts
		 * 
		 * @param playbackType
		 *            The current playback type of the player
		 */
		void onPlayTypeChanged(PlayMode playbackType);
	}

	/** The pause behaviour of the player **/
	public enum PlaybackState {
		NORMAL, // The default state of the player
		USER_PAUSE // Pauses at each line and resumes after the configured delay
	}

	public enum PlayMode {
		LIANDU, // 连读模式
		GENDU, // 跟读模式
		DIANDU, // 点读模式
		SIGGLE_DIANDU, // 单句点读模式
		AB_REPEAT, //AB 模式
		AUTO_PLAY  // 自动播放模式
	}

	/** Loads audio into the player engine. */
	void load(String path, PlayerListener listener, List<Integer> lines,
                     PlayMode playbackType);

	/**
	 * Returns the boundary in ms for a line; throws if no lines are loaded or the index is out of
	 * range.
	 */
	int getPosition(int index);

	void setPlayType(PlayMode playbackType);

	void setState(PlaybackState state);

	/**
	 * The pause delay in ms also sets how long a pause-per-line mode waits before resuming.
	 */
	void configureDelay(int millis, boolean enabled);

	boolean isPlaying();

	void startAt(int index);

	/**
	 * Resumes playback and schedules the next line pause.
	 */
	void start2();

	PlaybackState getState();

	void pause();

	void stop();

	void seekTo(long invidual);

	void seekToIndex(int index, long invidual);

	int getDuration();

	int getCurrentPosition();

	PlayMode getPlayType();

	/**
	 * Stops playback and drops pending commands; the player can be loaded again afterwards.
	 */
	void reset();

	/**
	 * Resets and then quits the command looper; the player can't schedule commands after this.
	 */
	void release();
}
