package com.melravan.norrazo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.book.BookDownloadItem;
import com.melravan.norrazo.download.AudioDownloader;
import com.melravan.norrazo.download.DownloadHelper;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.view.WordCardView;
import com.norrazo.provider.SettingStore;
import standin.StandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Word study from the Study tab's tile: the unit word list with its voices, modes and settings,
 * and the word cards. Book 1's units 1 and 2 hold words, unit 3 none; each voice lasts one second.
 */
@RunWith(RobolectricTestRunner.class)
public class WordStudyTest {

	private static final int PLAYING = 0x7FFF6600;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;
	/** How many voices the player has loaded. */
	private int loaded;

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
		// The package of an earlier test's cache folder may still be open.
		BookDownloadItem.getInstance("book_pep_3a").close();
		SettingStore.setBookId(context, 1);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			loaded++;
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
	}

	/** The book package, downloaded as the catalogue's download button does. */
	private void downloadBookPackage() {
		DownloadHelper.startDownload(context, DownloadHelper.TYPE_BOOK, "book_pep_3a", false, "test");
		Screens.waitFor(() -> BookDownloadItem.getInstance("book_pep_3a").isUpToDate()
				&& !DownloadHelper.isStopped("book_pep_3a"));
	}

	private void connect(int type) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** The Study tab's word tile, then the word list with its first page filled. */
	private BookWordActivity openWordList() {
		MainActivity main = Screens.main();
		Screens.tap(main, R.id.iv_word_study);
		Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return waitForRows(Screens.next(main, BookWordActivity.class));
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

	/** Runs the clock on while the worker threads and the stand-in answer, until done holds. */
	private static void playUntil(BooleanSupplier done) {
		Screens.waitFor(() -> {
			ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
			return done.getAsBoolean();
		});
	}

	/** A finger drawn from right to left across the pager. */
	private static void swipeLeft(View pager) {
		long time = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 400, 300, 0));
		for (int x = 380; x >= 40; x -= 20) {
			time += 10;
			pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, 300, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 40, 300, 0));
		Screens.idle();
	}

	private static void tapVoice(BookWordActivity activity, int index) {
		Screens.tap(page(activity).getChildAt(index).findViewById(R.id.item_book_word_voice));
	}

	private static String voiceUrl(String key) {
		return "http://voice-cdn.example/voice/" + FileUtils3.hashString(key);
	}

	private static byte[] served(String file) throws Exception {
		return Files.readAllBytes(Paths.get("stubs/server/data/media", file));
	}

	private static View button(Dialog dialog, int id) {
		return dialog.findViewById(id);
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

		// On mobile data the package's voice plays without a prompt.
		tapVoice(activity, 0);
		playUntil(() -> loaded == 1);
		assertNull(ShadowDialog.getLatestDialog());
		assertArrayEquals(served("tone.mp3"),
				Files.readAllBytes(Paths.get(AudioDownloader.getAudioPath(voiceUrl("helloevoSALT_PLACEHOLDER")))));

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
		int before = loaded;
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(before, loaded);
		Screens.tap(activity, R.id.btn_play);
		playUntil(() -> "pencil".equals(playing(activity)));

		playUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.read_complete_tips), Screens.text(prompt.getWindow().getDecorView(), R.id.text_content));
		Screens.tap(button(prompt, R.id.button_ok));
		assertEquals(1, activity.viewPager.getCurrentItem());
		playUntil(() -> "red".equals(playing(activity)));

		// Unit 2 is the last unit with words: its end stops the reading instead of asking.
		playUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(context.getString(R.string.unit_word_play_complete), ShadowToast.getTextOfLatestToast());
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
		connect(ConnectivityManager.TYPE_WIFI);
		BookWordActivity activity = openWordList();
		tapVoice(activity, 1);
		playUntil(() -> loaded == 1);
		assertEquals(View.GONE, activity.findViewById(R.id.view_loading_image).getVisibility());
		assertArrayEquals(served("tone.mp3"),
				Files.readAllBytes(Paths.get(AudioDownloader.getAudioPath(voiceUrl("rulerevoSALT_PLACEHOLDER")))));
	}

	@Test
	public void mobileDataAsksBeforeDownloadingAVoice() {
		BookWordActivity activity = openWordList();
		tapVoice(activity, 0);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.dialog_net_play_setting),
				Screens.text(prompt.getWindow().getDecorView(), R.id.text_content));
		Screens.tap(button(prompt, R.id.button_cancel));
		assertFalse(prompt.isShowing());
		assertFalse(SettingStore.getMobileVoice(context));
		swipeLeft(activity.viewPager);
		assertEquals(1, activity.viewPager.getCurrentItem());
		activity.viewPager.setCurrentItem(0, false);

		tapVoice(activity, 0);
		Screens.tap(button(ShadowDialog.getLatestDialog(), R.id.button_ok));
		assertTrue(SettingStore.getMobileVoice(context));
		playUntil(() -> loaded == 1);
		assertTrue(AudioDownloader.isAudioDownloaded(voiceUrl("helloevoSALT_PLACEHOLDER")));
	}

	@Test
	public void pointReadingOpensTheUnitAndAUnitWithoutWordsTheFirstOne() {
		Intent unit2 = new Intent(context, BookWordActivity.class).putExtra(BookWordActivity.UNIT_ID_EXTRA, 4);
		BookWordActivity activity = waitForRows(Robolectric.buildActivity(BookWordActivity.class, unit2).setup().get());
		assertEquals(1, activity.viewPager.getCurrentItem());
		assertEquals("red", row(activity, 0, R.id.item_book_word_name));

		Intent unit3 = new Intent(context, BookWordActivity.class).putExtra(BookWordActivity.UNIT_ID_EXTRA, 7);
		activity = waitForRows(Robolectric.buildActivity(BookWordActivity.class, unit3).setup().get());
		assertEquals(0, activity.viewPager.getCurrentItem());
		assertEquals("hello", row(activity, 0, R.id.item_book_word_name));
	}

	/** The card on screen. */
	private static WordCardView card(WordCardsActivity activity) {
		Screens.layout(activity);
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.word_cards_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return (WordCardView) pager.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void wordCardsSpeakEachWordAndSwitchUnitsFromTheCatalogue() {
		downloadBookPackage();
		BookWordActivity list = openWordList();
		Screens.tap(list, R.id.tv_word_card);
		WordCardsActivity activity = Screens.next(list, WordCardsActivity.class);
		Screens.waitFor(() -> card(activity) != null && "1/3".equals(Screens.text(activity.getWindow().getDecorView(), R.id.word_card_item_num)));
		assertEquals("Unit 1", Screens.text(activity.getWindow().getDecorView(), R.id.word_card_unit));
		assertEquals("hello", Screens.text(card(activity), R.id.card_word_name));
		assertEquals("[həˈləʊ]", Screens.text(card(activity), R.id.card_word_voice));
		Screens.waitFor(() -> "int.\t你好".equals(Screens.text(card(activity), R.id.card_word_shiyi)));
		// The voice plays by itself, from the package, and once more a second later.
		playUntil(() -> loaded == 2);

		Screens.tap(activity, R.id.word_card_unit);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.line_catalog).getVisibility());
		ListView units = (ListView) activity.findViewById(R.id.catalog_listveiw);
		Screens.layout(activity);
		Screens.tap(units.getChildAt(1));
		Screens.waitFor(() -> "red".equals(Screens.text(card(activity), R.id.card_word_name)));
		assertEquals("Unit 2", Screens.text(activity.getWindow().getDecorView(), R.id.word_card_unit));
		assertEquals(View.GONE, activity.findViewById(R.id.line_catalog).getVisibility());

		Screens.tap(activity, R.id.word_card_look_detail);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookWordDetailSlideActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("red", detail.getStringExtra("word"));
		assertEquals(4, detail.getIntExtra("unit_id", 0));
	}
}
