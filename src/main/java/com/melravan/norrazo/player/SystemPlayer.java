/*
 * Plays one audio file through the platform MediaPlayer and tracks which line, from a list of line
 * start times, is playing. A background looper thread owns commandHandler, which runs delayed
 * FLAG_TWO messages as pause and FLAG_ONE messages as start2. scheduleNextTick queues the pause at
 * the next line start, and pause queues the resume after pauseDelay, so GENDU, LIANDU and
 * AB_REPEAT stop at each line while in USER_PAUSE. While the MediaPlayer plays, a ticker thread
 * posts to progressHandler every TICK_INTERVAL_MS, and that handler reports position and line
 * index to the listener. reset releases the MediaPlayer, so the next load builds a new one.
 */
package com.melravan.norrazo.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;

import java.io.FileInputStream;
import java.util.List;

public class SystemPlayer implements Player {

	private PlayMode playType = PlayMode.SIGGLE_DIANDU;
	PlayerListener listener;
	private MediaPlayer mediaPlayer;
	/**
	 * Assigned from the looper thread after the constructor returns, so it can still be null at
	 * first; every use checks for null.
	 */
	Handler commandHandler;

	private SystemProgressTicker progressTicker;
	/**
	 * Created on the constructing thread's looper, which must exist; ticks and listener progress
	 * run on that thread.
	 */
	private final SystemProgressHandler progressHandler;

	/**
	 * Line cursor for findIndexForPosition; -1 means no line has matched yet.
	 */
	private int currentIndex = -1;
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

	protected SystemPlayer(boolean pauseDelayEnabled, int millis) {
		this.delayEnabled = pauseDelayEnabled;
		this.pauseDelay = millis;
		this.progressHandler = new SystemProgressHandler();
		Thread looperThread = new Thread(new SystemLooperRunnable(this));
		looperThread.start();
	}

	protected SystemPlayer() {
		this(false, 0);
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
		this.playType = playbackType;
		if (playbackType == PlayMode.GENDU
				|| playbackType == PlayMode.AB_REPEAT
				|| playbackType == PlayMode.LIANDU) {
			state = PlaybackState.USER_PAUSE;
		} else {
			state = PlaybackState.NORMAL;
		}
	}

    @Override
	public void load(String path, PlayerListener listener,
                     List<Integer> lines, PlayMode playbackType) {

		// A MediaPlayer and the listener are set only when no MediaPlayer exists, which is the
		// first load or the first load after reset or release.
		if (mediaPlayer == null) {
			this.listener = listener;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new SystemCompletionListener(
					this));
		}

		currentIndex = -1;
		this.positions = lines;

		if (playbackType != null) {
			setPlayType(playbackType);
		}

		// The MediaPlayer reads from the stream's file descriptor; the stream is closed after
		// prepare and any autostart.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			mediaPlayer.setDataSource(fis.getFD());
			mediaPlayer.prepare();

			// SIGGLE_DIANDU and AUTO_PLAY start as soon as the file is prepared; the other modes
			// wait for startAt or a seek.
			if (playType == PlayMode.SIGGLE_DIANDU
					|| playType == PlayMode.AUTO_PLAY) {
				start2();
			}

