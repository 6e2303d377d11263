/*
 * Checks ChineseWordDatabase against the shipped dictionary_basics.sql asset. The temporary cache
 * directory is created once and kept in a static field, and each test still calls install, which
 * must succeed even when an earlier test has already installed the data. Tests cover English
 * lookup with phonetics, prefix search in both languages, misses, and the path from a Chinese
 * word's groups to their English words.
 */
package com.melravan.norrazo.dict.zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melravan.norrazo.dict.zh.WordBasics.BasicsWordInfo;
import com.melravan.norrazo.dict.zh.WordZhQuery.ChineseWord;
import com.melravan.norrazo.utils.GlobalConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs against the shipped assets/dictionary_basics.sql, installed once into a temp cache. */
@RunWith(RobolectricTestRunner.class)
public class ChineseWordDatabaseTest {

	/**
	 * Static, so test instances created later in the run reuse the directory made by the first
	 * one.
	 */
	private static File cache;

	@Before
	public void setUp() throws Exception {
		if (cache == null) {
			cache = Files.createTempDirectory("zh").toFile();
		}
		GlobalConfig.setCachePath(cache.getPath() + "/");
		// This may run on a cache that an earlier test has already filled, so install must return
		// true on repeat.
		assertTrue(ChineseWordDatabase.install(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Reduces results to their word strings so that whole lists can be compared in order.
	 */
	private static List<String> words(List<? extends WordBase> list) {
		List<String> words = new ArrayList<String>();
		for (WordBase word : list) {
			words.add(word.word);
		}
		return words;
	}

	@Test
	public void englishWordGivesPhoneticsAndMeaningLines() {
		BasicsWordInfo info = ChineseWordDatabase.getInstance().queryWord("book", 90L);

		assertTrue(info.id > 0);
		assertEquals("bʊk", info.ukPhonetic);
		// The meaning lines take the form part-of-speech, tab, meaning, with lines joined by a
		// newline.
		assertEquals("n.\t书\nv.\t预订", info.ext);
	}

	@Test
	public void missesGiveEmptyResultsWithIdZero() {
		// Misses in both directions give results with id 0, not null.
		assertEquals(0, ChineseWordDatabase.getInstance().queryWord("zebra", 90L).id);
		assertEquals(0, ChineseWordDatabase.getInstance().queryWordInfo("斑马", 10L).id);
	}

	@Test
	public void englishPrefixSearchIsCaseSensitive() {
		ChineseWordDatabase database = ChineseWordDatabase.getInstance();

		// The lowercase prefix matches six words in alphabetical order, while "C" matches only
		// China, so the matching is case-sensitive.
		assertEquals(Arrays.asList("banana", "big", "bird", "blue", "board", "book"), words(database.queryEnglishWords("b", 66L)));
		assertEquals(Arrays.asList("China"), words(database.queryEnglishWords("C", 66L)));
	}

	@Test
	public void chinesePrefixSearch() {
		assertEquals(Arrays.asList("书", "书包"), words(ChineseWordDatabase.getInstance().queryChineseWords("书", 2L)));
	}

	/** WordChineseDetailView's path: the Chinese word's groups, then each group's English words. */
	@Test
	public void chineseWordGroupsLeadToTheirEnglishWordsInOrder() {
		ChineseWord word = ChineseWordDatabase.getInstance().queryWordInfo("快乐", 10L);
		WordZhQuery.WordGroup group = word.senses.get(0);
		assertEquals("adj.", group.title);

		// The group's words are copied into a mutable list so that a word absent from the data can
		// be added.
		List<String> english = new ArrayList<String>(group.words);
		english.add("unknown");
		List<BasicsWordInfo> infos = ChineseWordDatabase.getInstance().queryWords(english, 66L);

		// Only the words that are found come back, in the order they were asked for; the unknown
		// word is left out.
		assertEquals(Arrays.asList("happy", "glad"), words(infos));
		assertEquals("adj.\t高兴的", infos.get(1).ext);
	}
}
