/*
 * Checks DictionaryDatabase, the singleton over dict/dictionary.db under the cache root, together
 * with the EntryWorker path a detail screen uses. Each test creates a small word table in a
 * temporary folder, and tearDown releases the singleton so that no later test reads this test's
 * file.
 */
package com.melravan.norrazo.dict.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;

import com.melravan.norrazo.Screens;
import com.melravan.norrazo.database.EntryWorker;
import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.utils.GlobalConfig;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DictionaryDatabaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		GlobalConfig.setCachePath(tmp.getRoot().getPath() + "/");
	}

	@After
	public void tearDown() {
		// Without this release, the next test's singleton could still hold the previous folder's
		// database.
		DictionaryDatabase.getInstance().release();
	}

	/** user_version stays 0, which counts as version 1. */
	private void createDictionary() {
		File dir = new File(tmp.getRoot(), "dict");
		dir.mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "dictionary.db"), null);
		db.execSQL("CREATE TABLE word (_id INTEGER PRIMARY KEY, word TEXT, ext TEXT)");
		// The ext JSON lists two parts of speech; only the first has meanings ("is"), each with
		// text and example sentences.
		db.execSQL("INSERT INTO word VALUES (1, 'apple', ?)", new Object[] {
				"[{\"p\":\"n.\",\"is\":[{\"i\":\"苹果\",\"s\":[\"An apple a day.\"]}]},{\"p\":\"v.\"}]" });
		db.close();
	}

	/** WordDetailView's path: EntryWorker on a worker thread, the result posted to the main looper. */
	@Test
	public void entryWorkerDeliversTheTrimmedWordsMeaningsAndSkipsPartsWithoutMeanings() throws Exception {
		createDictionary();
		// The listener runs on another call path, so the result goes through a one-element array
		// that the anonymous class can write to.
		final WordResult[] got = new WordResult[1];
		// The spaces around the word show that the query is trimmed; the 1 and 6L arguments are
		// passed as they stand.
		EntryWorker.getInstance().queryEntry(1, " apple ", 6L, new WorkerBase.ResultListener() {
			@Override
			public void onResult(int code, Object value) {
				got[0] = (WordResult) value;
			}
		});
		// Blocks until the listener has stored a result, so the asserts below never see null.
		Screens.waitFor(() -> got[0] != null);

		assertEquals(1, got[0].id);
		assertEquals("apple", got[0].word);
		// Only one explanation comes back, because the v. part has no meanings and is skipped.
		assertEquals(1, got[0].explanations.size());
		Explanation noun = got[0].explanations.get(0);
		assertEquals("n.", noun.partOfSpeech);
		assertEquals("苹果", noun.meanings.get(0).text);
		assertEquals("An apple a day.", noun.meanings.get(0).examples.get(0));
	}

	@Test
	public void unknownWordGivesEmptyResult() {
		createDictionary();
		// A word not in the table gives a result whose id is 0, not null.
		assertEquals(0, DictionaryDatabase.getInstance().query("pear", 6L).id);
	}

	@Test
	public void missingFileGivesEmptyResultAndVersionZero() {
		// No file is created here, so the singleton opens nothing: it is not writable, reports
		// version 0 and answers with id 0.
		DictionaryDatabase database = DictionaryDatabase.getInstance();
		assertFalse(database.isWritable());
		assertEquals(0, database.getVersion());
		assertEquals(0, database.query("apple", 6L).id);
	}
}
