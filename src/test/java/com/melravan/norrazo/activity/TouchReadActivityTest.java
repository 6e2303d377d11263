package com.melravan.norrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.StartedApp;
import com.melravan.norrazo.book.CatalogQuery;
import com.melravan.norrazo.download.AudioDownloader;
import com.melravan.norrazo.download.DownloadHelper;
import com.melravan.norrazo.player.NativePlayer;
import com.melravan.norrazo.view.AnchorImageView;
import com.melravan.norrazo.view.TourHighlightView;
import com.melravan.norrazo.view.WordDetailView;
import com.norrazo.provider.SettingStore;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Point-reading on book 1 (unit 1: pages 2 and 3, unit 2: pages 4 and 5, unit 3: page 6) against
 * the stand-in: its pages, anchors, play modes, settings, word lookup and package prompt. The
 * sentence audio is the stand-in's lesson file; the players' positions move with the clock.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TouchReadActivityTest extends StartedApp {

	/** Size of the stand-in's page image, the space the anchors and page words are given in. */
	private static final float IMAGE_WIDTH = 640;
	private static final float IMAGE_HEIGHT = 880;

	/** The screen on the display, drawn every frame as the display draws it. */
	private static TouchReadActivity shown;
	/**
	 * Every screen opened in a test is kept here, so tearDown can close each one.
	 */
	private final List<ActivityController<TouchReadActivity>> opened = new ArrayList<ActivityController<TouchReadActivity>>();

	@Before
	public void setUp() throws Exception {
		SettingStore.setBookId(context, 1);
		Screens.connect(context, ConnectivityManager.TYPE_WIFI);
		// The system player learns the length of what it plays from the file the stand-in serves.
		final int length = length(new File(System.getProperty("standin.data", "stubs/server/data"), "media/lesson.mp3"));
		// Every source the system player opens reports this one length, whatever its path.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(length, 0));
	}

	/** Closes the screens, so their players stop and let their threads go. */
	@After
	public void tearDown() {
		for (ActivityController<TouchReadActivity> controller : opened) {
			controller.pause().stop().destroy();
		}
		shown = null;
	}

	/**
	 * Adds up each MP3 frame's duration and rounds once at the end. A 1152-sample frame at 44.1
	 * kHz lasts about 26.12 ms, and rounding each frame would pile up the error.
	 */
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

	/** From the Study tab: book 1's catalogue, once it knows the book's words can be looked up, then the lesson's row. */
	private TouchReadActivity open(int lessonId) {
		MainActivity main = Screens.main();
		Screens.tap(main, R.id.iv_touch_read);
		BookCatalogActivity catalogue = Screens.next(main, BookCatalogActivity.class);
		ListView rows = (ListView) catalogue.findViewById(R.id.book_catalog_content);
		// The rows are only tapped once the adapter is set and getInt4 reads 1.
		Screens.waitFor(() -> rows.getAdapter() != null && SettingStore.getInt4(context) == 1);
		// The list needs a layout pass before getChildAt returns row views.
		Screens.layout(catalogue);
		for (int i = 0; i < rows.getCount(); i++) {
			if (((CatalogQuery.CatalogItem) rows.getAdapter().getItem(i)).id == lessonId) {
				// Child i is taken as adapter row i, which holds only while the list is unscrolled
				// with its first row at the top.
				Screens.tap(rows.getChildAt(i));
			}
		}
		Intent intent = shadowOf(catalogue).getNextStartedActivity();
		assertEquals(TouchReadActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<TouchReadActivity> controller = Robolectric.buildActivity(TouchReadActivity.class, intent)
				.setup();
		// as the system gives the new window the focus
		controller.windowFocusChanged(true);
		Screens.idle();
		opened.add(controller);
		// pass() draws this screen at every step, so it has to be set before any time passes.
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
			// Each pager child carries its position as a tag, so the page shown is the child whose
			// tag equals the current item.
			if (Integer.valueOf(activity.pager.getCurrentItem()).equals(child.getTag())) {
				return (AnchorImageView) child;
			}
		}
		return null;
	}

	/** Lets ms of time pass, in steps in which the players' threads report their positions. */
	private static void pass(int ms) {
		// Each 100 ms step sleeps 55 ms of real time so the players' threads can run, then moves
		// the main looper on by 100 ms and draws a frame. ms is rounded up to whole steps, so
		// pass(150) takes two.
		for (int i = 0; i < ms; i += 100) {
			sleep(55);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			View screen = shown.getWindow().getDecorView();
			screen.draw(new Canvas());
		}
	}

	/** Lets time pass until done holds (at most a minute of it). */
	private static void until(BooleanSupplier done) {
		// At most 600 steps of 100 ms, which is 60 s of looper time and about 33 s of real
		// sleeping.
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
			// One sample per 100 ms step, so listen(activity, 3500) returns 35 entries.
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
		// The 400 ms keep this tap from counting as the second half of a double tap.
		pass(400);
		touch(page(activity), x, y, 50);
	}

	/** Holds a finger on a point of the page image past the long-press time. */
	private static void holdPage(TouchReadActivity activity, float x, float y) {
		touch(page(activity), x, y, 800);
	}

	private static void touch(View view, float x, float y, int holdMs) {
		// Converts image pixels to view pixels: on a view 1280 wide, x = 300 becomes 600.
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
		// Starts at 90% of the width and makes five moves of 16% within 60 ms, ending at 10%. That
		// is a fast 80% drag, far enough to turn the page.
		float from = pager.getWidth() * (forward ? 0.9f : 0.1f);
		float step = pager.getWidth() * (forward ? -0.16f : 0.16f);
		float y = pager.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, from + step * i, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, from + step * 5, y, 0));
		// Gives the pager time to settle on its new item before anything is checked.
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

	/**
	 * Returns the first playing position, or -1 if the player never played.
	 */
	private static int first(List<Integer> heard) {
		for (int position : heard) {
			if (position >= 0) {
				return position;
			}
		}
		return -1;
	}

	/** What the page draws over its image: each frame and highlight, in image pixels. */
	private static List<String> drawn(TouchReadActivity activity) {
		AnchorImageView page = page(activity);
		Canvas canvas = new Canvas();
		page.draw(canvas);
		ShadowCanvas drawing = shadowOf(canvas);
		List<String> shapes = new ArrayList<String>();
		for (int i = 0; i < drawing.getRoundRectPaintHistoryCount(); i++) {
			ShadowCanvas.RoundRectPaintHistoryEvent shape = drawing.getDrawnRoundRect(i);
			// Scales the rectangles back to image pixels, so the expected strings don't depend on
			// the size of the view.
			shapes.add(shape.paint.getStyle() + " " + Math.round(shape.left * IMAGE_WIDTH / page.getWidth()) + ","
					+ Math.round(shape.top * IMAGE_HEIGHT / page.getHeight()) + ","
					+ Math.round(shape.right * IMAGE_WIDTH / page.getWidth()) + ","
					+ Math.round(shape.bottom * IMAGE_HEIGHT / page.getHeight()));
		}
		return shapes;
	}

	@Test
	public void tapOnAnchorPlaysItsSentenceAndATapOutsidePlaysNothing() {
		TouchReadActivity activity = openOnline(2);
		assertEquals(Arrays.asList("STROKE 120,80,520,160", "STROKE 120,200,600,280"), drawn(activity));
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
		// The first two entries are the anchors' frames; the fill drawn after them marks the
		// sentence playing.
		assertEquals("FILL 120,200,600,280", drawn(activity).get(2));
		List<Integer> heard = listen(activity, 3500);
		assertTrue(heard.toString(), first(heard) >= 2600 && first(heard) < 3200);
		// This is the last sample before the first silence. It needs a playing sample followed by
		// a silent one; with silence first, or none at all, get throws.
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

		// the frames go with the setting; the sentence playing stays marked
		Screens.tap(activity, R.id.btn_setting);
		Screens.tap(activity.findViewById(R.id.btn_anchor_switch));
		assertFalse(SettingStore.getShowAnchor(context));
		assertEquals(Arrays.asList("FILL 120,80,520,160"), drawn(activity));
	}

	@Test
	public void continuousReadingGoesOnIntoTheNextUnitAfterTheLastSentence() {
		// lesson 6 on page 5, the last of unit 2: sentence 16; then unit 3's page 6, the book's last
		TouchReadActivity activity = openOnline(6);
		Screens.tap(activity, R.id.btn_liandu);
		assertEquals(string(R.string.liandu_open), ShadowToast.getTextOfLatestToast());
		until(() -> activity.player.isPlaying());
		assertEquals(16, activity.currentRecord.id);
		assertEquals("蓝色，蓝色，我看见蓝色。", Screens.text(screen(activity), R.id.tv_chinese));
		until(() -> activity.currentRecord.id == 17);
		assertEquals("6", activity.currentUnit.pageNo);
		assertEquals(7, activity.currentUnit.unitId);
		until(() -> activity.player.isPlaying());
		assertTrue(first(listen(activity, 200)) < 1000);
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
		assertTrue(heard.toString(), first(heard) < 1000);
		List<int[]> back = goesBack(heard);
		assertEquals(heard.toString(), 1, back.size());
		// B is tapped before A, yet the loop still runs from A's start through B's end at 5.4 s,
		// then jumps back once near the start.
		assertTrue(heard.toString(), back.get(0)[0] >= 5300 && back.get(0)[0] < 5800 && back.get(0)[1] < 1000);
		assertTrue(activity.player.isPlaying());

		Screens.tap(activity, R.id.btn_ab_repeat);
		assertEquals(string(R.string.ab_repeat_closed), ShadowToast.getTextOfLatestToast());
		pass(500);
		assertFalse(activity.player.isPlaying());
	}

	/** Sets the pause, the times each sentence plays and the speed in the settings panel, and saves. */
	private void saveSettings(TouchReadActivity activity, int pauseMs, int timesButton, float speed) {
		Screens.tap(activity, R.id.btn_setting);
		pass(400);
		assertTrue(activity.settingsView.isPanelShowing());
		((SeekBar) activity.findViewById(R.id.sb_time)).setProgress(pauseMs);
		Screens.tap(activity, timesButton);
		((SeekBar) activity.findViewById(R.id.sb_speed)).setProgress(Math.round(speed * 1000) - 700);
		Screens.tap(activity, R.id.btn_save);
		pass(400);
		assertFalse(activity.settingsView.isPanelShowing());
		assertEquals(string(R.string.page_set_read_interval_success), ShadowToast.getTextOfLatestToast());
	}

	/** Where the player went back in the audio: the positions before and after. */
	private static List<int[]> goesBack(List<Integer> heard) {
		List<int[]> back = new ArrayList<int[]>();
		for (int i = 1; i < heard.size(); i++) {
			// Only a drop between two playing samples counts. The first sample after a silence is
			// compared with -1 and never counts, so a restart after a pause is not taken as a jump
			// back.
			if (heard.get(i) >= 0 && heard.get(i) < heard.get(i - 1)) {
				back.add(new int[] {heard.get(i - 1), heard.get(i)});
			}
		}
		return back;
	}

	/** The stretches the player was silent in, as [from, to) indexes of heard. */
	private static List<int[]> pauses(List<Integer> heard) {
		List<int[]> pauses = new ArrayList<int[]>();
		for (int i = 0; i < heard.size(); i++) {
			if (heard.get(i) < 0) {
				int from = i;
				while (i < heard.size() && heard.get(i) < 0) {
					i++;
				}
				// Indexes are half-open: [from, i) covers the silent samples, so a 2 s pause spans
				// about 20 of them.
				pauses.add(new int[] {from, i});
			}
		}
		return pauses;
	}

	@Test
	public void readingSettingsAreSavedAndApplied() {
		// lesson 3 on page 3: one sentence, 0 to 3 s
		TouchReadActivity activity = openOnline(3);
		saveSettings(activity, 2000, R.id.btn_repeat_count_two, 1.0f);
		SettingStore.SettingRecord saved = SettingStore.getSettings(context);
		assertEquals(2000, saved.text7First);
		assertEquals(2, saved.text7Second);

		// continuous reading plays the sentence, waits the pause, plays it again, then reads on
		Screens.tap(activity, R.id.btn_liandu);
		until(() -> activity.player.isPlaying());
		List<Integer> heard = listen(activity, 6000);
		List<int[]> pauses = pauses(heard);
		assertEquals(heard.toString(), 1, pauses.size());
		int[] pause = pauses.get(0);
		assertTrue(heard.toString(), heard.get(pause[0] - 1) >= 2900 && heard.get(pause[0] - 1) < 3100);
		// A 2 s pause is 20 samples of 100 ms, give or take one step on either side.
		assertTrue(heard.toString(), pause[1] - pause[0] >= 19 && pause[1] - pause[0] <= 21);
		assertTrue(heard.toString(), heard.get(pause[1]) < 1000);
		assertEquals(13, activity.currentRecord.id);
		until(() -> "4".equals(activity.currentUnit.pageNo) && activity.currentRecord.id == 14);
	}

	@Test
	public void followReadingWaitsThePauseAfterEachSentence() {
		TouchReadActivity activity = openOnline(2);
		saveSettings(activity, 2000, R.id.btn_repeat_count_one, 1.0f);
		Screens.tap(activity, R.id.btn_gendu);
		assertEquals(string(R.string.gendu_open), ShadowToast.getTextOfLatestToast());
		until(() -> activity.player.isPlaying());
		List<Integer> heard = listen(activity, 5000);
		// stops just before sentence 12 (2.6 s) for the 2 s to read sentence 11 after it
		List<int[]> pauses = pauses(heard);
		assertEquals(heard.toString(), 1, pauses.size());
		int[] pause = pauses.get(0);
		assertTrue(heard.toString(), heard.get(pause[0] - 1) >= 2300 && heard.get(pause[0] - 1) < 2600);
		assertTrue(heard.toString(), pause[1] - pause[0] >= 19 && pause[1] - pause[0] <= 21);
		assertTrue(heard.toString(), heard.get(pause[1]) >= 2400 && heard.get(pause[1]) < 2700);
		until(() -> activity.currentRecord.id == 12);
	}

	@Test
	public void singleRepeatPlaysTheSentenceAgainUntilTurnedOff() {
		TouchReadActivity activity = openOnline(2);
		SettingStore.setPagePrompt(context, false);
		Screens.tap(activity, R.id.btn_single_repeat);
		assertEquals(string(R.string.text_open_single_repeat), ShadowToast.getTextOfLatestToast());
		tapPage(activity, 300, 120);
		until(() -> activity.player.isPlaying());
		List<Integer> heard = listen(activity, 5500);
		List<int[]> back = goesBack(heard);
		assertEquals(heard.toString(), 2, back.size());
		// sentence 11 ends at 2.6 s; the player's thread may jump back before that step's sample
		for (int[] again : back) {
			assertTrue(heard.toString(), again[0] >= 2500 && again[0] < 3000 && again[1] < 1000);
		}

		Screens.tap(activity, R.id.btn_single_repeat);
		assertEquals(string(R.string.text_close_single_repeat), ShadowToast.getTextOfLatestToast());
		until(() -> !activity.player.isPlaying());
		assertTrue(activity.currentRecord.id == 11);
	}

	@Test
	public void aSpeedOtherThanOneTakesTheNativePlayer() {
		ShadowBuild.setSupportedAbis(new String[] {"armeabi-v7a"});
		// each write to the sound output: its bytes so far and where the player was in the lesson audio
		final List<long[]> writes = new ArrayList<long[]>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			// The listener is called from the sound output's thread, so the list is only touched
			// under its lock.
			synchronized (writes) {
				// Each entry holds the running byte total, the player's position and the sample
				// rate.
				long bytes = (writes.isEmpty() ? 0 : writes.get(writes.size() - 1)[0]) + data.length;
				writes.add(new long[] {bytes, shown.player.getCurrentPosition(), format.getSampleRate()});
			}
		});
		TouchReadActivity activity = openOnline(2);
		SettingStore.setPagePrompt(context, false);
		saveSettings(activity, 0, R.id.btn_repeat_count_one, 1.2f);
		assertEquals(1.2f, SettingStore.getSettings(context).text7Scale, 0.001f);

		tapPage(activity, 300, 120);
		until(() -> activity.player instanceof NativePlayer && writes.size() > 10);
		until(() -> !activity.player.isPlaying());
		synchronized (writes) {
			long[] start = writes.get(0);
			long[] end = writes.get(writes.size() - 1);
			// 16-bit mono: the lesson's milliseconds per millisecond of sound written
			double ms = (end[0] - start[0]) / 2.0 / (end[2] / 1000.0);
			assertEquals(1.2, (end[1] - start[1]) / ms, 0.05);
		}
		assertEquals(11, activity.currentRecord.id);
	}

	@Test
	public void holdingAWordShowsItsMeaningAndVoiceAndOpensItsDetail() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		TouchReadActivity activity = openOnline(2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_diandu_chaci_panel).getVisibility());
		Screens.tap(activity, R.id.btn_query_word_mode);
		assertEquals(string(R.string.open_click_query_word), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_query_word_mode_tips).getVisibility());

		holdPage(activity, 190, 120);
		Dialog lookup = latestDialog();
		until(() -> lookup.findViewById(R.id.ll_data_content).getVisibility() == View.VISIBLE);
		assertEquals("hello", Screens.text(lookup.getWindow().getDecorView(), R.id.tv_word));
		assertEquals("UK [həˈləʊ]", Screens.text(lookup.getWindow().getDecorView(), R.id.tv_english_fayin));
		ViewGroup meanings = (ViewGroup) lookup.findViewById(R.id.ll_shiyi_content);
		assertEquals(3, meanings.getChildCount());
		assertEquals("n. 招呼", ((TextView) meanings.getChildAt(2)).getText().toString());

		// Only the player created by the voice tap should be counted.
		players.clear();
		Screens.tap(lookup.findViewById(R.id.iv_play_english));
		until(() -> players.size() == 1 && players.get(0).isPlaying());
		assertTrue(AudioDownloader.isAudioDownloaded(WordDetailView.buildVoiceUrl("helloevo")));

		Screens.tap(lookup.findViewById(R.id.btn_detail));
		assertFalse(lookup.isShowing());
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookWordDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("hello", detail.getStringExtra("word"));
	}

	@Test
	public void lookupWithNoResultOffersTheSearch() {
		TouchReadActivity activity = openOnline(2);
		Screens.tap(activity, R.id.btn_query_word_mode);
		// blank paper: no word under the finger
		holdPage(activity, 60, 600);
		Dialog lookup = latestDialog();
		until(() -> lookup.findViewById(R.id.tv_click_space_tips).getVisibility() == View.VISIBLE);
		Screens.tap(lookup.findViewById(R.id.btn_close));
		assertFalse(lookup.isShowing());

		// a name the lookup knows no meaning of
		holdPage(activity, 430, 120);
		assertTrue(lookup.isShowing());
		until(() -> lookup.findViewById(R.id.tv_no_data_tips).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, lookup.findViewById(R.id.ll_data_content).getVisibility());
		Screens.tap(lookup.findViewById(R.id.tv_no_data_tips));
		assertFalse(lookup.isShowing());
		assertEquals(SearchActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unitWordsAndSearchOpenTheirScreens() {
		TouchReadActivity activity = openOnline(5);
		View words = activity.findViewById(R.id.btn_change_unit);
		until(() -> words.getVisibility() == View.VISIBLE);
		Screens.tap(words);
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookWordActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(4, list.getIntExtra("unit_id", 0));
		Screens.tap(activity, R.id.btn_search_word);
		assertEquals(SearchActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void missingPackageIsOfferedThenReadWithoutNetwork() {
		TouchReadActivity activity = open(2);
		Dialog prompt = latestDialog();
		assertEquals(string(R.string.dialog_alert_download_content),
				Screens.text(prompt.getWindow().getDecorView(), R.id.text_content));
		Screens.tap(prompt.findViewById(R.id.button_out_line));
		assertFalse(prompt.isShowing());
		// the pages come from the network meanwhile
		waitForPage(activity);
		// The book's package lands in dict directly under the temporary folder, not under cache.
		File book = new File(tmp.getRoot(), "dict/book_pep_3a.db");
		until(() -> book.exists() && !DownloadHelper.isPending("book_pep_3a"));

		Screens.connect(context, -1);
		TouchReadActivity offline = open(2);
		assertFalse(prompt.isShowing());
		// The prompt from the first opening is still the latest dialog, so the second opening
		// showed none.
		assertEquals(prompt, ShadowDialog.getLatestDialog());
		waitForPage(offline);
		SettingStore.setPagePrompt(context, false);
		tapPage(offline, 300, 240);
		until(() -> offline.player.isPlaying());
		assertEquals(12, offline.currentRecord.id);
		// A first sample at 2.6 s or later shows playback started at sentence 12 and not at the
		// beginning of the audio.
		assertTrue(first(listen(offline, 300)) >= 2600);
	}
}
