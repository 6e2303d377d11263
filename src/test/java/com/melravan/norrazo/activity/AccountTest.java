/*
 * Drives the account screens of MainActivity by tapping through Robolectric against the servers
 * that StartedApp starts. Each test checks the toasts, SettingStore, the signed-in user from
 * GlobalConfig and the Mine tab's labels. Most tests start at Screens.main() and reach sign-in
 * through openMine. signInWithWeChat is the shared precondition of the profile tests, because
 * openMine opens the profile only once a user is signed in. Results of the camera, album and crop
 * screens are passed back by hand with receiveResult. Background work is awaited with
 * Screens.waitFor and never assumed done.
 */
package com.melravan.norrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.StartedApp;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.net.login.AsyncProtraitAgent;
import com.melravan.norrazo.utils.net.login.ThirdPartyLoginRet;
import com.melravan.norrazo.view.WheelView;
import com.melravan.norrazo.wxapi.WXEntryActivity;
import com.norrazo.provider.SettingStore;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screens from the Mine tab: third-party and phone sign-in, the phone check with its
 * password, the profile and sign-out, against the stand-in's accounts (data/accounts.json).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountTest extends StartedApp {

	/** The QQ user of the data's locked account. */
	private static final String LOCKED_QQ_USER = "5E3A9C0D7B2F4E61A8D9C3B0F1E2D4A7";

	@Before
	public void setUp() throws Exception {
		// It keeps the context of an earlier test's application.
		Screens.setStatic(AsyncProtraitAgent.class, "instance");
	}

	/** The Mine tab's entry, and the screen it opens. */
	private static <T extends Activity> T openMine(MainActivity main, Class<T> type) {
		// The screen the entry opens depends on the sign-in state: ThirdPartLoginActivity when
		// signed out, UserInfoActivity when signed in, as the tests show. The type argument only
		// states which one the caller expects.
		Screens.tap(main, R.id.ll_tab_mine);
		Screens.tap(main, R.id.mine_mine);
		return Screens.next(main, type);
	}

	/**
	 * Waiting for the login page to finish is not enough on its own: the idle lets the Mine tab
	 * take in the new user, so callers can read the name label at once.
	 */
	private static MainActivity signInWithWeChat() {
		MainActivity main = Screens.main();
		ThirdPartLoginActivity login = openMine(main, ThirdPartLoginActivity.class);
		Screens.tap(login, R.id.btn_weixin_login);
		Screens.next(login, WXEntryActivity.class);
		Screens.waitFor(login::isFinishing);
		Screens.idle();
		return main;
	}

	private static KKDictLoginActivity openPhoneSignIn(MainActivity main) {
		ThirdPartLoginActivity login = openMine(main, ThirdPartLoginActivity.class);
		Screens.tap(login, R.id.btn_kkdict_login);
		return Screens.next(login, KKDictLoginActivity.class);
	}

	/**
	 * Sets the text directly, without key events, so any checks run only when the screen reads the
	 * field on a tap.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Only the latest toast is compared, so a later toast hides an earlier match and the wait then
	 * runs on until Screens.waitFor gives up.
	 */
	private static void waitForToast(String text) {
		Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Does not wait. Toasts for bad input appear at once, while the server's answer has to be
	 * awaited by the caller.
	 */
	private static void signIn(KKDictLoginActivity page, String phone, String password) {
		type(page, R.id.et_phone_number, phone);
		type(page, R.id.et_password, password);
		Screens.tap(page, R.id.btn_login);
	}

	/**
	 * Null once the user has signed out, as the logout test checks.
	 */
	private static ThirdPartyLoginRet.LoginUserInfo user() {
		return GlobalConfig.getLoginUserInfo();
	}

	@Test
	public void weChatSignInShowsTheUserOnTheMineTab() {
		MainActivity main = signInWithWeChat();
		assertTrue(FileUtils3.isLogin());
		assertEquals("weixin", SettingStore.getLoginType(context));
		assertEquals("Little Reader", Screens.text(main, R.id.mine_user_name));
		ImageView portrait = (ImageView) main.findViewById(R.id.mine_user_head_portarit);
		// A portrait counts as loaded when its drawable comes from neither default resource, that
		// is, when an image from the server has replaced the placeholder.
		Screens.waitFor(() -> shadowOf(portrait.getDrawable()).getCreatedFromResId() != R.drawable.portrait_mine
				&& shadowOf(portrait.getDrawable()).getCreatedFromResId() != R.drawable.portrait_gril);
	}

	@Test
	public void weiboSignInSavesTheUser() {
		MainActivity main = Screens.main();
		ThirdPartLoginActivity login = openMine(main, ThirdPartLoginActivity.class);
		Screens.tap(login, R.id.btn_weibo_login);
		Screens.waitFor(login::isFinishing);
		assertEquals("sina", SettingStore.getLoginType(context));
		// Weibo sign-in finishes without an extra screen, and the saved user carries a
		// 32-character token id.
		assertEquals(32, user().getTokenId().length());
	}

	@Test
	public void refusedSignInShowsItsMessageAndBackStillCloses() {
		// The openid is written before the main screen starts, so the QQ sign-in asks with the
		// locked account and the server answers with the refusal text awaited below.
		context.getSharedPreferences("qq_login", Context.MODE_PRIVATE).edit().putString("openid", LOCKED_QQ_USER).commit();
		MainActivity main = Screens.main();
		ThirdPartLoginActivity login = openMine(main, ThirdPartLoginActivity.class);
		Screens.tap(login, R.id.btn_qq_login);
		waitForToast("This account is locked. Please write to us.");
		assertFalse(login.isFinishing());
		assertFalse(FileUtils3.isLogin());
		// The refusal frees the sign-in buttons: a second tap asks again. Back still works.
		int toasts = ShadowToast.shownToastCount();
		// The toast count must rise after this tap. That proves the refusal freed the button and a
		// new request was made, since the same text would leave the latest toast unchanged.
		Screens.tap(login, R.id.btn_qq_login);
		Screens.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		Screens.tap(login, R.id.choose_book_button_back);
		assertTrue(login.isFinishing());
		assertEquals(context.getString(R.string.mine_user_name_default), Screens.text(main, R.id.mine_user_name));
	}

	@Test
	public void signInWithoutANetworkCanBeTriedAgainOnceConnected() {
		ThirdPartLoginActivity login = openMine(Screens.main(), ThirdPartLoginActivity.class);
		// Type -1 is the no-network case. The tap is refused at once with a toast and nothing is
		// started.
		Screens.connect(context, -1);
		Screens.tap(login, R.id.btn_qq_login);
		assertEquals(context.getString(R.string.network_not_connect), ShadowToast.getTextOfLatestToast());
		// Once Wi-Fi is back, the same button works without reopening the page.
		Screens.connect(context, ConnectivityManager.TYPE_WIFI);
		Screens.tap(login, R.id.btn_qq_login);
		Screens.waitFor(login::isFinishing);
	}

	@Test
	public void phoneSignInChecksItsInputAndHandsTheResultBack() {
		MainActivity main = Screens.main();
		KKDictLoginActivity page = openPhoneSignIn(main);
		// Ten digits are rejected before any request, then an empty password, then a wrong
		// password from the server, which keeps the page open.
		signIn(page, "1380013800", "reader123");
		assertEquals(context.getString(R.string.input_11_phone_number), ShadowToast.getTextOfLatestToast());
		signIn(page, "13800138000", "");
		assertEquals(context.getString(R.string.input_your_password), ShadowToast.getTextOfLatestToast());
		signIn(page, "13800138000", "reader000");
		waitForToast("wrong password");
		assertFalse(page.isFinishing());

		signIn(page, "13800138000", "reader123");
		Screens.waitFor(page::isFinishing);
		// The page reports success to its caller as RESULT_OK with STATUS "kk" and also updates
		// the Mine tab directly.
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals("kk", shadowOf(page).getResultIntent().getStringExtra("STATUS"));
		assertEquals("Mia", Screens.text(main, R.id.mine_user_name));
		assertEquals("13800138000", user().getMobile());
	}

	@Test
	public void newPhoneIsCheckedByCodeThenGetsAPassword() {
		MainActivity main = Screens.main();
		KKDictLoginActivity page = openPhoneSignIn(main);
		type(page, R.id.et_phone_number, "13700137000");
		// Registering starts from the phone typed on the sign-in page; the check screen shows that
		// number back.
		Screens.tap(page, R.id.btn_register);
		ValidationPhoneActivity check = Screens.next(page, ValidationPhoneActivity.class);
		View countDown = check.findViewById(R.id.tv_count_down);
		View resend = check.findViewById(R.id.btn_resend);
		// The countdown appears only after the code has been sent, and the resend button stays
		// hidden while it runs.
		Screens.waitFor(() -> countDown.getVisibility() == View.VISIBLE);
		assertEquals("13700137000", Screens.text(check, R.id.tv_send_to_number));
		assertEquals(View.GONE, resend.getVisibility());

		type(check, R.id.et_code, "54321");
		Screens.tap(check, R.id.btn_next);
		waitForToast("wrong code");
		// A wrong code clears the field so it can be typed again.
		assertEquals("", Screens.text(check, R.id.et_code));

		// The countdown starts at 60 seconds (see the count_down_info check below), so 62 seconds
		// of main-looper time is enough to end it and show resend.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
		assertEquals(View.VISIBLE, resend.getVisibility());
		assertEquals(View.GONE, countDown.getVisibility());
		Screens.tap(resend);
		Screens.waitFor(() -> countDown.getVisibility() == View.VISIBLE);
		assertEquals(context.getString(R.string.count_down_info, 60), Screens.text(check, R.id.tv_count_down));

		type(check, R.id.et_code, "12345");
		Screens.tap(check, R.id.btn_next);
		// Waits for the next screen to be started, because the code is checked by the server
		// before SetPasswordActivity opens.
		Screens.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
		SetPasswordActivity password = Screens.next(check, SetPasswordActivity.class);
		type(password, R.id.et_password, "newpass1");
		type(password, R.id.et_second_password, "newpass2");
		// Mismatched entries are refused locally with a toast. Only matching ones reach the
		// server.
		Screens.tap(password, R.id.btn_next);
		assertEquals(context.getString(R.string.second_password_error), ShadowToast.getTextOfLatestToast());
		type(password, R.id.et_second_password, "newpass1");
		Screens.tap(password, R.id.btn_next);
		Screens.waitFor(password::isFinishing);

		// Setting the password finishes that screen and opens phone sign-in again, where the new
		// password works.
		KKDictLoginActivity again = Screens.next(password, KKDictLoginActivity.class);
		signIn(again, "13700137000", "newpass1");
		Screens.waitFor(again::isFinishing);
		// A new phone account is named by the phone's last digits.
		assertEquals("37000", Screens.text(main, R.id.mine_user_name));
	}

	@Test
	public void profileChecksTheNicknameAndSavesThroughTheStandIn() {
		MainActivity main = signInWithWeChat();
		UserInfoActivity info = openMine(main, UserInfoActivity.class);
		assertEquals("Little Reader", Screens.text(info, R.id.user_info_user_name));
		// An empty nickname is refused before anything is sent.
		type(info, R.id.user_info_user_name, "");
		Screens.tap(info, R.id.mine_save);
		assertEquals(context.getString(R.string.nickname_invalid_prompt), ShadowToast.getTextOfLatestToast());

		type(info, R.id.user_info_user_name, "Nora");
		type(info, R.id.user_info_phone_edit, "13600136000");
		Screens.tap(info, R.id.user_info_birth);
		Dialog birth = ShadowDialog.getLatestDialog();
		((WheelView) birth.findViewById(R.id.birth_dialog_year)).setCurrentItem(2010 - 1900);
		((WheelView) birth.findViewById(R.id.birth_dialog_month)).setCurrentItem(4);
		((WheelView) birth.findViewById(R.id.birth_dialog_day)).setCurrentItem(20);
		// The wheels count from zero: year index 110 is 1900 + 110 = 2010, month index 4 is 5 and
		// day index 20 is 21, giving "2010-5-21".
		Screens.tap(birth.findViewById(R.id.button_ok));
		assertEquals("2010-5-21", Screens.text(info, R.id.user_info_birth_text));
		Screens.tap(info, R.id.user_info_city);
		Dialog city = ShadowDialog.getLatestDialog();
		((WheelView) city.findViewById(R.id.user_info_province_whell_view)).setCurrentItem(2);
		((WheelView) city.findViewById(R.id.user_info_city_whell_view)).setCurrentItem(1);
		// Province index 2 with city index 1 is "Hebei-Tangshan" in the app's city data.
		Screens.tap(city.findViewById(R.id.button_ok));
		assertEquals("Hebei-Tangshan", Screens.text(info, R.id.user_info_city_text));

		Screens.tap(info, R.id.mine_save);
		waitForToast(context.getString(R.string.update_user_info_success));
		// Saving updates both the saved user and the Mine tab behind the profile screen.
		assertEquals("Nora", Screens.text(main, R.id.mine_user_name));
		assertEquals("Hebei-Tangshan", user().getCity());
		assertEquals("13600136000", user().getMobile());
		// The city picker opens on the saved city.
		Screens.tap(info, R.id.user_info_city);
		// Reopening the picker after a save checks that the saved city is mapped back to the same
		// wheel positions.
		city = ShadowDialog.getLatestDialog();
		assertEquals(2, ((WheelView) city.findViewById(R.id.user_info_province_whell_view)).getCurrentItem());
		assertEquals(1, ((WheelView) city.findViewById(R.id.user_info_city_whell_view)).getCurrentItem());
	}

	@Test
	public void portraitIsCroppedAndUploadedUnlessTheCropIsCancelled() throws Exception {
		MainActivity main = signInWithWeChat();
		UserInfoActivity info = openMine(main, UserInfoActivity.class);
		// Kept to prove the cancelled crop leaves the stored portrait unchanged.
		String before = user().getPortrait();

		// From the camera, then the crop cancelled: nothing is uploaded.
		Screens.tap(info, R.id.user_info_head_portarit);
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.photograph));
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap shot = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		// A camera result carries its picture as a bitmap in the "data" extra, which is how a
		// camera app returns a thumbnail.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		ScreenShotImageActivity crop = Screens.next(info, ScreenShotImageActivity.class);
		Screens.tap(crop, R.id.screenshot_img_cancel);
		assertTrue(crop.isFinishing());
		// The crop screen's result goes back to the profile by hand. On cancel, no upload starts,
		// so the progress view stays gone.
		shadowOf(info).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		assertEquals(View.GONE, info.findViewById(R.id.requesting_image).getVisibility());
		assertEquals(before, user().getPortrait());

		// From the album, cropped and saved: uploaded, and shown as cropped.
		File picture = tmp.newFile("picture.png");
		// A 600 x 400 PNG on disk stands for the picked album image; its Uri is the album's
		// result.
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Screens.tap(info, R.id.user_info_head_portarit);
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.from_album));
		Intent album = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		crop = Screens.next(info, ScreenShotImageActivity.class);
		// Layout gives the crop frame its size. Its width is kept to compare with the uploaded
		// picture.
		Screens.layout(crop);
		int frame = crop.findViewById(R.id.screenshot).getWidth();
		Screens.tap(crop, R.id.screenshot_img_save);
		shadowOf(info).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		Screens.waitFor(() -> info.findViewById(R.id.requesting_image).getVisibility() == View.GONE);
		// After the upload, the user's portrait is the server's URL built from the user id.
		assertEquals("http://images.example/portrait/" + user().getUserId() + ".png", user().getPortrait());
		ImageView portrait = (ImageView) info.findViewById(R.id.user_info_head_portarit);
		// The profile shows the cropped bitmap, which is as wide as the crop frame, not the
		// 600-pixel source.
		assertEquals(frame, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void forcedOfflineClosesTheProfileAndLogoutClearsTheUser() {
		MainActivity main = signInWithWeChat();
		UserInfoActivity info = openMine(main, UserInfoActivity.class);
		// The broadcast is delivered on the main looper, so the idle is needed before the profile
		// can have finished.
		context.sendBroadcast(new Intent("broadcast_forced_offline"));
		Screens.idle();
		assertTrue(info.isFinishing());

		info = openMine(main, UserInfoActivity.class);
		Screens.tap(info, R.id.login_out);
		// Sign-out asks first. Confirming clears the login state and the user, and resets the Mine
		// tab's name.
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
		assertTrue(info.isFinishing());
		assertFalse(FileUtils3.isLogin());
		assertNull(user());
		assertEquals(context.getString(R.string.mine_user_name_default), Screens.text(main, R.id.mine_user_name));
		// Signed out, the Mine entry opens the sign-in page again rather than the profile.
		openMine(main, ThirdPartLoginActivity.class);
	}
}
