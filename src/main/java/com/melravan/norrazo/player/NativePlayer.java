/*
 * Plays one audio file through a rate-adjusted decoder and tracks which line, from a list of line
 * start times, is playing. A background looper thread owns commandHandler, which runs delayed
 * FLAG_TWO messages as pause and FLAG_ONE messages as start2. scheduleNextTick queues the pause at
 * the next line start, and pause queues the resume after pauseDelay, so GENDU, LIANDU and
 * AB_REPEAT stop at each line while in USER_PAUSE. A ticker thread posts to progressHandler every
 * TICK_INTERVAL_MS, and that handler maps the decoder position to a line index for the listener.
 */
package com.melravan.norrazo.player;

import android.os.Handler;
import android.os.Message;

import java.util.List;

public class NativePlayer implements Player {
	/**
	 * Playback rate given to the decoder when load first creates it.
	 */
	private final float rate;
	/**
	 * Bound to the looper of the thread that constructs the player, which must have one; progress
	 * callbacks run on that thread.
	 */
	private final NativeProgressHandler progressHandler;

	private PlayMode playType = PlayMode.SIGGLE_DIANDU;
	PlayerListener listener;
	private TempoMediaPlayer decoder;
	/**
	 * Assigned from the looper thread after the constructor returns, so it can still be null at
	 * first; every use checks for null.
	 */
	Handler commandHandler;
	private NativeProgressTicker progressTicker;
	/**
	 * Line cursor for findIndexForPosition; -1 means no line has matched yet.
	 */
	private int currentIndex = -1;
	/**
	 * Line start times in the decoder's millisecond scale; the lookup assumes they ascend.
	 */
	private List<Integer> positions;
	private boolean delayEnabled;
	private int pauseDelay;
	/**
	 * Index of the line whose start time the next automatic pause targets.
	 */
	private int positionIndex = -1;
	private PlaybackState state = PlaybackState.NORMAL;
	/**
	 * Time of the last scheduleNextTick call that got past its early return; it keeps calls less
	 * than 100 ms apart from advancing positionIndex twice.
	 */
	private long lastTickTime;

	protected NativePlayer(boolean pauseDelayEnabled, int pauseDelayMillis,
                           float rate) {

		this.rate = rate;
		this.delayEnabled = pauseDelayEnabled;
		this.pauseDelay = pauseDelayMillis;

		progressHandler = new NativeProgressHandler();

		// The command handler is created on this thread's looper; until that happens, pause and
		// scheduling do nothing.
		Thread looperThread = new Thread(new NativeLooperRunnable(this));
		looperThread.start();
	}

	protected NativePlayer(float rate) {
		this(false, 0, rate);
	}

    @Override
	public void setState(PlaybackState state) {
		this.state = state;
	}

    @Override
	public int getPosition(int index) {
		return positions.get(index);
	}

    /**
     * Only the three line-pausing modes switch to USER_PAUSE, and this overrides any state set
     * earlier through setState.
     */
    @Override
	public void setPlayType(PlayMode playbackType) {
		playType = playbackType;
		if (playbackType == PlayMode.GENDU
				|| playbackType == PlayMode.AB_REPEAT
				|| playbackType == PlayMode.LIANDU) {
			state = PlaybackState.USER_PAUSE;
		} else {
			state = PlaybackState.NORMAL;
		}
	}

    @Override
	public void release() {
		// reset stops the decoder, empties both queues and clears the cursors before the decoder
		// is halted and the looper quits.
		reset();
		if (decoder != null)
			decoder.halt();
		if (commandHandler != null)
			commandHandler.getLooper().quit();
	}

    @Override
	public void load(String path, PlayerListener listener,
                     List<Integer> lines, PlayMode playbackType) {
		// The decoder and listener are set only on the first load; later loads reuse the decoder
		// and keep the first listener.
		if (decoder == null) {
			this.listener = listener;
			decoder = new TempoMediaPlayer(rate);
			decoder.setProgressListener(new NativeDecodeListener(this));
		}
		// A new line list restarts the lookup cursor.
		currentIndex = -1;
		this.positions = lines;

		if (playbackType != null) {
			setPlayType(playbackType);
		}

		decoder.setFilePath(path);

		// Only AUTO_PLAY starts on load, from position 0; the other modes wait for startAt, start2
		// or a seek.
		if (playType == PlayMode.AUTO_PLAY) {
			decoder.playFrom(0);
		}
	}

