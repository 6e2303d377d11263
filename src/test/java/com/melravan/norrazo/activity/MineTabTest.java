/*
 * Robolectric tests of what the Mine tab leads to: the share dialog's platform rows, the
 * display-mode toggle, the settings screen with its about page and agreement, and the prompt
 * WorkService starts on create. Each test begins from Screens.main and taps the Mine tab, and the
 * settings tests go on into SettingActivity through the settings button. Share intents are checked
 * directly when a package answering ACTION_SEND for text/plain is registered, and otherwise as the
 * EXTRA_INTENT inside an ACTION_CHOOSER. The static intercept helper calls the web view client's
 * request filter, and EventPageTest uses it as well.
 */
package com.melravan.norrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.StartedApp;
import com.melravan.norrazo.service.WorkService;
import com.norrazo.provider.SettingStore;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Mine tab's extras, reached from the main screen: share, display mode, settings with about
 * and the user agreement; and the daily prompt WorkService opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends StartedApp {

	/**
	 * The link that every platform's share text ends with.
	 */
	private static final String SHARE_LINK = "http://cdn.example/share/index.html";

	private static MainActivity mineTab() {
		MainActivity main = Screens.main();
		Screens.tap(main, R.id.ll_tab_mine);
		return main;
	}

	@Test
	public void shareHandsEachPlatformItsText() throws Exception {
		// WeChat is installed, the other platforms' apps are not: they go through the chooser.
		ComponentName weixin = new ComponentName("com.tencent.mm", "com.tencent.mm.ShareActivity");
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("text/plain");
		// The activity is registered and then given an ACTION_SEND text/plain filter, so the
		// package manager resolves that package for plain-text shares.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(weixin);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(weixin, send);
		MainActivity main = mineTab();
		String app = context.getString(R.string.app_internal_name);
		String friends = context.getString(R.string.share_content_friends);
		String other = context.getString(R.string.share_content_other);

		// The two rows for the registered package address it with setPackage, and each sends its
		// own subject and text.
		Intent circle = share(main, R.id.relative_weixin_circle);
		assertEquals("com.tencent.mm", circle.getPackage());
		assertSent(circle, friends, other + "\n" + SHARE_LINK);
		Intent chat = share(main, R.id.relative_weixin);
		assertEquals("com.tencent.mm", chat.getPackage());
		assertSent(chat, app, friends + "\n" + SHARE_LINK);
		// This row sends no subject and joins the text and the link without a newline.
		assertSent(chosen(share(main, R.id.relative_sina_weibo)), null, other + SHARE_LINK);
		assertSent(chosen(share(main, R.id.relative_qzone)), app, other + "\n" + SHARE_LINK);
		assertSent(chosen(share(main, R.id.relative_qq)), app, friends + "\n" + SHARE_LINK);

		// the share code opens its own dialog and shares nothing
		Screens.tap(main, R.id.mine_share);
		// The code row keeps the dialog open and shows the share-code image in it.
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.relative_code));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(R.drawable.share_code_image, shadowOf(Screens.find(ShadowDialog.getLatestDialog()
				.findViewById(R.id.dialog_share_root), ImageView.class).getDrawable()).getCreatedFromResId());
		// The code row must not have started any activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private static Intent share(MainActivity main, int platform) {
		// The dialog is opened again for every platform, and a platform tap must close it before
		// the intent it started is read.
		Screens.tap(main, R.id.mine_share);
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(platform));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return shadowOf(main).getNextStartedActivity();
	}

	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static void assertSent(Intent intent, String subject, String text) {
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals(subject, intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void displayModeIsStoredAndTheMainScreenFollowsIt() {
		MainActivity main = mineTab();
		ToggleButton toggle = (ToggleButton) main.findViewById(R.id.mine_display_mode_togglebutton_id);
		// Unchecked shows the mine portrait; checking stores mode 2 with the other portrait, and
		// unchecking stores 1 again.
		assertFalse(toggle.isChecked());
		assertEquals(R.drawable.portrait_mine, portrait(main));

		Screens.tap(toggle);
		assertEquals(2, SettingStore.getDisplayMode(context));
		assertEquals(R.drawable.portrait_gril, portrait(main));
		// the mode's picture fades in for 2 s and out for 0.5 s, then the screen closes
		DisplayModeAnimationActivity animation = Screens.next(main, DisplayModeAnimationActivity.class);
		// 2500 ms of looper time covers the 2 s fade in and the 0.5 s fade out, after which the
		// animation screen has finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(animation.isFinishing());

		Screens.tap(toggle);
		assertEquals(1, SettingStore.getDisplayMode(context));
		assertEquals(R.drawable.portrait_mine, portrait(main));
		// Switching back opens the animation screen again.
		Screens.next(main, DisplayModeAnimationActivity.class);
	}

	private static int portrait(MainActivity main) {
		// getCreatedFromResId gives the drawable resource the image was loaded from.
		return shadowOf(((ImageView) main.findViewById(R.id.mine_user_head_portarit)).getDrawable())
				.getCreatedFromResId();
	}

	private static SettingActivity settings() {
		MainActivity main = mineTab();
		Screens.tap(main, R.id.home_mine_setting);
		return Screens.next(main, SettingActivity.class);
	}

	@Test
	public void settingsStoreMobilePlayClearTheCacheAndChangeTheBook() throws Exception {
		// A 2048-byte file in the cache directory makes the cache size read 2.0 KB; it is written
		// before the settings screen opens.
		File cached = new File(context.getCacheDir(), "volley_dynamic/splash");
		cached.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[2048]);
		out.close();
		SettingActivity setting = settings();

		assertFalse(SettingStore.getMobileVoice(context));
		// Mobile voice starts off, and one tap stores it as on.
		Screens.tap(setting, R.id.setting_mobile_voice_togglebutton_id);
		assertTrue(SettingStore.getMobileVoice(context));

		assertEquals("2.0 KB", Screens.text(setting.getWindow().getDecorView(), R.id.setting_clean_cache_detail_text));
		Screens.tap(setting, R.id.setting_clean_cache_button_id);
		// The clean button asks first; only OK deletes the file, resets the size to 0.0 B and
		// shows the success toast.
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
		assertFalse(cached.exists());
		assertEquals("0.0 B", Screens.text(setting.getWindow().getDecorView(), R.id.setting_clean_cache_detail_text));
		assertEquals(context.getString(R.string.clear_cache_succ), ShadowToast.getTextOfLatestToast());

		Screens.tap(setting, R.id.setting_book_button_id);
		Intent book = shadowOf(setting).getNextStartedActivity();
		assertEquals(ChooseBookActivity.class.getName(), book.getComponent().getClassName());
		// The book button opens the chooser marked with FROM_SETTING in EXTRA_FROM.
		assertEquals(ChooseBookActivity.FROM_SETTING, book.getIntExtra(ChooseBookActivity.EXTRA_FROM, 0));
	}

	@Test
	public void aboutShowsTheVersionAndChecksForUpdatesOnlyOnline() {
		SettingActivity setting = settings();
		Screens.tap(setting, R.id.setting_about_button_id);
		AboutActivity about = Screens.next(setting, AboutActivity.class);
		assertEquals("v1.0", Screens.text(about.getWindow().getDecorView(), R.id.version_tv_id));

		// the upgrade check finds no newer version: nothing is shown
		Screens.tap(about, R.id.button_check_update);
		assertNull(ShadowToast.getLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// With -1 passed to Screens.connect, the same button answers with the no-network toast and
		// does not check.
		Screens.connect(context, -1);
		Screens.tap(about, R.id.button_check_update);
		assertEquals(context.getString(R.string.about_without_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userAgreementLoadsTheProtocolPageAndOnlyAllowedHosts() {
		SettingActivity setting = settings();
		View about = setting.findViewById(R.id.setting_about_button_id);
		ViewGroup rows = (ViewGroup) about.getParent();
		// The agreement row is found as the next sibling of the about row in the same parent.
		TextView agreement = (TextView) rows.getChildAt(rows.indexOfChild(about) + 1);
		assertEquals(context.getString(R.string.user_protocol), agreement.getText().toString());
		Screens.tap(agreement);
		UserProtocolActivity protocol = Screens.next(setting, UserProtocolActivity.class);

		WebView web = (WebView) protocol.findViewById(R.id.web_content);
		assertEquals("https://protocol.example/pages/lisence-mobile.html", shadowOf(web).getLastLoadedUrl());
		// Requests to the protocol host and to the image host are let through with null.
		assertNull(intercept(web, "http://protocol.example/pages/style.css"));
		assertNull(intercept(web, "http://images.example/covers/logo.png"));
		// a host outside the list gets an empty answer instead of its content
		WebResourceResponse blocked = intercept(web, "http://tracker.test/pixel.gif");
		assertNull(blocked.getData());
		Screens.tap(protocol, R.id.button_back);
		assertTrue(protocol.isFinishing());
	}

	@Test
	public void dailyPromptOpensAndClosesAtOnce() {
		Robolectric.buildService(WorkService.class).create();
		// Creating WorkService starts SystemSettingActivity at once; FLAG_ACTIVITY_NEW_TASK is
		// needed because a service is not an activity context.
		Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SystemSettingActivity.class.getName(), prompt.getComponent().getClassName());
		assertTrue((prompt.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Built from that intent, the prompt finishes itself during setup.
		SystemSettingActivity activity = Robolectric.buildActivity(SystemSettingActivity.class, prompt).setup().get();
		assertTrue(activity.isFinishing());
	}

	static WebResourceResponse intercept(WebView web, String url) {
		// Uses the String overload of shouldInterceptRequest; a null return means the web view
		// fetches the URL itself.
		return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, url);
	}
}
