/*
 * Checks SentenceDictionary, the singleton over dict/dictionary_sentence.db under the cache root.
 * The helper writes a single word row whose sentence column holds a JSON array and sets the file's
 * user_version. At version 1 the row is read back, while version 0 counts as needing an update and
 * gives no data. tearDown releases the singleton so that each test opens its own file.
 */
package com.melravan.norrazo.dictionary.sentence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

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
public class SentenceDictionaryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		GlobalConfig.setCachePath(tmp.getRoot().getPath() + "/");
	}

	@After
	public void tearDown() {
		SentenceDictionary.getInstance().release();
	}

	private void createDictionary(int version) {
		File dir = new File(tmp.getRoot(), "dict");
		dir.mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "dictionary_sentence.db"), null);
		db.execSQL("CREATE TABLE word (_id INTEGER PRIMARY KEY, word TEXT, sentence TEXT)");
		// In each JSON object, "c" becomes the sentence text and "e" becomes its translation.
		db.execSQL("INSERT INTO word VALUES (1, 'apple', ?)", new Object[] {
				"[{\"c\":\"我喜欢苹果。\",\"e\":\"I like apples.\"}]" });
		// This sets SQLite's user_version, which the dictionary checks before it serves any data.
		db.setVersion(version);
		db.close();
	}

	@Test
	public void sentenceTextIsChineseAndTranslationEnglish() {
		createDictionary(1);
		SentenceQuery.SentenceResult result = SentenceDictionary.getInstance().queryWord("apple", 6L);

		assertEquals(1, result.id);
		assertEquals("apple", result.word);
		assertEquals("我喜欢苹果。", result.sentences.get(0).text);
		assertEquals("I like apples.", result.sentences.get(0).translation);
	}

	@Test
	public void userVersionZeroNeedsUpdateAndGivesNoData() {
		createDictionary(0);
		SentenceDictionary dictionary = SentenceDictionary.getInstance();

		assertEquals(0, dictionary.queryWord("apple", 6L).id);
		// At version 0, queryAll gives null, while a word query still gives a result with id 0.
		assertNull(dictionary.queryAll(6L));
	}
}
