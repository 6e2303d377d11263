/*
 * Checks SynonymDictionary, the singleton over dict/dictionary_synonym.db in the cache root. The
 * helper writes one word row with three JSON columns (synonyms, antonyms and a same-meaning
 * analysis) and sets user_version. At version 1 these columns are parsed into WordEntry lists; at
 * version 0 the dictionary still reports itself enabled but gives no data. tearDown releases the
 * singleton between tests.
 */
package com.melravan.norrazo.dictionary.synonym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.melravan.norrazo.utils.GlobalConfig;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SynonymDictionaryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		GlobalConfig.setCachePath(tmp.getRoot().getPath() + "/");
	}

	@After
	public void tearDown() {
		SynonymDictionary.getInstance().release();
	}

	private void createDictionary(int version) {
		File dir = new File(tmp.getRoot(), "dict");
		dir.mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "dictionary_synonym.db"), null);
		db.execSQL("CREATE TABLE word (_id INTEGER PRIMARY KEY, word TEXT, synonym TEXT, antonym TEXT, same_analysis TEXT)");
		// The n. sense in the synonym column has no "means" and is expected to be dropped. In the
		// analysis column, "prop" is the heading, and each means entry's "word" and "explain"
		// become an example.
		db.execSQL("INSERT INTO word VALUES (1, 'happy', ?, ?, ?)", new Object[] {
				"[{\"prop\":\"adj.\",\"means\":[{\"mean\":\"高兴的\",\"words\":[\"glad\",\"cheerful\"]}]},{\"prop\":\"n.\"}]",
				"[{\"prop\":\"adj.\",\"means\":[{\"mean\":\"难过的\",\"words\":[\"sad\"]}]}]",
				"[{\"prop\":\"都有高兴的意思\",\"means\":[{\"word\":\"glad\",\"explain\":\"一时的高兴\"}]}]" });
		db.setVersion(version);
		db.close();
	}

	@Test
	public void wordGivesSynonymsAntonymsAndAnalysisAndSkipsSensesWithoutMeans() {
		createDictionary(1);
		SynonymQuery.WordEntry entry = SynonymDictionary.getInstance().queryWord("happy", 30L);

		assertEquals(1, entry.id);
		// Only one synonym sense remains, because the sense without means was skipped.
		assertEquals(1, entry.synonyms.size());
		assertEquals("adj.", entry.synonyms.get(0).partOfSpeech);
		assertEquals("高兴的", entry.synonyms.get(0).means.get(0).text);
		assertEquals(Arrays.asList("glad", "cheerful"), entry.synonyms.get(0).means.get(0).words);
		assertEquals(Arrays.asList("sad"), entry.antonyms.get(0).means.get(0).words);
		SynonymQuery.Analysis analysis = entry.sameAnalysis.get(0);
		assertEquals("都有高兴的意思", analysis.partOfSpeech);
		assertEquals("glad", analysis.examples.get(0).word);
		assertEquals("一时的高兴", analysis.examples.get(0).explanation);
	}

	@Test
	public void userVersionZeroNeedsUpdateAndGivesNoData() {
		createDictionary(0);
		SynonymDictionary dictionary = SynonymDictionary.getInstance();

		// Being enabled does not depend on the version: the dictionary stays enabled at version 0
		// even though its queries come back empty.
		assertTrue(dictionary.isEnabled());
		assertEquals(0, dictionary.queryWord("happy", 30L).id);
		assertNull(dictionary.queryAll(30L));
	}
}
