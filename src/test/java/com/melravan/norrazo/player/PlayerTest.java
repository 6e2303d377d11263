/*
 * Tests SystemPlayer in SIGGLE_DIANDU and GENDU modes against ShadowMediaPlayer, which setUp makes
 * report every source as 4000 ms long. The path is a 1 KB file of zeros in the cache dir. The
 * listener records each onPlayTypeChanged in started and each onStateChanged in paused, and the
 * tests compare those lists to the expected sequences. GENDU is stepped by moving
 * ShadowSystemClock and idling the looper of the player's commandHandler. The last two tests pick
 * players through PlayerFactory under set ABIs and check that a NativePlayer's decode thread ends
 * on release.
 */
package com.melravan.norrazo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * SystemPlayer's modes on a short file (4 s to ShadowMediaPlayer), PlayerFactory's choice, and the
 * native player's release.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private String path;
	private final List<Player.PlayMode> started = new ArrayList<Player.PlayMode>();
	/**
	 * Despite the name, this holds every state change, not only pauses.
	 */
	private final List<Player.PlaybackState> paused = new ArrayList<Player.PlaybackState>();
	private final Player.PlayerListener listener = new Player.PlayerListener() {
		@Override
		public void onProgress(int total, int progress, int currentIndex) {
		}

		@Override
		public void onStateChanged(Player.PlaybackState state) {
			paused.add(state);
		}

		@Override
		public void onPlayTypeChanged(Player.PlayMode playbackType) {
			started.add(playbackType);
		}
	};

	@Before
	public void setUp() throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "line.mp3");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[1024]);
		out.close();
		path = file.getPath();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(4000, 0));
	}

	@Test
	public void singleLineModePlaysOnLoad() {
		SystemPlayer player = new SystemPlayer();
		player.load(path, listener, null, Player.PlayMode.SIGGLE_DIANDU);
		assertTrue(player.isPlaying());
		assertEquals(Arrays.asList(Player.PlayMode.SIGGLE_DIANDU), started);
		assertEquals(Player.PlaybackState.NORMAL, player.getState());
		player.release();
	}

	@Test
	public void followModePausesBeforeEachLineAndResumesAfterTheDelay() throws Exception {
		SystemPlayer player = new SystemPlayer();
		// commandHandler is assigned after the constructor returns, so the test polls until it
		// exists; advance idles its looper and would fail on null.
		while (player.commandHandler == null) {
			Thread.sleep(5);
		}
		player.configureDelay(1000, true);
		// Lines start at 0, 1000, 2000 and 3000 ms; unlike SIGGLE_DIANDU, loading in GENDU does
		// not start playback.
		player.load(path, listener, Arrays.asList(0, 1000, 2000, 3000), Player.PlayMode.GENDU);
		assertFalse(player.isPlaying());

		player.startAt(0);
		assertTrue(player.isPlaying());
		// After 844 ms the next line at 1000 ms is still 156 ms away, so playback goes on.
		advance(player, 844);
		assertTrue(player.isPlaying());
		// 155 ms before the line at 1000 ms
		advance(player, 1);
		// The pause is reported as USER_PAUSE, and it is the only state change so far.
		assertFalse(player.isPlaying());
		assertEquals(Arrays.asList(Player.PlaybackState.USER_PAUSE), paused);

		// the next line is only taken when over two ticks (100 ms) of wall time have passed
		Thread.sleep(150);
		// 1000 ms covers the configured delay, so playback resumes and a second GENDU is reported.
		advance(player, 1000);
		assertTrue(player.isPlaying());
		assertEquals(Arrays.asList(Player.PlayMode.GENDU, Player.PlayMode.GENDU), started);
		player.release();
	}

	@Test
	public void factoryTakesTheNativePlayerOnlyForAnotherRateOnArmV7() {
		// With armeabi-v7a, rate 1.0 gives SystemPlayer, while the three-argument call at rate 1.2
		// gives NativePlayer; under x86_64, rate 1.2 still gives SystemPlayer.
		ShadowBuild.setSupportedAbis(new String[] {"armeabi-v7a"});
		assertTrue(release(PlayerFactory.create(1.0f)) instanceof SystemPlayer);
		assertTrue(release(PlayerFactory.create(true, 1000, 1.2f)) instanceof NativePlayer);
		ShadowBuild.setSupportedAbis(new String[] {"x86_64"});
		assertTrue(release(PlayerFactory.create(1.2f)) instanceof SystemPlayer);
	}

	@Test
	public void releasingTheNativePlayerEndsItsDecodeThread() throws Exception {
		// Decode threads left over from earlier tests are taken first, so the set difference
		// isolates the one this load starts.
		Set<Thread> before = decodeThreads();
		ShadowBuild.setSupportedAbis(new String[] {"armeabi-v7a"});
		Player player = PlayerFactory.create(true, 1000, 1.2f);
		player.load(path, listener, null, Player.PlayMode.SIGGLE_DIANDU);
		Set<Thread> started = decodeThreads();
		started.removeAll(before);
		assertEquals(1, started.size());
		player.release();
		Thread decoder = started.iterator().next();
		// The five-second bound keeps the test from hanging if the thread never ends.
		decoder.join(5000);
		assertFalse(decoder.isAlive());
	}

	private static Set<Thread> decodeThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// DecodeThread is a nested class, so it is matched by its binary name with the dollar
			// sign.
			if (thread.getClass().getName().equals(TempoMediaPlayer.class.getName() + "$DecodeThread")) {
				threads.add(thread);
			}
		}
		return threads;
	}

	/**
	 * Releases the player at once but returns it, so the factory's choice can be checked inline
	 * without leaving a player running.
	 */
	private static Player release(Player player) {
		player.release();
		return player;
	}

	private static void advance(SystemPlayer player, long millis) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		shadowOf(player.commandHandler.getLooper()).idle();
	}
}
