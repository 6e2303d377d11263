/*
 * Resets the static database helper in DictProvider and the cached settings in SettingStore,
 * registers the provider, and then checks three users of it: settings written and read back,
 * search history capped at fifteen entries, and a media item looked up by its download URL.
 */
package com.norrazo.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melravan.norrazo.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Dict.db through DictProvider, as SettingStore, SearchHistoryDb and DownloadMediaDao use it.
 */
@RunWith(RobolectricTestRunner.class)
public class DictProviderTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		// DictProvider keeps its database helper, and SettingStore the settings row, in static
		// fields that outlive the application of an earlier test.
		Screens.setStatic(DictProvider.class, "database");
		Screens.setStatic(SettingStore.class, "cachedSettings");
		Robolectric.setupContentProvider(DictProvider.class, DictProvider.AUTHORITY);
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void settingsRoundTrip() throws Exception {
		// A fresh database starts with book id 0.
		assertEquals(0, SettingStore.getBookId(context));
		assertTrue(SettingStore.setBookId(context, 7));
		assertTrue(SettingStore.setText6(context, "book_pep_3a"));
		assertTrue(SettingStore.setText7(context, 1500, 3, 1.2f));
		assertTrue(SettingStore.setMobileVoice(context, true));
		// Resetting the cached row makes getSettings read from the database, so the checks below
		// test what was stored.
		Screens.setStatic(SettingStore.class, "cachedSettings");
		SettingStore.SettingRecord record = SettingStore.getSettings(context);
		assertEquals(7, record.bookId);
		assertEquals("book_pep_3a", record.text6);
		assertEquals(1500, record.text7First);
		assertEquals(3, record.text7Second);
		// The float is compared within a tolerance of 0.001.
		assertEquals(1.2f, record.text7Scale, 0.001f);
		assertTrue(record.mobileVoice);
	}

	@Test
	public void searchHistoryKeepsFifteen() {
		// Twenty saves, each reported as successful, of which only fifteen remain afterwards.
		for (int i = 0; i < 20; i++) {
			assertTrue(SearchHistoryDb.saveHistory(context, "word" + i, "", SearchHistoryDb.TYPE_DICT));
		}
		assertEquals(15, SearchHistoryDb.loadHistory(context).size());
	}

	@Test
	public void mediaItemByUrlReadsCoverAndMissesEmpty() {
		DownloadMediaDao.DownloadMediaItem item = new DownloadMediaDao.DownloadMediaItem();
		item.downloadUrl = "http://video.example/1.mp4";
		item.text4 = "http://images.example/1.jpg";
		assertTrue(DownloadMediaDao.insertItem(context, item));
		assertEquals(item.text4, DownloadMediaDao.getItemByUrl(context, item.downloadUrl).text4);
		// An unknown URL returns an item whose downloadUrl is null, not a null item.
		assertNull(DownloadMediaDao.getItemByUrl(context, "http://video.example/2.mp4").downloadUrl);
	}
}
