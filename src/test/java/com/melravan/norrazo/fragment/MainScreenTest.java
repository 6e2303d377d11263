package com.melravan.norrazo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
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
import com.melravan.norrazo.book.BookDownloadItem;
import com.melravan.norrazo.book.BookPackageUtils;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.net.ImageLoader;
import com.melravan.norrazo.utils.net.login.UserManager;
import com.melravan.norrazo.view.StudyFragmentHuibenView;
import standin.StandIn;
import com.norrazo.provider.DictProvider;
import com.norrazo.provider.SettingStore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen: its two tabs, the Study tiles, the Mine entries and the Study lists filled from
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Context context;

	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	@Before
	public void setUp() throws Exception {
		// These statics outlive the application of an earlier test.
		Screens.setStatic(DictProvider.class, "database");
		Screens.setStatic(SettingStore.class, "cachedSettings");
		// Its views of an earlier test still wait for the portrait, and without an sd card a
		// second wait for the same URL fails.
		Screens.setStatic(ImageLoader.class, "sInstance");
		signOut();
		Robolectric.setupContentProvider(DictProvider.class, DictProvider.AUTHORITY);
		context = RuntimeEnvironment.getApplication();
		// the card the splash requires: the portrait loader keeps its files there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GlobalConfig.setCachePath(folder.getRoot().getPath() + "/");
		BookDownloadItem.getInstance(BookPackageUtils.INNER_DB_NAME).close();
	}

	@After
	public void signOut() throws Exception {
		Screens.setStatic(UserManager.class, "instance");
		GlobalConfig.setLoginUserInfo(null);
	}

	private static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertOpens(Activity activity, int id, Class<?> screen) {
		click(activity, id);
		assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens ChooseBookActivity for a result; returns its intent. */
	private static Intent assertChoosesBook(Activity activity, int id, int requestCode) {
		click(activity, id);
		ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ChooseBookActivity.class.getName(), forResult.intent.getComponent().getClassName());
		// FragmentActivity keeps the fragment's index in the upper bits.
		assertEquals(requestCode, forResult.requestCode & 0xffff);
		return forResult.intent;
	}

	private static int icon(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tabsSwitchTheirIcons() {
		MainActivity activity = start();
		assertEquals(R.drawable.main_study, icon(activity, R.id.iv_study));
		assertEquals(R.drawable.main_mine_unselect, icon(activity, R.id.iv_mine));
		click(activity, R.id.ll_tab_mine);
		assertEquals(R.drawable.main_study_unselect, icon(activity, R.id.iv_study));
		assertEquals(R.drawable.main_mine, icon(activity, R.id.iv_mine));
		assertTrue(activity.findViewById(R.id.tv_mine).isSelected());
	}

	@Test
	public void studyTilesWithoutBookChooseOneFirst() {
		MainActivity activity = start();
		assertOpens(activity, R.id.iv_en_dict, SearchActivity.class);
		assertOpens(activity, R.id.tv_more_huiben, PictureListActivity.class);
		assertOpens(activity, R.id.tv_more_video, VedioCatalogActivity.class);
		// Once a book is chosen, the chooser's result resumes the tile; no catalogue, no word list.
		Intent read = assertChoosesBook(activity, R.id.iv_touch_read, StudyFragment.REQUEST_CODE_BOOK_CATALOG);
		SettingStore.setBookId(context, 1);
		shadowOf(activity).receiveResult(read, Activity.RESULT_OK, null);
		assertEquals(BookCatalogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		SettingStore.setBookId(context, 0);
		Intent words = assertChoosesBook(activity, R.id.iv_word_study, StudyFragment.REQUEST_CODE_WORD_STUDY);
		SettingStore.setBookId(context, 1);
		shadowOf(activity).receiveResult(words, Activity.RESULT_OK, null);
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			sleepAndIdle();
		}
		assertEquals(context.getString(R.string.main_not_word_table_toast_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void studyTilesWithChosenBookOpenItsScreens() {
		assertTrue(BookPackageUtils.installCatalog(context));
		SettingStore.setBookId(context, 1);
		MainActivity activity = start();
		assertOpens(activity, R.id.iv_touch_read, BookCatalogActivity.class);
		click(activity, R.id.iv_word_study);
		Intent started = null;
		for (int i = 0; i < 100 && started == null; i++) {
			sleepAndIdle();
			started = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(BookWordActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void mineEntriesOpenTheirScreens() {
		MainActivity activity = start();
		assertEquals(context.getString(R.string.mine_user_name_default),
				((TextView) activity.findViewById(R.id.mine_user_name)).getText().toString());
		assertOpens(activity, R.id.mine_mine, ThirdPartLoginActivity.class);
		assertOpens(activity, R.id.mine_function_download, DownloadActivity.class);
		assertOpens(activity, R.id.home_mine_setting, SettingActivity.class);
		click(activity, R.id.mine_share);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.mine_display_mode_togglebutton_id);
		int mode = toggle.isChecked() ? 1 : 2;
		assertOpens(activity, R.id.mine_display_mode_togglebutton_id, DisplayModeAnimationActivity.class);
		assertEquals(mode, SettingStore.getDisplayMode(context));
	}

	@Test
	public void signedInUserOpensProfile() {
		UserManager.getInstance(context).saveUserInfo("7", "Ann", "http://images.example/portrait/7.png", "",
				"token", "13800000000", "");
		MainActivity activity = start();
		assertEquals("Ann", ((TextView) activity.findViewById(R.id.mine_user_name)).getText().toString());
		assertOpens(activity, R.id.mine_mine, UserInfoActivity.class);
	}

	@Test
	public void studyListsFillFromStandIn() {
		MainActivity activity = start();
		AdapterView<?> videos = (AdapterView<?>) activity.findViewById(R.id.grid_view);
		AdapterView<?> books = Screens.find(activity.findViewById(R.id.viewpager), StudyFragmentHuibenView.class);
		TextView firstCard = null;
		for (int i = 0; i < 200 && (videos.getCount() == 0 || books.getCount() == 0 || firstCard == null); i++) {
			sleepAndIdle();
			View root = activity.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			firstCard = (TextView) activity.findViewById(R.id.tv_picture_card_english);
		}
		// No book chosen: every video category, the lower grades' picture books, all picture books.
		assertEquals(4, videos.getCount());
		assertEquals("Stories", text(videos.getChildAt(2), R.id.tv_name));
		assertEquals(2, books.getCount());
		assertEquals("My Family", text(books.getChildAt(1), R.id.tv_name));
		assertEquals("The Little Cat", firstCard.getText().toString());
	}

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	private static void sleepAndIdle() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
