/*
 * Opens BookCatalogActivity from the Study tab's tile after storing a book id in SettingStore. The
 * tests check the header, rows and buttons, and how a lesson tap depends on the network,
 * point-word support and the downloaded package. A local broadcast receiver registered in setUp
 * keeps the last SUPPORT_FINISHED intent. Tests wait for it before reading its "is_support_chaci"
 * extra.
 */
package com.melravan.norrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.StartedApp;
import com.melravan.norrazo.book.CatalogQuery;
import com.norrazo.provider.SettingStore;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chosen book's catalogue, opened from the Study tab's point-reading tile. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends StartedApp {

	/**
	 * It has to match the action the catalogue broadcasts, or support would stay null and the
	 * waits below would not end.
	 */
	private static final String SUPPORT_FINISHED = "com.melravan.norrazo.action.broadcast_diandu_chaci_request_finished";

	/**
	 * Null until the broadcast arrives. JUnit makes a new test instance for each test, so each one
	 * starts with null.
	 */
	private Intent support;

	@Before
	public void setUp() throws Exception {
		// Registered on the LocalBroadcastManager of this test's context, which is set by
		// StartedApp.installApp before this runs.
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				support = intent;
			}
		}, new IntentFilter(SUPPORT_FINISHED));
	}

	/** The catalogue of the book, once its rows and press have arrived. */
	private BookCatalogActivity openCatalogue(int bookId) {
		// Stored before the main screen starts, so the tile opens this book.
		SettingStore.setBookId(context, bookId);
		MainActivity main = Screens.main();
		Screens.tap(main, R.id.iv_touch_read);
		BookCatalogActivity catalogue = Screens.next(main, BookCatalogActivity.class);
		// The rows and the press name arrive separately in the background, so both are awaited.
		// The layout then makes the rows available to getChildAt.
		Screens.waitFor(() -> list(catalogue).getAdapter() != null && Screens.text(catalogue, R.id.book_catalog_press_name).length() > 0);
		Screens.layout(catalogue);
		return catalogue;
	}

	private static ListView list(BookCatalogActivity catalogue) {
		return (ListView) catalogue.findViewById(R.id.book_catalog_content);
	}

	/**
	 * Takes the oldest started intent off the shadow's queue, so successive calls check successive
	 * starts in order.
	 */
	private static Intent nextStarted(BookCatalogActivity catalogue, Class<?> type) {
		Intent intent = shadowOf(catalogue).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void showsTheBookItsUnitsAndLessonsAndOpensThem() {
		BookCatalogActivity catalogue = openCatalogue(1);
		Screens.waitFor(() -> support != null);

		assertEquals("英语三年级上册", Screens.text(catalogue, R.id.book_catalog_name));
		assertEquals("人教版", Screens.text(catalogue, R.id.book_catalog_press_name));
		// Units and lessons share one list of 8 rows: row 0 is a unit and row 2 a lesson.
		assertEquals(8, list(catalogue).getCount());
		View unit = list(catalogue).getChildAt(0);
		assertEquals("Unit 1 Hello!", Screens.text(unit, R.id.view_item_book_catalog_name));
		assertEquals("Unit 1", Screens.text(unit, R.id.view_item_book_catalog_simple_name));
		// dark enough to read on the white row
		assertTrue(Color.luminance(((TextView) unit.findViewById(R.id.view_item_book_catalog_simple_name)).getCurrentTextColor()) < 0.3f);
		View lesson = list(catalogue).getChildAt(2);
		assertEquals("Part B 单词", Screens.text(lesson, R.id.view_item_book_catalog_name));
		assertEquals("Page 3", Screens.text(lesson, R.id.view_item_book_catalog_page_name));
		// The point-word lookup covers book 1: remembered, and told to the reading screen.
		assertTrue(support.getBooleanExtra("is_support_chaci", false));
		// The support result is also stored in SettingStore: 1 for book 1 here, 0 for book 4
		// below.
		assertEquals(1, SettingStore.getInt4(context));

		assertTrue(catalogue.findViewById(R.id.book_catalog_download).isShown());
		// The word table and the change-book buttons each start their screen, checked in the order
		// they were tapped.
		Screens.tap(catalogue, R.id.book_catalog_word_table);
		nextStarted(catalogue, BookWordActivity.class);
		Screens.tap(catalogue, R.id.book_catalog_change);
		nextStarted(catalogue, ChooseBookActivity.class);

		// On mobile data without its setting, reading online is asked first.
		Screens.tap(lesson);
		// Confirming the dialog opens lesson id 3 and turns on the mobile voice setting.
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
		Intent read = nextStarted(catalogue, TouchReadActivity.class);
		assertEquals(3, ((CatalogQuery.CatalogItem) read.getSerializableExtra("detail_info")).id);
		assertTrue(read.getBooleanExtra("is_support_chaci", false));
		assertTrue(SettingStore.getMobileVoice(context));
	}

	@Test
	public void lessonOfABookWithoutPointWordsOpensOnlyWithANetwork() {
		// Book 4 has no point words and only 2 rows.
		BookCatalogActivity catalogue = openCatalogue(4);
		Screens.waitFor(() -> support != null);
		assertFalse(support.getBooleanExtra("is_support_chaci", true));
		assertEquals(0, SettingStore.getInt4(context));
		assertEquals(2, list(catalogue).getCount());

		// Offline, the lesson tap shows a toast and starts nothing; with Wi-Fi the same row opens
		// lesson id 10 without a dialog.
		Screens.connect(context, -1);
		Screens.tap(list(catalogue).getChildAt(1));
		assertEquals(context.getString(R.string.main_not_goto_page_dialog_text), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(catalogue).getNextStartedActivity());

		Screens.connect(context, ConnectivityManager.TYPE_WIFI);
		Screens.tap(list(catalogue).getChildAt(1));
		Intent read = nextStarted(catalogue, TouchReadActivity.class);
		assertEquals(10, ((CatalogQuery.CatalogItem) read.getSerializableExtra("detail_info")).id);
		assertFalse(read.getBooleanExtra("is_support_chaci", true));
	}

	@Test
	public void packageDownloadOnMobileDataIsAskedFirstAndThenReadsOffline() {
		BookCatalogActivity catalogue = openCatalogue(1);
		// On mobile data the download asks first, quoting a size of "30". Cancel closes the dialog
		// and leaves the button.
		Screens.tap(catalogue, R.id.book_catalog_download);
		assertEquals(context.getString(R.string.all_book_mobiledata_book_package_download, "30"),
				Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_content));
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(catalogue.findViewById(R.id.book_catalog_download).isShown());

		Screens.tap(catalogue, R.id.book_catalog_download);
		// After confirming, the button hides once the package is saved as dict/book_pep_3a.db
		// under the temporary root.
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
		Screens.waitFor(() -> !catalogue.findViewById(R.id.book_catalog_download).isShown());
		assertTrue(new File(tmp.getRoot(), "dict/book_pep_3a.db").exists());

		// With its package in place a lesson opens without asking.
		Screens.tap(list(catalogue).getChildAt(1));
		// With the package present, the lesson opens at once, with no dialog before the start.
		nextStarted(catalogue, TouchReadActivity.class);
	}
}
