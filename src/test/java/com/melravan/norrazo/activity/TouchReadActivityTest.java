package com.melravan.norrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.book.BookDownloadItem;
import com.melravan.norrazo.book.BookPackageUtils;
import com.melravan.norrazo.book.CatalogQuery;
import com.melravan.norrazo.player.NativePlayer;
import com.melravan.norrazo.view.AnchorImageView;
import com.melravan.norrazo.view.TourHighlightView;
import com.norrazo.provider.SettingStore;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/**
 * Point-reading on book 1 (unit 1: pages 2 and 3, unit 2: pages 4 and 5, unit 3: page 6) against
 * the stand-in: its pages, anchors, play modes, settings, word lookup and package prompt. The
 * sentence audio is the stand-in's lesson file; the players' positions move with the clock.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TouchReadActivityTest {

	/** Size of the stand-in's page image, the space the anchors and page words are given in. */
	private static final float IMAGE_WIDTH = 640;
	private static final float IMAGE_HEIGHT = 880;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;
	/** The screen on the display, drawn every frame as the display draws it. */
	private static TouchReadActivity shown;

	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	@Before
	public void setUp() throws Exception {
		context = Screens.install(tmp.getRoot());
		// the volume the cache folder lies on
		ShadowStatFs.registerStats(tmp.getRoot().getParentFile(), 1 << 20, 1 << 19, 1 << 19);
		BookDownloadItem.getInstance("book_pep_3a").close();
		SettingStore.setBookId(context, 1);
		connect(true);
		// The system player learns the length of what it plays from the file the stand-in serves.
		final int length = length(new File(System.getProperty("standin.data", "stubs/server/data"), "media/lesson.mp3"));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(length, 0));
	}

	private static int length(File mp3) throws Exception {
		Bitstream frames = new Bitstream(new FileInputStream(mp3));
		float ms = 0;
		for (Header frame = frames.readFrame(); frame != null; frame = frames.readFrame()) {
			ms += frame.ms_per_frame();
			frames.closeFrame();
		}
		frames.close();
		return Math.round(ms);
	}

	private void connect(boolean wifi) {
		NetworkInfo info = wifi ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
		shadowOf((ConnectivityManager) context.getSystemService(Application.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(info);
	}

	/** The lesson row of book 1's catalogue, opened as BookCatalogActivity opens it. */
	private TouchReadActivity open(int lessonId) {
		CatalogQuery.CatalogItem lesson = null;
		for (CatalogQuery.CatalogItem item : BookDownloadItem.getInstance(BookPackageUtils.INNER_DB_NAME)
				.getCatalogByBook(1, 1343L)) {
			if (item.id == lessonId) {
				lesson = item;
			}
		}
		Intent intent = new Intent(context, TouchReadActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("detail_info", lesson);
		intent.putExtra("is_support_chaci", true);
		ActivityController<TouchReadActivity> controller = Robolectric.buildActivity(TouchReadActivity.class, intent)
				.setup();
		// as the system gives the new window the focus
		controller.windowFocusChanged(true);
		Screens.idle();
		shown = controller.get();
		return shown;
	}

	/** Opens the lesson without its package: the prompt, "read online", the pages from the network. */
	private TouchReadActivity openOnline(int lessonId) {
		TouchReadActivity activity = open(lessonId);
		Screens.tap(latestDialog().findViewById(R.id.button_on_line));
		waitForPage(activity);
		return activity;
	}

	private static Dialog latestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		return dialog;
	}

	private static void waitForPage(TouchReadActivity activity) {
		until(() -> activity.pager.getAdapter() != null && page(activity) != null
				&& page(activity).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) page(activity).getDrawable()).getBitmap() != null
				&& activity.currentUnitPages != null);
	}

	/** The page the pager shows. */
	private static AnchorImageView page(TouchReadActivity activity) {
		for (int i = 0; i < activity.pager.getChildCount(); i++) {
			View child = activity.pager.getChildAt(i);
			if (Integer.valueOf(activity.pager.getCurrentItem()).equals(child.getTag())) {
				return (AnchorImageView) child;
			}
		}
		return null;
	}

	/** Lets ms of time pass, in steps in which the players' threads report their positions. */
	private static void pass(int ms) {
		for (int i = 0; i < ms; i += 100) {
			sleep(55);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			View screen = shown.getWindow().getDecorView();
			screen.draw(new Canvas());
		}
	}

	/** Lets time pass until done holds (at most a minute of it). */
	private static void until(BooleanSupplier done) {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			pass(100);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The position the player is at every 100 ms of ms, -1 while it is not playing. */
	private static List<Integer> listen(TouchReadActivity activity, int ms) {
		List<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < ms; i += 100) {
			pass(100);
			positions.add(activity.player.isPlaying() ? activity.player.getCurrentPosition() : -1);
		}
		return positions;
	}

	private static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** A tap at a point of the page image, once the double-tap time of an earlier tap is over. */
	private static void tapPage(TouchReadActivity activity, float x, float y) {
		pass(400);
		touch(page(activity), x, y, 50);
	}

	/** Holds a finger on a point of the page image past the long-press time. */
	private static void holdPage(TouchReadActivity activity, float x, float y) {
		touch(page(activity), x, y, 800);
	}

	private static void touch(View view, float x, float y, int holdMs) {
		float viewX = x * view.getWidth() / IMAGE_WIDTH;
		float viewY = y * view.getHeight() / IMAGE_HEIGHT;
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, viewX, viewY, 0));
		ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMs, MotionEvent.ACTION_UP, viewX, viewY, 0));
		Screens.idle();
	}

	/** A finger drawn across the pager, right to left (forward) or left to right. */
	private static void swipe(TouchReadActivity activity, boolean forward) {
		View pager = activity.pager;
		float from = pager.getWidth() * (forward ? 0.9f : 0.1f);
		float step = pager.getWidth() * (forward ? -0.16f : 0.16f);
		float y = pager.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, from + step * i, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, from + step * 5, y, 0));
		pass(1000);
	}

	private String string(int id) {
		return context.getString(id);
	}

	@Test
	public void pagesSwipeAcrossUnits() {
		TouchReadActivity activity = openOnline(3);
		assertEquals(1, activity.pager.getCurrentItem());
		assertEquals("3", activity.currentUnit.pageNo);

		swipe(activity, true);
		assertEquals(2, activity.pager.getCurrentItem());
		assertEquals("4", activity.currentUnit.pageNo);
		assertEquals(4, activity.currentUnit.unitId);
		waitForPage(activity);
		assertEquals(2, page(activity).getAnchorSize());

		swipe(activity, false);
		swipe(activity, false);
		assertEquals("2", activity.currentUnit.pageNo);
		assertNull(ShadowToast.getLatestToast());
		// a swipe past the first page only says so
		swipe(activity, false);
		assertEquals(0, activity.pager.getCurrentItem());
		assertEquals(string(R.string.page_start_toast_text), ShadowToast.getTextOfLatestToast());
	}

	/** The decor view of the screen, where popups over the page go. */
	private static View screen(TouchReadActivity activity) {
		return activity.getWindow().getDecorView();
	}

	private static int first(List<Integer> heard) {
		for (int position : heard) {
			if (position >= 0) {
				return position;
			}
		}
		return -1;
	}

	@Test
	public void tapOnAnchorPlaysItsSentenceAndATapOutsidePlaysNothing() {
		TouchReadActivity activity = openOnline(2);
		tapPage(activity, 60, 600);
		assertNull(Screens.find(screen(activity), TourHighlightView.class));
		assertNull(activity.currentRecord);

		// The first tap on a sentence shows where to tap; touching the tips closes them for good.
		tapPage(activity, 300, 240);
		TourHighlightView tips = Screens.find(screen(activity), TourHighlightView.class);
		assertNotNull(tips);
		touch(tips, 10, 10, 50);
		assertNull(Screens.find(screen(activity), TourHighlightView.class));
		assertFalse(SettingStore.getPagePrompt(context));
		assertNull(activity.currentRecord);

		// sentence 12: from 2.6 s to 5.4 s of the lesson audio, with its translation
		tapPage(activity, 300, 240);
		until(() -> activity.player.isPlaying());
		assertEquals(12, activity.currentRecord.id);
		assertEquals("嗨！我是萨拉。", Screens.text(screen(activity), R.id.tv_chinese));
		List<Integer> heard = listen(activity, 3500);
		assertTrue(heard.toString(), first(heard) >= 2600 && first(heard) < 2800);
		int last = heard.get(heard.indexOf(-1) - 1);
		assertTrue(heard.toString(), last >= 5300 && last < 5500);
		assertEquals(-1, (int) heard.get(heard.size() - 1));

		// without the translation the sentence plays alone
		Screens.tap(activity, R.id.btn_translate);
		assertFalse(SettingStore.getShowTranslate(context));
		assertEquals(View.GONE, activity.findViewById(R.id.rl_translate_panel).getVisibility());
		tapPage(activity, 300, 120);
		until(() -> activity.player.isPlaying());
		assertEquals(11, activity.currentRecord.id);
		assertEquals(View.GONE, activity.findViewById(R.id.rl_translate_panel).getVisibility());
	}

	@Test
	public void continuousReadingGoesOnIntoTheNextUnitAfterTheLastSentence() {
		// lesson 5 on page 4: sentences 14 and 15; then page 5 (unit 2's last), then unit 3's page 6
		TouchReadActivity activity = openOnline(5);
		SettingStore.setPagePrompt(context, false);
		Screens.tap(activity, R.id.btn_liandu);
		assertEquals(string(R.string.liandu_open), ShadowToast.getTextOfLatestToast());
		until(() -> activity.player.isPlaying());
		assertEquals(14, activity.currentRecord.id);
		until(() -> activity.currentRecord.id == 15);
		assertEquals("我看见绿色。", Screens.text(screen(activity), R.id.tv_chinese));
		until(() -> activity.currentRecord.id == 16);
		assertEquals("5", activity.currentUnit.pageNo);
		until(() -> activity.currentRecord.id == 17);
		assertEquals("6", activity.currentUnit.pageNo);
		assertEquals(7, activity.currentUnit.unitId);
		assertTrue(activity.player.isPlaying());
		// the book ends there
		until(() -> !activity.player.isPlaying());
		pass(1000);
		assertEquals(4, activity.pager.getCurrentItem());
		assertFalse(activity.player.isPlaying());
	}

	@Test
	public void abRepeatWithBBeforeALoopsFromAUntilCancelled() {
		TouchReadActivity activity = openOnline(2);
		SettingStore.setPagePrompt(context, false);
		Screens.tap(activity, R.id.btn_ab_repeat);
		View tips = activity.findViewById(R.id.view_ab_repeat_tips);
		assertEquals(string(R.string.choose_repeat_start), Screens.text(tips, R.id.tv_ab_repeat_tips));
		// B (sentence 12) first, then A (sentence 11)
		tapPage(activity, 300, 240);
		assertEquals(string(R.string.choose_repeat_end), Screens.text(tips, R.id.tv_ab_repeat_tips));
		assertFalse(activity.player.isPlaying());
		tapPage(activity, 300, 120);
		until(() -> activity.player.isPlaying());
		List<Integer> heard = listen(activity, 7000);
		// from A's start through B's end (5.4 s), then A again
		assertTrue(heard.toString(), first(heard) < 200);
		int turn = 0;
		for (int i = 1; i < heard.size(); i++) {
			if (heard.get(i) >= 0 && heard.get(i) < heard.get(i - 1)) {
				turn = i;
				break;
			}
		}
		assertTrue(heard.toString(), turn > 0 && heard.get(turn - 1) >= 5300 && heard.get(turn - 1) < 5500 && heard.get(turn) < 200);
		assertTrue(activity.player.isPlaying());

		Screens.tap(activity, R.id.btn_ab_repeat);
		assertEquals(string(R.string.ab_repeat_closed), ShadowToast.getTextOfLatestToast());
		pass(500);
		assertFalse(activity.player.isPlaying());
	}
}
