/*
 * Robolectric tests of picture books: the list reached from the Study tab, downloading a card's
 * package, reading a downloaded book, and managing downloads under Mine. setUp sends AsyncTasks to
 * a PausedExecutorService, so downloads and deletions stay queued until run() executes them, and a
 * test can pause, continue or delete a task before it starts. The main field is set by openList
 * and reused by the manager helpers, so openList, called directly or through downloadFromList,
 * must come first. Package files are checked under tmp's root: picture_book holds finished books
 * and download holds partial ones.
 */
package com.melravan.norrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravan.download.DownloadPackageResolver;
import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.StartedApp;
import com.melravan.norrazo.download.DownloadHelper;
import com.melravan.norrazo.view.MultiListView;
import com.melravan.norrazo.view.PictureCardView;
import com.melravan.norrazo.view.PicturePageView;
import com.melravan.norrazo.view.VedioListHeaderView;
import com.norrazo.provider.DownloadDao;
import com.norrazo.provider.SettingStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Picture books from the Study tab's "more": the list in rows of three, a card's download, reading
 * a book, and the manager under Mine, Downloads; books and packages from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureBooksTest extends StartedApp {

	/**
	 * Titles of all four books, in the order the full list shows them.
	 */
	private static final List<String> ALL = Arrays.asList("The Little Cat", "My Family", "The Seasons", "At the Zoo");

	/**
	 * Shared by every test; setUp installs it before any activity starts.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// Wi-Fi is the default, so a download is queued without the mobile-data consent dialog.
		Screens.connect(context, ConnectivityManager.TYPE_WIFI);
		// a book's audio, four seconds long to the media player
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
	}

	/** Runs the queued downloads and deletions and delivers their broadcasts. */
	private void run() {
		// runAll executes the queued tasks; idling the main looper then delivers what they posted.
		executor.runAll();
		Screens.idle();
	}

	// ---------------------------------------------------------------- the list

	/** Opens the list from the Study tab and waits for its rows. */
	private PictureListActivity openList() {
		main = Screens.main();
		Screens.tap(main, R.id.tv_more_huiben);
		PictureListActivity list = Screens.next(main, PictureListActivity.class);
		waitForRows(list);
		return list;
	}

	private static void waitForRows(PictureListActivity list) {
		Screens.waitFor(() -> {
			// Layout is redone on every poll, because cards exist only in rows that have been laid
			// out.
			Screens.layout(list);
			return !cards(list).isEmpty();
		});
	}

	private static MultiListView listView(PictureListActivity list) {
		return (MultiListView) list.findViewById(R.id.gv_picture_list);
	}

	private static PictureListActivity.PictureListAdapter adapter(PictureListActivity list) {
		// The list has header views, so its adapter is a HeaderViewListAdapter around the real
		// one; before any adapter is set the result is null.
		HeaderViewListAdapter wrapper = (HeaderViewListAdapter) listView(list).getAdapter();
		return wrapper == null ? null : (PictureListActivity.PictureListAdapter) wrapper.getWrappedAdapter();
	}

	/** The cards on screen, in reading order. */
	private static List<PictureCardView> cards(PictureListActivity list) {
		List<PictureCardView> cards = new ArrayList<PictureCardView>();
		MultiListView view = listView(list);
		// Only laid-out rows are searched, and each row holds three card slots. Slots without a
		// book are not VISIBLE and are skipped, so a last row with one book adds one card.
		for (int i = 0; i < view.getChildCount(); i++) {
			for (int id : new int[] { R.id.picture_list_item_child0, R.id.picture_list_item_child1, R.id.picture_list_item_child2 }) {
				PictureCardView card = (PictureCardView) view.getChildAt(i).findViewById(id);
				if (card != null && card.getVisibility() == View.VISIBLE) {
					cards.add(card);
				}
			}
		}
		return cards;
	}

	private static List<String> names(PictureListActivity list) {
		List<String> names = new ArrayList<String>();
		for (PictureCardView card : cards(list)) {
			names.add(card.englishTitle.getText().toString());
		}
		return names;
	}

	/** A finger drag on the list from one height to another, in steps. */
	private static void drag(View view, int fromY, int toY) {
		// All events share one down time and advance 20 ms per step: four moves at quarter points,
		// then up at 100 ms. From 600 to 100 the moves reach 475, 350, 225 and 100.
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int step = 1; step <= 4; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * step / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100, toY, 0));
		Screens.idle();
	}

	@Test
	public void listShowsTheBooksThreeARowWithTheirDownloadStateAndByGrade() {
		PictureListActivity list = openList();
		// Two adapter rows hold the four books, three in the first row and one in the second.
		assertEquals(2, adapter(list).getCount());
		assertEquals(ALL, names(list));
		PictureCardView first = cards(list).get(0);
		assertEquals("A cat and her milk", first.chineseTitle.getText().toString());
		// A book not downloaded yet shows its download button and hides play.
		assertEquals(View.VISIBLE, first.downloadButton.getVisibility());
		assertEquals(View.GONE, first.playButton.getVisibility());

		// the grade headers' "more" links open a list of their grade
		new HeaderGrade6ClickListener(adapter(list)).onMore();
		PictureListActivity grade6 = Screens.next(list, PictureListActivity.class);
		waitForRows(grade6);
		// The grade 6 list holds the last two books, and the grade 3 list the first two.
		assertEquals(Arrays.asList("The Seasons", "At the Zoo"), names(grade6));
		// a grade's list opens under its grade's header
		assertTrue(listView(grade6).getChildAt(listView(grade6).getHeaderViewsCount()) instanceof VedioListHeaderView);
		new HeaderGrade3ClickListener(adapter(list)).onMore();
		PictureListActivity grade3 = Screens.next(list, PictureListActivity.class);
		waitForRows(grade3);
		assertEquals(Arrays.asList("The Little Cat", "My Family"), names(grade3));
	}

	@Test
	public void loadMoreAddsNothingForAnEmptyPageAndRefreshStartsOver() {
		PictureListActivity list = openList();
		MultiListView view = listView(list);
		// Dragging up past the end asks for page 2. That page has no books, so after loading there
		// are still 2 rows and the retry button stays hidden.
		drag(view, 600, 100);
		assertEquals(2, list.page);
		Screens.waitFor(() -> !list.isLoadingWholeOrGrade3);
		assertEquals(2, adapter(list).getCount());
		assertEquals(View.GONE, list.findViewById(R.id.picture_list_btn_load_repeat).getVisibility());

		// Dragging down refreshes from page 1 and shows all four books again.
		drag(view, 100, 600);
		assertEquals(1, list.page);
		Screens.waitFor(() -> !list.isLoadingWholeOrGrade3);
		Screens.layout(list);
		assertEquals(ALL, names(list));
	}

	// ---------------------------------------------------------------- a card's download

	/** A card's download button, then the prompt's download button, before the queue answers. */
	private static PictureCardView askToDownload(PictureCardView card) {
		// The prompt names the card's English title; clicking its download row hands the task to
		// the queue, where the paused executor holds it until run().
		Screens.tap(card.downloadButton);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(card.englishTitle.getText().toString(), Screens.text(prompt.getWindow().getDecorView(), R.id.download_pic_tv_english));
		prompt.findViewById(R.id.download_pic_rl_download).performClick();
		assertFalse(prompt.isShowing());
		return card;
	}

	@Test
	public void cardDownloadsPausesContinuesAndOpensTheBook() {
		PictureListActivity list = openList();
		PictureCardView card = askToDownload(cards(list).get(0));
		// Queued but not yet run, the card already shows its pause button.
		assertTrue(DownloadHelper.isQueued("picture_1"));
		assertEquals(View.VISIBLE, card.pauseButton.getVisibility());

		// Pausing before the task runs leaves no package file, and the card shows continue with
		// the pause state text.
		Screens.tap(card.pauseButton);
		run();
		assertEquals(View.VISIBLE, card.continueButton.getVisibility());
		assertEquals(context.getString(R.string.download_state_pause), card.stateText.getText().toString());
		assertFalse(new File(tmp.getRoot(), "picture_book/picture_1.db").exists());

		// Continuing queues the task again; after run the package file exists and the card offers
		// play.
		Screens.tap(card.continueButton);
		run();
		assertEquals(View.VISIBLE, card.playButton.getVisibility());
		assertTrue(new File(tmp.getRoot(), "picture_book/picture_1.db").exists());
		// the Study tab's card heard of it too
		Screens.layout(main);
		PictureCardView studyCard = Screens.find(main.findViewById(R.id.viewpager), PictureCardView.class);
		assertEquals("The Little Cat", studyCard.englishTitle.getText().toString());
		assertEquals(View.VISIBLE, studyCard.playButton.getVisibility());

		Screens.tap(card.playButton);
		// Play starts PictureBookActivity with the resource name, the title and display_type 1.
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(PictureBookActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("picture_1", open.getStringExtra("book_resource"));
		assertEquals("The Little Cat", open.getStringExtra("book_name"));
		assertEquals(1, open.getIntExtra("display_type", 0));
	}

	@Test
	public void onMobileDataTheDownloadWaitsForConsent() {
		// On mobile data a consent dialog follows the prompt and gives the package count, 1;
		// nothing is queued until OK.
		Screens.connect(context, ConnectivityManager.TYPE_MOBILE);
		askToDownload(cards(openList()).get(0));
		Dialog consent = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.mobiledata_picture_book_package_download, 1),
				Screens.text(consent.getWindow().getDecorView(), R.id.text_content));
		assertFalse(DownloadHelper.isQueued("picture_1"));

		Screens.tap(consent.findViewById(R.id.button_ok));
		assertFalse(consent.isShowing());
		assertTrue(DownloadHelper.isQueued("picture_1"));
		run();
		assertTrue(new File(tmp.getRoot(), "picture_book/picture_1.db").exists());
	}

	@Test
	public void failedDownloadLeavesTheCardPausedFromTheStart() throws Exception {
		PictureCardView card = askToDownload(cards(openList()).get(0));
		String port = System.getProperty("http.proxyPort");
		// ServerSocket(0) takes a free port, and closing it leaves that port with no listener. The
		// port goes into http.proxyPort while the queued download runs, and finally puts the old
		// value back.
		ServerSocket socket = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		socket.close();
		try {
			run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// The failed download leaves the card showing continue, no package file, and a stored
		// downloaded size of 0.
		assertEquals(View.VISIBLE, card.continueButton.getVisibility());
		assertFalse(new File(tmp.getRoot(), "picture_book/picture_1.db").exists());
		assertEquals(0, DownloadDao.queryByName(context, "picture_1").localDownloadedSize);
	}

	// ---------------------------------------------------------------- reading

	private static PicturePageView page(PictureBookActivity book, int position) {
		// Pages are matched by their tag, which holds the position, because the pager's children
		// are only the pages it has created, and their order need not follow position.
		ViewPager pager = book.pager;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag())) {
				return (PicturePageView) pager.getChildAt(i);
			}
		}
		return null;
	}

	private static String sentence(PictureBookActivity book, int position) {
		PicturePageView page = page(book, position);
		// An empty string for a page that does not exist yet lets the wait loops poll without a
		// null check.
		return page == null ? "" : Screens.text(page, R.id.picture_sentence_tv);
	}

	private static int sentenceShown(PictureBookActivity book, int position) {
		// The page must exist; here it is called only for page 1 once it is current.
		return page(book, position).findViewById(R.id.picture_sentence_tv).getVisibility();
	}

	@Test
	public void readsPageByPageWithSentencesAudioReplayTextAndHeader() {
		PictureListActivity list = openList();
		PictureCardView card = askToDownload(cards(list).get(0));
		run();
		Screens.tap(card.playButton);
		PictureBookActivity book = Screens.next(list, PictureBookActivity.class);
		Screens.waitFor(() -> {
			Screens.layout(book);
			return sentence(book, 0).length() > 0;
		});
		assertEquals("The Little Cat", Screens.text(book.getWindow().getDecorView(), R.id.book_word_title));
		// The book has two pages, and the title bar shows the English title.
		assertEquals(2, book.adapter.getCount());
		assertEquals("This is a little cat.", sentence(book, 0));
		// shouldShowVolumeDialog is used as the sign that reading is active: true here, and false
		// after the home key below.
		assertTrue(book.shouldShowVolumeDialog());
		// The page's picture is awaited apart from its sentence.
		Screens.waitFor(() -> ((ImageView) page(book, 0).findViewById(R.id.pictrue_image)).getDrawable() != null);

		// Moving to page 1 loads its sentence, which is shown while the translation setting is on.
		book.pager.setCurrentItem(1);
		Screens.waitFor(() -> "The cat likes milk.".equals(sentence(book, 1)));
		assertEquals(View.VISIBLE, sentenceShown(book, 1));

		// the home key pauses the reading, replay starts the page again
		book.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		Screens.idle();
		assertFalse(book.shouldShowVolumeDialog());
		// a network that drops and returns leaves the paused reading paused
		for (int type : new int[] { -1, ConnectivityManager.TYPE_WIFI }) {
			Screens.connect(context, type);
			context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			Screens.idle();
		}
		assertFalse(book.shouldShowVolumeDialog());
		// Replay makes the reading active again.
		Screens.tap(book, R.id.picture_book_btn_replay);
		Screens.waitFor(book::shouldShowVolumeDialog);

		// The translation button stores false and hides the sentence as INVISIBLE, which keeps its
		// space; a second tap shows it again.
		Screens.tap(book, R.id.picture_btn_fanyi);
		assertFalse(SettingStore.getPictureFanyi(context));
		assertEquals(View.INVISIBLE, sentenceShown(book, 1));
		Screens.tap(book, R.id.picture_btn_fanyi);
		assertEquals(View.VISIBLE, sentenceShown(book, 1));

		View header = book.findViewById(R.id.picture_book_header_line);
		assertEquals(View.VISIBLE, header.getVisibility());
		// A tap on the page hides the header after an animation that one second of looper time
		// covers; the next tap shows it again with no wait.
		Screens.tap(page(book, 1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, header.getVisibility());
		Screens.tap(page(book, 1));
		assertEquals(View.VISIBLE, header.getVisibility());
	}

	// ---------------------------------------------------------------- the manager

	/** From the list, downloads the first book and queues the downloads of the next ones. */
	private void downloadFromList(int queued) {
		PictureListActivity list = openList();
		askToDownload(cards(list).get(0));
		run();
		for (int i = 1; i <= queued; i++) {
			askToDownload(cards(list).get(i));
		}
		Screens.idle();
	}

	private PictureManagerActivity openManager() {
		// Relies on main from openList, then goes through Mine and Downloads to the picture
		// manager.
		Screens.tap(main, R.id.ll_tab_mine);
		Screens.tap(main, R.id.mine_function_download);
		DownloadActivity downloads = Screens.next(main, DownloadActivity.class);
		Screens.tap(downloads, R.id.relative_picture_manager);
		PictureManagerActivity manager = Screens.next(downloads, PictureManagerActivity.class);
		// The expandable list gets its adapter only after the manager loads, so the helper waits
		// for it.
		Screens.waitFor(() -> manager.mediaListView.getExpandableListAdapter() != null);
		return manager;
	}

	/** The manager's row (group or book) showing the given name; null if none. */
	private static View row(PictureManagerActivity manager, String name) {
		Screens.layout(manager);
		ExpandableListView list = manager.mediaListView;
		// Group rows carry tv_name_picture and book rows tv_name_picture_child, so group names
		// such as Downloading match too; only laid-out rows are searched.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			for (int id : new int[] { R.id.tv_name_picture, R.id.tv_name_picture_child }) {
				TextView text = (TextView) row.findViewById(id);
				if (text != null && name.equals(text.getText().toString())) {
					return row;
				}
			}
		}
		return null;
	}

	private static String state(PictureManagerActivity manager, String name) {
		TextView state = (TextView) row(manager, name).findViewById(R.id.tv_pause_picture_child);
		// A hidden state text counts as empty, as it is for finished books.
		return state.getVisibility() == View.VISIBLE ? state.getText().toString() : "";
	}

	private static void check(PictureManagerActivity manager, String name, int id) {
		Screens.tap(row(manager, name).findViewById(id));
	}

	private static void confirmDelete(PictureManagerActivity manager) {
		Screens.tap(manager, R.id.picture_manager_btn_delete);
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
		// Deletion is over when both selection sets, index 0 and index 1, are empty again.
		Screens.waitFor(() -> manager.selectedItems.get(0).isEmpty() && manager.selectedItems.get(1).isEmpty());
	}

	/** Leaves the first half of a book's package as a download paused halfway leaves it. */
	private void pausedHalfway(String name) throws Exception {
		// The package URL comes from the resolver, and the whole zip is fetched once to learn its
		// size.
		DownloadPackageResolver.ResolvedPackage pkg = DownloadPackageResolver.resolve(context, "app", "key", name, 0, 1);
		InputStream in = new URL(pkg.downloadUrl).openStream();
		byte[] zip = in.readAllBytes();
		in.close();
		File part = new File(tmp.getRoot(), "download/" + name + ".zip");
		part.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(part);
		// Only the first half is written, rounded down: a 10001-byte zip leaves 5000 bytes. The
		// DAO row then records 5000 downloaded of 10001 together with the package URL, so a later
		// download can resume from there.
		out.write(zip, 0, zip.length / 2);
		out.close();
		DownloadDao.DownloadInfo row = DownloadDao.queryByName(context, name);
		row.downloadUrl = pkg.downloadUrl;
		row.localDownloadedSize = zip.length / 2;
		row.resourceSize = zip.length;
		DownloadDao.update(context, name, row);
	}

	@Test
	public void managerGroupsPauseResumeSelectAndDelete() throws Exception {
		downloadFromList(1);
		// "My Family" was paused before it began, then halfway
		DownloadHelper.stopTask("picture_2");
		run();
		pausedHalfway("picture_2");
		PictureManagerActivity manager = openManager();
		// Both groups appear, one with the paused book and one with the finished book.
		assertTrue(row(manager, "Downloading") != null && row(manager, "Downloaded") != null);
		String paused = context.getString(R.string.download_state_pause1);
		assertEquals(paused, state(manager, "My Family"));
		assertEquals("", state(manager, "The Little Cat"));

		// a tap continues it, a second one at once pauses it again, a third continues it
		View myFamily = row(manager, "My Family");
		// The first click queues the task again and the second pauses it before the executor runs,
		// so run() leaves it paused and not pending.
		myFamily.performClick();
		assertTrue(DownloadHelper.isQueued("picture_2"));
		myFamily.performClick();
		run();
		assertFalse(DownloadHelper.isPending("picture_2"));
		assertEquals(paused, state(manager, "My Family"));
		// A third tap resumes from the half-written package and completes it; the downloaded
		// group, index 1, then holds both books.
		Screens.tap(row(manager, "My Family"));
		run();
		assertTrue(new File(tmp.getRoot(), "picture_book/picture_2.db").exists());
		assertEquals(2, manager.mediaListView.getExpandableListAdapter().getChildrenCount(1));

		// edit: the downloaded group checked and unchecked selects nothing; then one book
		Screens.tap(manager, R.id.picture_manager_tv_edit);
		// Checking the downloaded group shows the delete button, and unchecking it clears the
		// group's selection.
		check(manager, "Downloaded", R.id.cb_picture);
		assertEquals(View.VISIBLE, manager.findViewById(R.id.picture_manager_btn_delete).getVisibility());
		check(manager, "Downloaded", R.id.cb_picture);
		assertTrue(manager.selectedItems.get(1).isEmpty());
		// Only The Little Cat is checked, so only its package is deleted and My Family stays.
		check(manager, "The Little Cat", R.id.cb_picture_child);
		confirmDelete(manager);
		run();
		assertNull(row(manager, "The Little Cat"));
		assertFalse(new File(tmp.getRoot(), "picture_book/picture_1.db").exists());
		assertTrue(row(manager, "My Family") != null);
		assertTrue(new File(tmp.getRoot(), "picture_book/picture_2.db").exists());
	}

	@Test
	public void deletingADownloadingBookStopsItsDownload() {
		downloadFromList(1);
		PictureManagerActivity manager = openManager();
		// My Family is queued but has not run, so its state reads waiting.
		assertEquals(context.getString(R.string.download_state_waiting), state(manager, "My Family"));

		Screens.tap(manager, R.id.picture_manager_tv_edit);
		// Checking the downloading group selects its waiting book; its row is gone on
		// confirmation, before the executor runs.
		check(manager, "Downloading", R.id.cb_picture);
		confirmDelete(manager);
		assertNull(row(manager, "My Family"));
		run();
		// After run the task has left the queue, no package exists, and the DAO row has no
		// resource name.
		assertFalse(DownloadHelper.isPending("picture_2"));
		assertFalse(new File(tmp.getRoot(), "picture_book/picture_2.db").exists());
		assertNull(DownloadDao.queryByName(context, "picture_2").resourceName);
	}
}
