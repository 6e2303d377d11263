/*
 * Checks the splash screen's start-up in two cases. With external storage mounted, it puts the
 * catalogue database in the cache path, starts WorkService and opens the main screen with its two
 * pages. With storage removed, it shows a prompt and opens nothing. setUp points the cache path
 * into a temporary folder and routes AsyncTasks to a paused executor. startSplash then runs the
 * queued work and two seconds of the main looper, so the results and anything the splash posts
 * within that time have happened before the checks.
 */
package com.melravan.norrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.service.WorkService;
import com.melravan.norrazo.utils.GlobalConfig;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/** The start: the splash puts the shipped data in place, then opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final PausedExecutorService executor = new PausedExecutorService();

	@Before
	public void setUp() {
		GlobalConfig.setCachePath(tmp.getRoot().getPath() + "/cache/");
		// Set before the splash is built so its start-up task queues here instead of running on
		// its own.
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	/** Runs the start-up work and two seconds of the main looper; returns the splash. */
	private SplashActivity startSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		executor.runAll();
		// Advances the clock two seconds, so messages the splash posts with a delay up to then are
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return splash;
	}

	@Test
	public void opensMainScreenWithCatalogueInPlaceAndWorkServiceStarted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers free space for the temporary root, where the cache path points, so a storage
		// check there finds room.
		ShadowStatFs.registerStats(tmp.getRoot(), 1000, 1000, 1000);
		SplashActivity splash = startSplash();

		assertTrue(new File(tmp.getRoot(), "cache/dict/norrazo_inner.db").exists());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(WorkService.class.getName(), service.getComponent().getClassName());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The main screen is built from the very intent the splash started.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertNotNull(main.findViewById(R.id.ll_tab_study));
		assertNotNull(main.findViewById(R.id.ll_tab_mine));
	}

	@Test
	public void missingStorageShowsPromptAndStaysOnSplash() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SplashActivity splash = startSplash();

		assertEquals(splash.getString(R.string.splash_sdcard_notfound),
				((TextView) splash.findViewById(R.id.text_update_failed_prompt)).getText().toString());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// With no storage, nothing is copied into the cache path.
		assertFalse(new File(tmp.getRoot(), "cache/dict/norrazo_inner.db").exists());
	}
}