    @Override
	public void startAt(int index) {
		currentIndex = index;
		positionIndex = index;
		// Nothing is queued while the decoder is missing or idle.
		if (!isFinished()) {
			scheduleNextTick();
		}
	}

    @Override
	public boolean isPlaying() {
		boolean playing = false;
		// Any Error or Exception from the decoder counts as not playing.
		try {
			if (decoder != null) {
				playing = decoder.isActive();
			}
		} catch (Error e) {
			playing = false;
		} catch (Exception e) {
			playing = false;
		}
		return playing;
	}

    @Override
	public void start2() {
		// Drops any pending pause or resume so that the new schedule replaces it.
		clearMessages();
		try {
			if (decoder != null) {
				decoder.resume();
				// Interrupting the old ticker ends its sleep loop, so only one ticker posts
				// progress.
				if (progressTicker != null) {
					progressTicker.interrupt();
				}
				progressTicker = new NativeProgressTicker();
				progressTicker.start();
				if (listener != null) {
					listener.onPlayTypeChanged(playType);
				}
				scheduleNextTick();
			}
		} catch (Exception e) {
		}
	}

    @Override
	public PlaybackState getState() {
		return state;
	}

    @Override
	public void pause() {

		// Without the looper thread's handler, even a direct pause call does nothing.
		if (commandHandler == null)
			return;

		// Outside USER_PAUSE, a pause steps positionIndex back by one and cancels pending
		// commands.
		if (state != PlaybackState.USER_PAUSE) {
			positionIndex--;
			clearMessages();
		}

		try {
			if (decoder != null && decoder.isActive()) {
				decoder.pause();

				if (listener != null) {
					listener.onStateChanged(state);
				}

				// In the line-pausing modes a resume is queued after pauseDelay unless
				// positionIndex has passed the last line; with 3 lines and positionIndex 3,
				// playback stays paused.
				if (state == PlaybackState.USER_PAUSE) {
					if (playType == PlayMode.GENDU
							|| playType == PlayMode.AB_REPEAT
							|| playType == PlayMode.LIANDU) {
						if (positionIndex < positions.size()) {
							commandHandler.sendEmptyMessageDelayed(
									Player.FLAG_ONE, pauseDelay);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
	public void configureDelay(int millis, boolean enabled) {
		pauseDelay = millis;
		delayEnabled = enabled;
	}

    @Override
	public void stop() {
		clearMessages();
		// Queued commands are always cleared, but only an active decoder is told to stop.
		if (decoder != null && decoder.isActive())
			decoder.stop();
	}

    @Override
	public void seekTo(long invidual) {
		seekToIndex(currentIndex, invidual);
	}

    @Override
	public void seekToIndex(int index, long invidual) {

		// When startAt schedules a pause it also sets lastTickTime; the clear drops that pause,
		// and the scheduleNextTick below then runs within 100 ms, so positionIndex does not
		// advance twice.
		startAt(index);
		clearMessages();

		if (decoder != null) {
			decoder.playFrom((int) invidual);
			if (progressTicker != null) {
				progressTicker.interrupt();
			}
			progressTicker = new NativeProgressTicker();
			progressTicker.start();
			scheduleNextTick();
		}
	}

    @Override
	public int getDuration() {
		return decoder == null ? 0 : decoder.getDuration();
	}

    @Override
	public int getCurrentPosition() {
		return decoder == null ? 0 : decoder.getPosition();
	}

    @Override
	public PlayMode getPlayType() {
		return playType;
	}

    @Override
	public void reset() {

		// The decoder is only asked to stop and is kept, so the next load reuses it; state,
		// positions and the listener survive reset.
		if (decoder != null) {
			decoder.requestStop();
		}

		if (commandHandler != null)
			commandHandler.removeCallbacksAndMessages(null);

		if (progressHandler != null)
			progressHandler.removeCallbacksAndMessages(null);

		progressTicker = null;
		currentIndex = -1;
		lastTickTime = 0L;
		positionIndex = -1;
		playType = PlayMode.SIGGLE_DIANDU;
	}

	/** Finds the line index for a playback position, advancing the current index */
	private int findIndexForPosition(int position) {

		// Reports each line index at most once as playback crosses that line's start, because the
		// cursor only moves forward; the last line is returned for any position at or beyond its
		// start.
		if (positions == null || positions.size() == 0) {
			return -1;
		}

		if ((long) position < positions.get(0)) {
			return -1;
		}

		int positionSize = positions.size();

		if ((long) position >= positions.get(positionSize - 1)) {
			currentIndex = positionSize - 1;
			return currentIndex;
		}

		if (currentIndex == -1) {
			currentIndex = 0;
		}

		// With the cursor on the last line, only the last-line check above can match.
		if (currentIndex >= positionSize - 1) {
			return -1;
		}

		long start = positions.get(currentIndex);
		long end = positions.get(currentIndex + 1);

		// Example: with starts [0, 3000, 6000] and cursor 0, position 1000 returns 0 and moves the
		// cursor to 1; position 1050 lies outside [3000, 6000] and returns -1; position 3100
		// returns 1.
		if (position < start || position > end) {
			return -1;
		}

		int result = currentIndex;
		currentIndex++;
		return result;
	}

	/** Clears any set player commands */
	final void clearMessages() {
		// Cancels both the queued pause and the queued resume; before the handler exists it does
		// nothing.
		if (commandHandler != null) {
			commandHandler.removeMessages(Player.FLAG_TWO);
			commandHandler.removeMessages(Player.FLAG_ONE);
		}
	}

	/**
	 * Queues a FLAG_TWO pause at the start of line positionIndex, but only when the delay is
	 * enabled, pauseDelay is above zero, the handler is ready, and the player is in USER_PAUSE
	 * with a line-pausing mode.
	 */
	private void scheduleNextTick() {
		clearMessages();

		if (pauseDelay <= 0 || !delayEnabled || commandHandler == null)
			return;

		if (state == PlaybackState.USER_PAUSE
				&& (playType == PlayMode.GENDU
						|| playType == PlayMode.LIANDU
						|| playType == PlayMode.AB_REPEAT)) {

			if (System.currentTimeMillis() - lastTickTime > Player.TICK_INTERVAL_MS * 2) {
				if (positionIndex < 1)
					positionIndex = 1;
				else
					positionIndex++;
			}

			if (positionIndex < positions.size()) {
				// Example: with target start 3000 and position 1200, the pause comes after 3000 -
				// 1200 - 155 = 1645 ms; a target already passed gives a negative delay, which
				// Handler runs at once.
				int delay = computeDelay();
				delay -= 155;// 适当处理延时单位毫秒
				commandHandler.sendEmptyMessageDelayed(Player.FLAG_TWO, delay);
			}
		}
		lastTickTime = System.currentTimeMillis();
	}

	private int computeDelay() {
		int delay = 1000;
		// Falls back to 1000 ms if the lookup throws, such as for a negative positionIndex.
		try {
			delay = positions.get(positionIndex) - getCurrentPosition();
		} catch (Exception e) {
		}
		return delay;
	}

	/**
	 * A missing decoder counts as finished.
	 */
	private boolean isFinished() {
		return decoder == null ? true : decoder.isIdle();
	}

	private class NativeProgressTicker extends Thread {

		@Override
		public void run() {
			// Posts a tick every 50 ms until the decoder goes idle or the thread is interrupted.
			while (decoder != null && !isFinished()) {
				try {
					Thread.sleep(Player.TICK_INTERVAL_MS);
				} catch (InterruptedException e) {
					break;
				}
				progressHandler.sendEmptyMessage(0);
			}

			// Drops any ticks still queued.
			progressHandler.removeCallbacksAndMessages(null);
		}
	}

	class NativeProgressHandler extends Handler {

		/**
		 * Last reported position, kept across loads; a tick whose position has not changed reports
		 * nothing.
		 */
		private int lastPosition = 0;

        @Override
		public void handleMessage(Message msg) {

			if (decoder == null || listener == null || isFinished())
				return;

			int position = decoder.getPosition();
			if (lastPosition != position) {
				lastPosition = position;
				int index = findIndexForPosition(position);
				listener.onProgress(decoder.getDuration(), position, index);
			}
		}
	}
}
