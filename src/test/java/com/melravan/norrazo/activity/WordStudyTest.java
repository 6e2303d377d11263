package com.melravan.norrazo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.StartedApp;
import com.melravan.norrazo.book.BookDownloadItem;
import com.melravan.norrazo.book.WordBookQuery;
import com.melravan.norrazo.database.ChineseWordManager;
import com.melravan.norrazo.download.AudioDownloader;
import com.melravan.norrazo.download.DownloadHelper;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.view.WordCardView;
import com.norrazo.provider.SettingStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Word study from the Study tab's tile: the unit word list with its voices, modes and settings,
 * the word cards and the word detail pages. Book 1's units 1 and 2 hold words, unit 3 none; each
 * voice lasts one second. Robolectric's phone is on mobile data unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class WordStudyTest extends StartedApp {

	private static final int PLAYING = 0x7FFF6600;

	/** How many voices the player has loaded. */
	private int loaded;
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		SettingStore.setBookId(context, 1);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			loaded++;
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
	}

	/** Closes the screens a test opened, so that their players and timers stop with it. */
	@After
	public void closeScreens() {
		for (ActivityController<?> screen : opened) {
			screen.pause().stop().destroy();
		}
	}

	/** The screen the last tap on from started, as Screens.next opens it. */
	private <T extends Activity> T open(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		opened.add(screen);
		Screens.idle();
		return screen.get();
	}

	/** The book package, downloaded as the catalogue's download button does. */
	private void downloadBookPackage() {
		DownloadHelper.startDownload(context, DownloadHelper.TYPE_BOOK, "book_pep_3a", false, "test");
		Screens.waitFor(() -> BookDownloadItem.getInstance("book_pep_3a").isUpToDate()
				&& !DownloadHelper.isStopped("book_pep_3a"));
	}

	/** The Study tab's word tile, then the word list with its first page filled. */
	private BookWordActivity openWordList() {
		MainActivity main = Screens.main();
		Screens.tap(main, R.id.iv_word_study);
		Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return waitForRows(open(main, BookWordActivity.class));
	}

	private static BookWordActivity waitForRows(BookWordActivity activity) {
		Screens.waitFor(() -> page(activity) != null && page(activity).getChildCount() > 0);
		return activity;
	}

	/** The list of the current page, once its words have come. */
	private static ListView page(BookWordActivity activity) {
		Screens.layout(activity);
		Object words = activity.wordListAdapters.get(activity.viewPager.getCurrentItem());
		for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
			ListView list = (ListView) activity.viewPager.getChildAt(i);
			if (words != null && list.getAdapter() == words) {
				return list;
			}
		}
		return null;
	}

	private static String row(BookWordActivity activity, int index, int id) {
		return Screens.text(page(activity).getChildAt(index), id);
	}

	/** The word of the row read out now, or null. */
	private static String playing(BookWordActivity activity) {
		ListView list = page(activity);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.item_book_word_name);
			if (name.getCurrentTextColor() == PLAYING) {
				return name.getText().toString();
			}
		}
		return null;
	}

	private static void tapVoice(BookWordActivity activity, int index) {
		Screens.tap(page(activity).getChildAt(index).findViewById(R.id.item_book_word_voice));
	}

	/** The page of a pager that is on screen, or null before the pager has one. */
	private static View shown(Activity activity, int pager) {
		Screens.layout(activity);
		ViewGroup group = (ViewGroup) activity.findViewById(pager);
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i).getLeft() == group.getScrollX()) {
				return group.getChildAt(i);
			}
		}
		return null;
	}

	/** Runs the clock on while the worker threads and the stand-in answer, until done holds. */
	private static void playUntil(BooleanSupplier done) {
		Screens.waitFor(() -> {
			ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
			return done.getAsBoolean();
		});
	}

	/** A finger drawn across the pager from one x to another, taken by the pager itself. */
	private static void drag(View pager, int from, int to) {
		long time = SystemClock.uptimeMillis();
		pager.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, 300, 0));
		int step = from < to ? 20 : -20;
		for (int x = from + step; x != to; x += step) {
			time += 10;
			pager.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, 300, 0));
		}
		pager.onTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, to, 300, 0));
		Screens.idle();
	}

	/** The dialog on screen, after checking its message. */
	private static Dialog dialog(int message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(dialog.getContext().getString(message), Screens.text(dialog.getWindow().getDecorView(), R.id.text_content));
		return dialog;
	}

	private static String voiceUrl(String key) {
		return "http://voice-cdn.example/voice/" + FileUtils3.hashString(key);
	}

	private static void assertCachedVoice(String key) throws Exception {
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/tone.mp3")),
				Files.readAllBytes(Paths.get(AudioDownloader.getAudioPath(voiceUrl(key)))));
	}

	@Test
	public void unitPagesShowTheirWordsAndPlayVoicesFromTheBookPackage() throws Exception {
		downloadBookPackage();
		BookWordActivity activity = openWordList();
		assertEquals(2, activity.viewPager.getAdapter().getCount());
		assertEquals("Unit 1", activity.viewPager.getAdapter().getPageTitle(0));
		assertEquals(3, page(activity).getCount());
		assertEquals("hello", row(activity, 0, R.id.item_book_word_name));
		assertEquals("[həˈləʊ]", row(activity, 0, R.id.item_book_word_evo));
		assertEquals("int. 你好", row(activity, 0, R.id.item_book_word_detail));

		// Even on mobile data the package's voice plays without a prompt.
		tapVoice(activity, 0);
		playUntil(() -> loaded == 1);
		assertNull(ShadowDialog.getLatestDialog());
		assertCachedVoice("helloevoSALT_PLACEHOLDER");

		activity.viewPager.setCurrentItem(1, false);
		Screens.waitFor(() -> "red".equals(row(activity, 0, R.id.item_book_word_name)));
		assertEquals("adj. 蓝色的", row(activity, 2, R.id.item_book_word_detail));
	}

	@Test
	public void continuousReadingAsksForTheNextUnitAndStopsAtTheLastOne() {
		downloadBookPackage();
		BookWordActivity activity = openWordList();
		Screens.tap(activity, R.id.btn_liandu);
		playUntil(() -> "hello".equals(playing(activity)));
		playUntil(() -> "ruler".equals(playing(activity)) && loaded == 2);
		Screens.tap(activity, R.id.btn_pause);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_play).getVisibility());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(2, loaded);
		Screens.tap(activity, R.id.btn_play);
		playUntil(() -> "pencil".equals(playing(activity)));

		playUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog prompt = dialog(R.string.read_complete_tips);
		Screens.tap(prompt.findViewById(R.id.button_ok));
		assertEquals(1, activity.viewPager.getCurrentItem());
		playUntil(() -> "red".equals(playing(activity)));

		// Unit 2 is the last unit with words: its end stops the reading instead of asking.
		String end = context.getString(R.string.unit_word_play_complete);
		playUntil(() -> end.equals(ShadowToast.getTextOfLatestToast()));
		assertSame(prompt, ShadowDialog.getLatestDialog());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_pause).getVisibility());
		assertNull(playing(activity));
	}

	@Test
	public void followReadingRepeatsEachWordAsTheSavedSettingsSay() {
		downloadBookPackage();
		BookWordActivity activity = openWordList();
		Screens.tap(activity, R.id.btn_setting);
		Screens.tap(activity, R.id.btn_repeat_count_two);
		Screens.tap(activity, R.id.btn_america);
		Screens.tap(activity, R.id.btn_save);
		SettingStore.SettingRecord saved = SettingStore.getSettings(context);
		assertEquals(2, saved.text8Second);
		assertFalse(saved.text8Enabled);
		assertEquals("[həˈloʊ]", row(activity, 0, R.id.item_book_word_evo));

		// A new list starts with the saved settings: each word twice, in the US voice.
		activity.finish();
		BookWordActivity list = openWordList();
		assertEquals("[həˈloʊ]", row(list, 0, R.id.item_book_word_evo));
		Screens.tap(list, R.id.btn_gendu);
		playUntil(() -> loaded == 2);
		assertEquals("hello", playing(list));
		playUntil(() -> "ruler".equals(playing(list)));
		assertTrue(new File(AudioDownloader.getAudioPath(voiceUrl("helloavoSALT_PLACEHOLDER"))).exists());
		assertFalse(new File(AudioDownloader.getAudioPath(voiceUrl("helloevoSALT_PLACEHOLDER"))).exists());
		Screens.tap(list, R.id.btn_gendu);
		assertNull(playing(list));
	}

	@Test
	public void voiceMissingFromThePhoneIsDownloadedOnWifi() throws Exception {
		Screens.connect(context, ConnectivityManager.TYPE_WIFI);
		BookWordActivity activity = openWordList();
		tapVoice(activity, 1);
		playUntil(() -> loaded == 1);
		assertEquals(View.GONE, activity.findViewById(R.id.view_loading_image).getVisibility());
		assertCachedVoice("rulerevoSALT_PLACEHOLDER");
	}

	@Test
	public void mobileDataAsksBeforeDownloadingAVoice() throws Exception {
		BookWordActivity activity = openWordList();
		tapVoice(activity, 0);
		Dialog prompt = dialog(R.string.dialog_net_play_setting);
		Screens.tap(prompt.findViewById(R.id.button_cancel));
		assertFalse(prompt.isShowing());
		assertFalse(SettingStore.getMobileVoice(context));
		// The units still turn under the finger.
		drag(activity.viewPager, 400, 40);
		assertEquals(1, activity.viewPager.getCurrentItem());
		activity.viewPager.setCurrentItem(0, false);

		tapVoice(activity, 0);
		Screens.tap(dialog(R.string.dialog_net_play_setting).findViewById(R.id.button_ok));
		assertTrue(SettingStore.getMobileVoice(context));
		playUntil(() -> loaded == 1);
		assertCachedVoice("helloevoSALT_PLACEHOLDER");
	}

	/** The word list as point-reading opens it, with the unit on its page. */
	private BookWordActivity fromPointReading(int unitId) {
		Intent intent = new Intent(context, BookWordActivity.class).putExtra(BookWordActivity.UNIT_ID_EXTRA, unitId);
		return waitForRows(open(BookWordActivity.class, intent));
	}

	@Test
	public void unitFromPointReadingOpensItsPageAndAUnitWithoutWordsTheFirst() {
		BookWordActivity activity = fromPointReading(4);
		assertEquals(1, activity.viewPager.getCurrentItem());
		assertEquals("red", row(activity, 0, R.id.item_book_word_name));

		activity = fromPointReading(7);
		assertEquals(0, activity.viewPager.getCurrentItem());
		assertEquals("hello", row(activity, 0, R.id.item_book_word_name));
	}

	@Test
	public void wordCardsSpeakEachWordAndSwitchUnitsFromTheCatalogue() {
		downloadBookPackage();
		BookWordActivity list = openWordList();
		Screens.tap(list, R.id.tv_word_card);
		WordCardsActivity activity = open(list, WordCardsActivity.class);
		Screens.waitFor(() -> shown(activity, R.id.word_cards_viewpager) != null
				&& "1/3".equals(Screens.text(activity, R.id.word_card_item_num)));
		View card = shown(activity, R.id.word_cards_viewpager);
		assertEquals("Unit 1", Screens.text(activity, R.id.word_card_unit));
		assertEquals("hello", Screens.text(card, R.id.card_word_name));
		assertEquals("[həˈləʊ]", Screens.text(card, R.id.card_word_voice));
		Screens.waitFor(() -> "int.\t你好".equals(Screens.text(card, R.id.card_word_shiyi)));
		// The voice plays by itself, from the package, and once more a second later.
		playUntil(() -> loaded == 2);
		// Every word of the unit has its meaning in the basics.
		((ViewPager) activity.findViewById(R.id.word_cards_viewpager)).setCurrentItem(1, false);
		Screens.waitFor(() -> "n.\t尺子".equals(Screens.text(shown(activity, R.id.word_cards_viewpager), R.id.card_word_shiyi)));
		// A card cleared before its word's meaning comes back stays empty.
		WordCardView pageCard = (WordCardView) shown(activity, R.id.word_cards_viewpager);
		WordBookQuery.WordRecord hello = new WordBookQuery.WordRecord();
		hello.word = "hello";
		pageCard.bindWord(true, hello);
		pageCard.clear();
		boolean[] answered = new boolean[1];
		ChineseWordManager.getInstance().requestChineseWord(1, "hello", 90L, (code, result) -> answered[0] = true);
		Screens.waitFor(() -> answered[0]);
		assertEquals("", Screens.text(pageCard, R.id.card_word_shiyi));

		Screens.tap(activity, R.id.word_card_unit);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.line_catalog).getVisibility());
		ListView units = (ListView) activity.findViewById(R.id.catalog_listveiw);
		Screens.layout(activity);
		Screens.tap(units.getChildAt(1));
		Screens.waitFor(() -> "red".equals(Screens.text(shown(activity, R.id.word_cards_viewpager), R.id.card_word_name)));
		assertEquals("Unit 2", Screens.text(activity, R.id.word_card_unit));
		assertEquals(View.GONE, activity.findViewById(R.id.line_catalog).getVisibility());

		Screens.tap(activity, R.id.word_card_look_detail);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookWordDetailSlideActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("red", detail.getStringExtra("word"));
		assertEquals(4, detail.getIntExtra("unit_id", 0));
	}

	/** The word on the detail page on screen. */
	private static String detailWord(BookWordDetailSlideActivity activity) {
		View page = shown(activity, R.id.book_word_detail_viewpager);
		return page == null ? null : Screens.text(page, R.id.word_detail_text_id);
	}

	private BookWordDetailSlideActivity openDetail(Activity from, String word) {
		BookWordDetailSlideActivity activity = open(from, BookWordDetailSlideActivity.class);
		Screens.waitFor(() -> word.equals(detailWord(activity)));
		return activity;
	}

	/** Answers yes to the dialog that offers another unit; the detail of that unit opens. */
	private BookWordDetailSlideActivity changeUnit(BookWordDetailSlideActivity from, int message, String word) {
		Screens.tap(dialog(message).findViewById(R.id.button_ok));
		assertTrue(from.isFinishing());
		return openDetail(from, word);
	}

	private static ViewPager details(Activity activity) {
		return (ViewPager) activity.findViewById(R.id.book_word_detail_viewpager);
	}

	@Test
	public void detailPagesSwipeThroughAUnitAndOnToTheUnitsBesideIt() {
		BookWordActivity list = openWordList();
		Screens.tap(page(list).getChildAt(1));
		BookWordDetailSlideActivity activity = openDetail(list, "ruler");
		assertEquals("Unit 1 words", Screens.text(activity, R.id.book_word_detail_slide_title));
		assertEquals(3, details(activity).getAdapter().getCount());

		// Before the first word of the book there is nothing to go back to.
		details(activity).setCurrentItem(0, false);
		drag(details(activity), 40, 400);
		assertEquals(context.getString(R.string.word_detail_first_toast_text), ShadowToast.getTextOfLatestToast());

		details(activity).setCurrentItem(2, false);
		drag(details(activity), 400, 40);
		activity = changeUnit(activity, R.string.dialog_change_next_unit_text, "red");
		assertEquals("Unit 2 words", Screens.text(activity, R.id.book_word_detail_slide_title));

		// The previous unit opens on its last word; the word list follows the unit on screen.
		drag(details(activity), 40, 400);
		activity = changeUnit(activity, R.string.dialog_change_last_unit_text, "pencil");
		drag(details(activity), 400, 40);
		BookWordDetailSlideActivity unit2 = changeUnit(activity, R.string.dialog_change_next_unit_text, "red");
		details(unit2).setCurrentItem(2, false);
		Screens.waitFor(() -> "blue".equals(detailWord(unit2)));
		assertEquals(1, list.viewPager.getCurrentItem());

		// Unit 2 is the last unit with words.
		drag(details(unit2), 400, 40);
		assertEquals(context.getString(R.string.word_detail_end_toast_text), ShadowToast.getTextOfLatestToast());
	}
}
