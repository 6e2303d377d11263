/*
 * Drives the dictionary manager screen, opened from Downloads, and checks each package card's
 * buttons and its database file as downloads, pauses, continues, updates and deletes go through.
 * open() hands AsyncTasks to the paused executor only once the screen is built, so the work the
 * cards start later queues there. run() drains that queue and then idles the main looper to
 * deliver the results to the cards. confirm() taps a dialog's OK without running either, so a test
 * can check the in-between state. Files are looked up in the dict folder under the inherited tmp
 * root.
 */
package com.melravan.norrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.StartedApp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The dictionary packages, from the Mine tab's Downloads, against the stand-in's packages. */
@RunWith(RobolectricTestRunner.class)
public class DictManagerTest extends StartedApp {

	/** Downloads and deletions wait here until the test lets them run. */
	private final PausedExecutorService executor = new PausedExecutorService();

	private DictManagerActivity open() {
		DownloadActivity downloads = Screens.downloads();
		Screens.tap(downloads, R.id.relative_download_dict);
		DictManagerActivity manager = Screens.next(downloads, DictManagerActivity.class);
		// Overriding only after the screen is built leaves its opening work out of the paused
		// executor; from here on the cards' tasks wait for run().
		ShadowPausedAsyncTask.overrideExecutor(executor);
		return manager;
	}

	private static boolean shows(View card, int id) {
		// Checks the view's own visibility flag only, not its parents'.
		return card.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Taps the dialog's confirming button, without letting the looper run. */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
	}

	private void run() {
		// Order matters: background work runs first, then idling the main looper delivers its
		// results; idling first would leave the cards in their in-progress state.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File db(String name) {
		// For example db("dictionary") is dict/dictionary.db under the tmp root.
		return new File(tmp.getRoot(), "dict/" + name + ".db");
	}

	@Test
	public void cardsDownloadPauseContinueAndDelete() {
		DictManagerActivity manager = open();
		View dictionary = manager.findViewById(R.id.relative_download_sylj);
		View synonyms = manager.findViewById(R.id.relative_download_tongfanyici);
		assertEquals("English-Chinese dictionary", Screens.text(dictionary, R.id.dict_tv_name));
		assertEquals("Size: 3M", Screens.text(dictionary, R.id.dict_tv_desc));
		assertTrue(shows(dictionary, R.id.dict_btn_download));
		assertEquals("Synonyms and antonyms", Screens.text(synonyms, R.id.dict_tv_name));

		Screens.tap(dictionary.findViewById(R.id.dict_btn_download));
		confirm();
		// Checked before run(): the download task is only queued, so the card shows its step text
		// and no result yet.
		assertTrue(shows(dictionary, R.id.dict_text_step));
		run();
		assertTrue(shows(dictionary, R.id.dict_btn_delete));
		assertFalse(shows(dictionary, R.id.dict_btn_download));
		assertTrue(db("dictionary").exists());

		// Paused as soon as it starts, then continued.
		Screens.tap(synonyms.findViewById(R.id.dict_btn_download));
		confirm();
		assertEquals("Pause", Screens.text(synonyms, R.id.dict_text_step));
		// Tapping the step while the task is still queued pauses the download before any data is
		// written, so no file appears and Continue shows after run().
		Screens.tap(synonyms.findViewById(R.id.dict_text_step));
		run();
		assertTrue(shows(synonyms, R.id.dict_btn_continue));
		assertFalse(db("dictionary_synonym").exists());
		// Continuing asks for confirmation again, as a new download does.
		Screens.tap(synonyms.findViewById(R.id.dict_btn_continue));
		confirm();
		run();
		assertTrue(shows(synonyms, R.id.dict_btn_delete));
		assertTrue(db("dictionary_synonym").exists());

		Screens.tap(dictionary.findViewById(R.id.dict_btn_delete));
		confirm();
		// The step text changes at once; the file only goes after run() lets the delete task
		// finish.
		assertEquals("Deleting…", Screens.text(dictionary, R.id.dict_text_step));
		run();
		assertTrue(shows(dictionary, R.id.dict_btn_download));
		assertFalse(db("dictionary").exists());
	}

	@Test
	public void outdatedPackageIsUpdated() {
		db("dictionary_sentence").getParentFile().mkdirs();
		// A newly created SQLite file has user version 0, so the card opened next takes it as an
		// outdated package and offers Update next to Delete.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(db("dictionary_sentence"), null);
		old.execSQL("CREATE TABLE word (_id INTEGER PRIMARY KEY, word TEXT, sentence TEXT)");
		old.close();

		DictManagerActivity manager = open();
		View sentences = manager.findViewById(R.id.relative_download_shuangyuliju);
		assertTrue(shows(sentences, R.id.dict_btn_update_backups));
		assertTrue(shows(sentences, R.id.dict_btn_delete));

		Screens.tap(sentences.findViewById(R.id.dict_btn_update_backups));
		confirm();
		run();
		assertTrue(shows(sentences, R.id.dict_btn_delete));
		assertFalse(shows(sentences, R.id.dict_btn_update_backups));
		SQLiteDatabase updated = SQLiteDatabase.openDatabase(db("dictionary_sentence").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The update wrote a database whose user version is 1.
		assertEquals(1, updated.getVersion());
		updated.close();
	}
}