			fis.close();

		} catch (Exception e) {
			// Element 0 of a fresh stack trace is this method's own frame, so the report names a
			// file and line inside load.
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			AnalyticsHelper.trackErrorReport(
					ste.getFileName() + ":" + ste.getLineNumber(),
					e.toString(), "error_report_other",
					"error_other_utils");
		}
	}

    @Override
	public void startAt(int index) {

		currentIndex = index;
		positionIndex = index;

		// A player that is not yet playing is started, and start2 then schedules the pause itself.
		if (isPlaying()) {
			scheduleNextTick();
		} else {
			start2();
		}
	}

    @Override
	public boolean isPlaying() {
		// Any Error or Exception from the MediaPlayer counts as not playing.
		boolean playing = false;
		try {
			if (mediaPlayer != null) {
				playing = mediaPlayer.isPlaying();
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

		clearMessages();
		try {
			// Does nothing while already playing, so a repeated FLAG_ONE message does not restart
			// the ticker.
			if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				if (progressTicker != null)
					progressTicker.interrupt();
				progressTicker = new SystemProgressTicker();
				progressTicker.start();
				if (listener != null) {
					listener.onPlayTypeChanged(playType);
				}
				scheduleNextTick();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Cancels both the queued pause and the queued resume; before the handler exists it does
	 * nothing.
	 */
	final void clearMessages() {
		if (commandHandler != null) {
			commandHandler.removeMessages(Player.FLAG_TWO);
			commandHandler.removeMessages(Player.FLAG_ONE);
		}
	}

	/**
	 * Queues a FLAG_TWO pause at the start of line positionIndex, but only when the delay is
	 * enabled, pauseDelay is zero or more, the handler is ready, and the player is in USER_PAUSE
	 * with a line-pausing mode.
	 */
	private void scheduleNextTick() {

		clearMessages();

		if (pauseDelay < 0 || !delayEnabled || commandHandler == null) {
			return;
		}

		if (state == PlaybackState.USER_PAUSE
				&& (playType == PlayMode.GENDU
						|| playType == PlayMode.LIANDU || playType == PlayMode.AB_REPEAT)) {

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
				delay -= 155;
				commandHandler.sendEmptyMessageDelayed(Player.FLAG_TWO, delay);// 适当处理延时单位毫秒

			}
		}
		lastTickTime = System.currentTimeMillis();
	}

	private int computeDelay() {
		int delay = 1000;
		try {
			// Falls back to 1000 ms if the lookup throws, such as for a negative positionIndex.
			delay = positions.get(positionIndex) - getCurrentPosition();
		} catch (Exception e) {
		}
		return delay;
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
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();

				if (listener != null) {
					listener.onStateChanged(state);
				}

				// In the line-pausing modes a resume is queued after pauseDelay unless
				// positionIndex has run past the last line.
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
		this.pauseDelay = millis;
		this.delayEnabled = enabled;
	}

    @Override
	public void stop() {
		clearMessages();
		// Only a playing MediaPlayer is stopped; once stopped, a MediaPlayer must be prepared
		// again before it can start.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

    @Override
	public void seekTo(long position) {
		seekToIndex(currentIndex, position);
	}

    @Override
	public void seekToIndex(int index, long position) {

		// startAt starts playback if it is stopped and may queue a pause; the clear drops that
		// pause, and the scheduleNextTick below runs within 100 ms, so positionIndex is not
		// advanced twice.
		startAt(index);
		clearMessages();

		if (mediaPlayer != null) {
			// The long position is narrowed to int milliseconds.
			mediaPlayer.seekTo((int) position);
			mediaPlayer.start();
			scheduleNextTick();
		}
	}

    @Override
	public int getDuration() {
		return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
	}

    @Override
	public int getCurrentPosition() {
		return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
	}

    @Override
	public PlayMode getPlayType() {
		return playType;
	}

    @Override
	public void reset() {

		// The MediaPlayer is released and dropped, so the next load builds a new one and takes its
		// listener again.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (commandHandler != null)
			commandHandler.removeCallbacksAndMessages(null);

		if (progressHandler != null)
			progressHandler.removeCallbacksAndMessages(null);

		progressTicker = null;

		currentIndex = -1;
		lastTickTime = 0L;
		positionIndex = -1;
		// State and positions are kept; only the play type returns to its default.
		playType = PlayMode.SIGGLE_DIANDU;
	}

    @Override
	public void release() {
		reset();
		// Quitting ends the looper thread; messages sent after that are not delivered.
		if (commandHandler != null) {
			commandHandler.getLooper().quit();
		}
	}

	class SystemProgressHandler extends Handler {

        @Override
		public void handleMessage(Message msg) {

			// Reports on every tick while playing, even if the position has not moved.
			if (mediaPlayer != null && listener != null && isPlaying()) {
				int position = mediaPlayer.getCurrentPosition();
				int index = findIndexForPosition(position);
				listener.onProgress(mediaPlayer.getDuration(), position, index);
			}
		}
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

	private class SystemProgressTicker extends Thread {

		@Override
		public void run() {
			// Posts a tick every 50 ms while the MediaPlayer plays; a pause, completion or
			// interrupt ends the thread, and start2 starts a new one.
			while (mediaPlayer != null && isPlaying()) {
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
}
