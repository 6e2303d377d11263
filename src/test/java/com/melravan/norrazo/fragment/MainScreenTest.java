/*
 * Exercises MainActivity through the Screens helpers; StartedApp supplies the context. Each test
 * builds the main activity, taps views by id, and then checks the next activity the shadow
 * recorded, the drawable resource behind a tab icon, dialogs and toasts, or list contents. Tiles
 * that need a book are tested twice: with no book set, where they first start ChooseBookActivity
 * for a result and carry on once a result is delivered, and with a book id preset in SettingStore.
 * The last test polls until the Study lists have been filled from the StandIn server.
 */
package com.melravan.norrazo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.StartedApp;
import com.melravan.norrazo.activity.BookCatalogActivity;
import com.melravan.norrazo.activity.BookWordActivity;
import com.melravan.norrazo.activity.ChooseBookActivity;
import com.melravan.norrazo.activity.DisplayModeAnimationActivity;
import com.melravan.norrazo.activity.DownloadActivity;
import com.melravan.norrazo.activity.MainActivity;
import com.melravan.norrazo.activity.PictureListActivity;
import com.melravan.norrazo.activity.SearchActivity;
import com.melravan.norrazo.activity.SettingActivity;
import com.melravan.norrazo.activity.ThirdPartLoginActivity;
import com.melravan.norrazo.activity.UserInfoActivity;
import com.melravan.norrazo.activity.VedioCatalogActivity;
import com.melravan.norrazo.utils.net.login.UserManager;
import com.melravan.norrazo.view.StudyFragmentHuibenView;
import com.norrazo.provider.SettingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen: its two tabs, the Study tiles, the Mine entries and the Study lists filled from
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends StartedApp {

	/**
	 * Taps a view and consumes the next started intent, so consecutive calls each check one new
	 * launch by class name.
	 */
	private static void assertOpens(Activity activity, int id, Class<?> screen) {
		Screens.tap(activity, id);
		assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens ChooseBookActivity for a result; returns its intent. */
	private static Intent assertChoosesBook(Activity activity, int id, int requestCode) {
		// Taps a tile and consumes the next activity started for a result, checking that it is the
		// book chooser and that its request code is the fragment's.
		Screens.tap(activity, id);
		ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ChooseBookActivity.class.getName(), forResult.intent.getComponent().getClassName());
		// FragmentActivity keeps the fragment's index in the upper bits.
		assertEquals(requestCode, forResult.requestCode & 0xffff);
		return forResult.intent;
	}

	private static int icon(Activity activity, int id) {
		// getCreatedFromResId gives the resource id the drawable was loaded from, so tab icons can
		// be compared with R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tabsSwitchTheirIcons() {
		MainActivity activity = Screens.main();
		// Study starts selected: its icon is the selected one and Mine's is the unselected one.
		assertEquals(R.drawable.main_study, icon(activity, R.id.iv_study));
		assertEquals(R.drawable.main_mine_unselect, icon(activity, R.id.iv_mine));
		Screens.tap(activity, R.id.ll_tab_mine);
		assertEquals(R.drawable.main_study_unselect, icon(activity, R.id.iv_study));
		assertEquals(R.drawable.main_mine, icon(activity, R.id.iv_mine));
		assertTrue(activity.findViewById(R.id.tv_mine).isSelected());
	}

	@Test
	public void studyTilesWithoutBookChooseOneFirst() {
		MainActivity activity = Screens.main();
		// These three tiles open their screens directly, with no book chosen.
		assertOpens(activity, R.id.iv_en_dict, SearchActivity.class);
		assertOpens(activity, R.id.tv_more_huiben, PictureListActivity.class);
		assertOpens(activity, R.id.tv_more_video, VedioCatalogActivity.class);
		// Once a book is chosen, the chooser's result resumes the tile; a book without units has no
		// word list.
		Intent read = assertChoosesBook(activity, R.id.iv_touch_read, StudyFragment.REQUEST_CODE_BOOK_CATALOG);
		// The book id is set before the result is delivered, so the resumed tile sees book 1 and
		// opens BookCatalogActivity.
		SettingStore.setBookId(context, 1);
		shadowOf(activity).receiveResult(read, Activity.RESULT_OK, null);
		assertEquals(BookCatalogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Cleared again so that the word-study tile also asks for a book first.
		SettingStore.setBookId(context, 0);
		Intent words = assertChoosesBook(activity, R.id.iv_word_study, StudyFragment.REQUEST_CODE_WORD_STUDY);
		SettingStore.setBookId(context, 5);
		shadowOf(activity).receiveResult(words, Activity.RESULT_OK, null);
		// The toast does not appear as soon as the result is received, so the test polls for it.
		Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(context.getString(R.string.main_not_word_table_toast_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void studyTilesWithChosenBookOpenItsScreens() {
		// Set before the activity is built, so the tiles find a book already chosen.
		SettingStore.setBookId(context, 1);
		MainActivity activity = Screens.main();
		assertOpens(activity, R.id.iv_touch_read, BookCatalogActivity.class);
		Screens.tap(activity, R.id.iv_word_study);
		// The word-list launch arrives later; peeking does not consume it, so the next line can
		// still read it.
		Screens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(BookWordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mineEntriesOpenTheirScreens() {
		MainActivity activity = Screens.main();
		// With no saved user, the Mine tab shows the default user name and the entry opens the
		// third-party login.
		assertEquals(context.getString(R.string.mine_user_name_default),
				((TextView) activity.findViewById(R.id.mine_user_name)).getText().toString());
		assertOpens(activity, R.id.mine_mine, ThirdPartLoginActivity.class);
		assertOpens(activity, R.id.mine_function_download, DownloadActivity.class);
		assertOpens(activity, R.id.home_mine_setting, SettingActivity.class);
		Screens.tap(activity, R.id.mine_share);
		// Share shows a dialog instead of starting an activity.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.mine_display_mode_togglebutton_id);
		// Expected stored mode after the tap: 1 if the toggle was checked before it, 2 if it was
		// not.
		int mode = toggle.isChecked() ? 1 : 2;
		assertOpens(activity, R.id.mine_display_mode_togglebutton_id, DisplayModeAnimationActivity.class);
		assertEquals(mode, SettingStore.getDisplayMode(context));
	}

	@Test
	public void signedInUserOpensProfile() {
		// A saved user with nickname "Ann" changes both the displayed name and the target of the
		// Mine entry.
		UserManager.getInstance(context).saveUserInfo("7", "Ann", "http://images.example/portrait/7.png", "",
				"token", "13800000000", "");
		MainActivity activity = Screens.main();
		assertEquals("Ann", ((TextView) activity.findViewById(R.id.mine_user_name)).getText().toString());
		assertOpens(activity, R.id.mine_mine, UserInfoActivity.class);
	}

	@Test
	public void studyListsFillFromStandIn() {
		MainActivity activity = Screens.main();
		AdapterView<?> videos = (AdapterView<?>) activity.findViewById(R.id.grid_view);
		AdapterView<?> books = Screens.find(activity.findViewById(R.id.viewpager), StudyFragmentHuibenView.class);
		// Laying out on each pass lets the adapter views create their children; getChildAt below
		// needs them.
		Screens.waitFor(() -> {
			Screens.layout(activity);
			return videos.getCount() > 0 && books.getCount() > 0 && activity.findViewById(R.id.tv_picture_card_english) != null;
		});
		// No book chosen: every video category, the lower grades' picture books, all picture books.
		assertEquals(4, videos.getCount());
		// The third grid cell shows the "Stories" category.
		assertEquals("Stories", Screens.text(videos.getChildAt(2), R.id.tv_name));
		assertEquals(2, books.getCount());
		// The second picture-book page shows "My Family".
		assertEquals("My Family", Screens.text(books.getChildAt(1), R.id.tv_name));
		// The picture-card text is looked up from the window's decor view.
		assertEquals("The Little Cat", Screens.text(activity.getWindow().getDecorView(), R.id.tv_picture_card_english));
	}
}
