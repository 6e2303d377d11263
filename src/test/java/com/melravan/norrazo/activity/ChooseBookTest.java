/*
 * Robolectric tests of the textbook chooser opened from the Study tab, walking the grade, press
 * and book lists by tapping their rows. The helpers openChooser, tapRow and rowText lay the
 * activity out before they read ListView children, because getChildAt sees only rows that have
 * been laid out. The tests check the choice stored in SettingStore and the catalog that follows
 * it, a press list shortened by the application's channel meta-data, and the grade callback's
 * dialogs for codes 101 and 102.
 */
package com.melravan.norrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.StartedApp;
import com.norrazo.provider.SettingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Choosing a textbook from the Study tab: grade, press, book. */
@RunWith(RobolectricTestRunner.class)
public class ChooseBookTest extends StartedApp {

	/** The chooser the Study tab's point-reading tile opens while no book is chosen. */
	static ChooseBookActivity openChooser(MainActivity main) {
		Screens.tap(main, R.id.iv_touch_read);
		// Screens.next takes the chooser that main has just started.
		return Screens.next(main, ChooseBookActivity.class);
	}

	/** Taps the list's row at index (header rows count), then waits until next shows. */
	static void tapRow(Activity activity, int listId, int index, int next) {
		Screens.layout(activity);
		Screens.tap(((ListView) activity.findViewById(listId)).getChildAt(index));
		// The next step's view being shown marks the end of the transition, for example the press
		// list after a grade row.
		Screens.waitFor(() -> activity.findViewById(next).isShown());
	}

	static String rowText(Activity activity, int listId, int index, int textId) {
		Screens.layout(activity);
		return Screens.text(((ListView) activity.findViewById(listId)).getChildAt(index), textId);
	}

	@Test
	public void gradePressAndBookAreChosenAndTheCatalogueShowsTheBook() {
		MainActivity main = Screens.main();
		ChooseBookActivity chooser = openChooser(main);
		assertEquals(context.getString(R.string.choose_grade), Screens.text(chooser, R.id.choose_book_title));

		// Row 2 of the grade list is the one whose choice titles the screen grade_3.
		tapRow(chooser, R.id.choose_grade_lv, 2, R.id.choose_press_lv);
		// Grade 3 has books of two presses, between the prompt header and the "not listed" footer.
		assertEquals(context.getString(R.string.grade_3), Screens.text(chooser, R.id.choose_book_title));
		assertEquals(4, ((ListView) chooser.findViewById(R.id.choose_press_lv)).getCount());
		assertEquals("人教版", rowText(chooser, R.id.choose_press_lv, 1, R.id.choose_book_item_line));
		assertEquals("外研版", rowText(chooser, R.id.choose_press_lv, 2, R.id.choose_book_item_line));

		// Press row 1 opens that press's books, and the title becomes the press name.
		tapRow(chooser, R.id.choose_press_lv, 1, R.id.choose_book_list);
		assertEquals("人教版", Screens.text(chooser, R.id.choose_book_title));
		// The book list has no header, so its row 0 is the first book.
		assertEquals("人民教育出版社", rowText(chooser, R.id.choose_book_list, 0, R.id.choose_book_press_name));
		assertEquals("英语三年级下册", rowText(chooser, R.id.choose_book_list, 0, R.id.bookname2));

		// Its package is not downloaded: the dialog offers the download or reading online.
		Screens.tap(((ListView) chooser.findViewById(R.id.choose_book_list)).getChildAt(0).findViewById(R.id.book_cover1));
		// The dialog's not_use_outline choice stores book id 1 and its resource name in
		// SettingStore and finishes the chooser.
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.choose_book_not_use_outline));
		assertEquals(1, SettingStore.getBookId(context));
		assertEquals("book_pep_3a", SettingStore.getText6(context));
		assertTrue(chooser.isFinishing());

		// The chooser's answer reaches main as RESULT_CANCELED for the request main started, and
		// main still opens the catalog for the stored book.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		BookCatalogActivity catalog = Screens.next(main, BookCatalogActivity.class);
		// The catalog's texts are compared only once its press name has been filled in.
		Screens.waitFor(() -> Screens.text(catalog, R.id.book_catalog_press_name).length() > 0);
		assertEquals("英语三年级上册", Screens.text(catalog, R.id.book_catalog_name));
		assertEquals("人教版", Screens.text(catalog, R.id.book_catalog_press_name));
	}

	@Test
	public void pressesShieldedForTheChannelAreLeftOut() {
		Bundle meta = new Bundle();
		// The channel entry is put into the application's meta-data before the chooser opens, so
		// the chooser reads this value.
		meta.putString("UMENG_CHANNEL", "xiaomiSF");
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = meta;
		ChooseBookActivity chooser = openChooser(Screens.main());
		tapRow(chooser, R.id.choose_grade_lv, 2, R.id.choose_press_lv);
		ListView presses = (ListView) chooser.findViewById(R.id.choose_press_lv);
		// Only one press remains between the header and the footer row.
		assertEquals(3, presses.getCount());
		assertEquals("人教版", rowText(chooser, R.id.choose_press_lv, 1, R.id.choose_book_item_line));

		// "Press not listed?" offers to show the shielded presses too.
		Screens.tap(((ViewGroup) presses.getChildAt(2)).getChildAt(1));
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.choose_book_use_outline));
		// Confirming shows the press-list toast and brings back the press the channel left out,
		// which makes four rows.
		assertEquals(context.getString(R.string.press_list_already_update), ShadowToast.getTextOfLatestToast());
		assertEquals(4, presses.getCount());
		assertEquals("外研版", rowText(chooser, R.id.choose_press_lv, 2, R.id.choose_book_item_line));
	}

	@Test
	public void siblingAppGradesOfferTheirDownloadAndACancelLetsTheGradesWorkAgain() {
		ChooseBookActivity chooser = openChooser(Screens.main());
		// No row of the grade list carries 101 or 102: the grade callback is called as a row would.
		ChooseGradeSelectionListener grades = new ChooseGradeSelectionListener(chooser);
		grades.onGradeSelected(101);
		// OK on the dialog for code 101 starts an ACTION_VIEW intent to the download dispatch
		// address.
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
		Intent download = shadowOf(chooser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().startsWith("https://upgrade-one.example/client/dispatch.do?"));

		grades.onGradeSelected(102);
		// Cancelling the dialog for code 102 must clear isLoading; grade row 3 then still opens
		// the grade_4 presses.
		ShadowDialog.getLatestDialog().cancel();
		Screens.idle();
		assertFalse(chooser.isLoading);
		tapRow(chooser, R.id.choose_grade_lv, 3, R.id.choose_press_lv);
		assertEquals(context.getString(R.string.grade_4), Screens.text(chooser, R.id.choose_book_title));
	}
}
