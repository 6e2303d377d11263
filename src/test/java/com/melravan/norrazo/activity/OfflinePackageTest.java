/*
 * Checks the offline package card for the chosen book, reached through Downloads, with Wi-Fi
 * connected in setUp. The first test picks book 1 through the chooser, then takes the card through
 * pause, continue, the update of an older database, and delete. The second test seeds a saved
 * partial download that fails its check. openCard waits for the card to appear and only then
 * routes AsyncTasks to the paused executor, so the card's work waits for run(). run() executes the
 * queued tasks and then idles the main looper to deliver their results.
 */
package com.melravan.norrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.StartedApp;
import com.melravan.norrazo.book.BookDownloadItem;
import com.melravan.norrazo.view.BookDownloadCardView;
import com.norrazo.provider.DownloadDao;
import com.norrazo.provider.SettingStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The current book's package card on the offline packages screen, reached from Downloads. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePackageTest extends StartedApp {

	/**
	 * Book 1's package name, used for its database file and for its partial download file.
	 */
	private static final String PACKAGE = "book_pep_3a";

	private final PausedExecutorService executor = new PausedExecutorService();

	@Before
	public void setUp() throws Exception {
		Screens.connect(context, ConnectivityManager.TYPE_WIFI);
	}

	/** The card of the offline packages screen opened from downloads; downloads run when run() says. */
	private BookDownloadCardView openCard(DownloadActivity downloads) {
		Screens.tap(downloads, R.id.relative_offline_package);
		OfflinePackageActivity offline = Screens.next(downloads, OfflinePackageActivity.class);
		// The card is added once the screen has loaded its data, so the test polls for it before
		// reading the publisher's name.
		Screens.waitFor(() -> Screens.find(offline.findViewById(R.id.download_content_id), BookDownloadCardView.class) != null);
		assertEquals("人教版人民教育出版社", Screens.text(offline.getWindow().getDecorView(), R.id.tv_press_name));
		ShadowPausedAsyncTask.overrideExecutor(executor);
		return Screens.find(offline.findViewById(R.id.download_content_id), BookDownloadCardView.class);
	}

	private void run() {
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean shows(BookDownloadCardView card, int id) {
		// isShown also needs every parent to be visible, so a button inside a hidden group counts
		// as not shown.
		return card.findViewById(id).isShown();
	}

	private File db() {
		return new File(tmp.getRoot(), "dict/" + PACKAGE + ".db");
	}

	@Test
	public void cardOfTheChosenBookDownloadsPausesContinuesUpdatesAndDeletes() throws Exception {
		// No book yet: downloads sends the user to choose one and gets them back.
		DownloadActivity downloads = Screens.downloads();
		Screens.tap(downloads, R.id.relative_offline_package);
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
		ChooseBookActivity chooser = Screens.next(downloads, ChooseBookActivity.class);
		// Grade row 2, then press row 1, then the first book's cover; the dialog's
		// choose_book_not_use_outline button saves the choice as book 1.
		ChooseBookTest.tapRow(chooser, R.id.choose_grade_lv, 2, R.id.choose_press_lv);
		ChooseBookTest.tapRow(chooser, R.id.choose_press_lv, 1, R.id.choose_book_list);
		Screens.tap(((ListView) chooser.findViewById(R.id.choose_book_list)).getChildAt(0).findViewById(R.id.book_cover1));
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.choose_book_not_use_outline));
		assertEquals(1, SettingStore.getBookId(context));
		// Saving the book returns to Downloads, and the rest of the test uses that screen.
		downloads = Screens.next(chooser, DownloadActivity.class);

		BookDownloadCardView card = openCard(downloads);
		assertEquals("英语三年级上册", Screens.text(card, R.id.tv_name));
		assertTrue(shows(card, R.id.btn_download));
		// Paused while it still shows as starting, it never fetches anything.
		card.findViewById(R.id.btn_download).performClick();
		card.findViewById(R.id.text_step).performClick();
		run();
		assertTrue(shows(card, R.id.btn_continue));
		assertFalse(db().exists());

		Screens.tap(card.findViewById(R.id.btn_continue));
		run();
		assertTrue(shows(card, R.id.btn_delete));
		// Progress above zero shows that the finished download drove the bar.
		assertTrue(((ProgressBar) card.findViewById(R.id.pb_download_bar)).getProgress() > 0);
		assertTrue(db().exists());

		// An older package on the card: the screen offers its update.
		BookDownloadItem.getInstance(PACKAGE).close();
		// The open instance is closed first so the file can be rewritten through a separate
		// connection; version 4, below the 5 the update brings, makes the reopened card offer
		// Update.
		SQLiteDatabase old = SQLiteDatabase.openDatabase(db().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		old.setVersion(4);
		old.close();
		card = openCard(downloads);
		assertTrue(shows(card, R.id.btn_update_backups));
		Screens.tap(card.findViewById(R.id.btn_update_backups));
		run();
		assertTrue(shows(card, R.id.btn_delete));
		assertFalse(shows(card, R.id.btn_update_backups));
		// Closed again so the next getInstance opens the replaced file and reads its version from
		// it.
		BookDownloadItem.getInstance(PACKAGE).close();
		assertEquals(5, BookDownloadItem.getInstance(PACKAGE).getDbVersion());

		Screens.tap(card.findViewById(R.id.btn_delete));
		// Deleting asks for confirmation, while downloading and continuing here do not.
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
		run();
		assertTrue(shows(card, R.id.btn_download));
		assertFalse(db().exists());
	}

	@Test
	public void continuedDownloadThatFailsItsCheckIsDroppedAndCanBeContinuedAgain() throws Exception {
		// A paused download whose saved part is spoilt: the whole file cannot match its hash.
		SettingStore.setBookId(context, 1);
		File part = new File(tmp.getRoot(), "download/" + PACKAGE + ".zip");
		part.getParentFile().mkdirs();
		// Sixteen zero bytes on disk, matched by the row's localDownloadedSize of 16, make the
		// card treat the package as a paused download.
		Files.write(part.toPath(), new byte[16]);
		DownloadDao.DownloadInfo row = new DownloadDao.DownloadInfo();
		row.resourceName = PACKAGE;
		row.downloadUrl = "http://downloads.example/package/" + PACKAGE + ".zip";
		row.localDownloadedSize = 16;
		DownloadDao.insert(context, row);

		BookDownloadCardView card = openCard(Screens.downloads());
		assertTrue(shows(card, R.id.btn_continue));
		Screens.tap(card.findViewById(R.id.btn_continue));
		run();
		// After the failed check the card offers Continue again, with the part file gone and the
		// saved size back at 0, so a new continue starts from the first byte.
		assertTrue(shows(card, R.id.btn_continue));
		assertFalse(db().exists());
		assertFalse(part.exists());
		assertEquals(0, DownloadDao.queryByName(context, PACKAGE).localDownloadedSize);
	}
}
