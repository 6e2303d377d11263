/*
 * Robolectric tests of the event page reached by tapping the splash ad, and of how the splash
 * hands off to the next screen. Helpers build a set-up SplashActivity, wait for its ad view and
 * follow the started intent to EventActivity. js calls the methods of the web view's registered
 * kkdict interface by reflection, the way the page's script would. The tests check the share
 * intents, the download broadcast and view intent, closing, the request filter in
 * shouldInterceptRequest, the alert and confirm dialogs, and the way back. Where the timing of the
 * start-up work matters, a PausedExecutorService replaces the AsyncTask executor.
 */
package com.melravan.norrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.StartedApp;
import com.melravan.norrazo.service.WorkService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The event page the splash ad opens: the stand-in's page in a web view, its calls into the app
 * ("kkdict"), the host allow-list, its alerts and confirms, and the way back to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EventPageTest extends StartedApp {

	/** The ad in stubs/server/data/splash.json. */
	private static final String AD_PAGE = "http://media.cdn.example/share/index.html";

	/** The splash shows the stand-in's ad; a tap on it opens the event page. */
	private EventActivity fromSplashAd() {
		SplashActivity splash = splashWithAd();
		// The ad is the container's first child; tapping it makes the splash start the event page
		// and finish.
		Screens.tap(((ViewGroup) splash.findViewById(R.id.splash_dynamic_container)).getChildAt(0));
		Screens.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertTrue(splash.isFinishing());
		return Screens.next(splash, EventActivity.class);
	}

	/** The splash once the stand-in's ad shows. */
	private static SplashActivity splashWithAd() {
		// setup() runs the splash through create, start and resume; the ad view arrives after
		// that, so the helper waits for it.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewGroup ads = (ViewGroup) splash.findViewById(R.id.splash_dynamic_container);
		Screens.waitFor(() -> ads.getChildCount() > 0);
		return splash;
	}

	/** Runs the start-up work and the ad's timed hide; returns what the splash opened, once. */
	private static String opened(SplashActivity splash, PausedExecutorService work) {
		// Queued AsyncTasks run first, then four seconds of main-looper time let the ad's timed
		// hide fire. The second read returning null proves nothing was started after the first
		// intent.
		work.runAll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNull(shadowOf(splash).getNextStartedActivity());
		return next.getComponent().getClassName();
	}

	@Test
	public void theAdOrItsSkipOpensTheNextScreenOnce() {
		// the ad tapped while the start-up work still runs
		PausedExecutorService work = new PausedExecutorService();
		// AsyncTasks now queue on this executor until runAll, so the ad can be tapped before the
		// start-up work has run.
		ShadowPausedAsyncTask.overrideExecutor(work);
		SplashActivity splash = splashWithAd();
		Screens.tap(((ViewGroup) splash.findViewById(R.id.splash_dynamic_container)).getChildAt(0));
		// Even after the work completes and the hide timer passes, only the event page is started.
		assertEquals(EventActivity.class.getName(), opened(splash, work));

		// the skip tapped once it is done
		splash = splashWithAd();
		work.runAll();
		Screens.idle();
		Screens.tap(splash.findViewById(R.id.dynamic_ignore));
		assertEquals(MainActivity.class.getName(), opened(splash, work));
	}

	private static WebView web(EventActivity event) {
		return (WebView) event.findViewById(R.id.web_content);
	}

	/** Calls the app the way the page's script does. */
	private static void js(EventActivity event, String name, Object... args) throws Exception {
		// The object registered under kkdict is looked up from the shadow web view. Every public
		// method with the given name is invoked with the same arguments, so the name must match
		// one signature.
		Object bridge = shadowOf(web(event)).getJavascriptInterface("kkdict");
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				// setAccessible lets a public method of a non-public bridge class be invoked by
				// reflection.
				method.setAccessible(true);
				method.invoke(bridge, args);
			}
		}
		// Idling runs whatever the call posted to the main looper before the caller checks its
		// effects.
		Screens.idle();
	}

	private static Intent shared(EventActivity event) {
		Intent chooser = shadowOf(event).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent in EXTRA_INTENT.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void splashAdOpensThePageWhichSharesDownloadsAndCloses() throws Exception {
		EventActivity event = fromSplashAd();
		WebView web = web(event);
		assertEquals(AD_PAGE, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// Index 1 shares the app's name as the subject, and as the text its internal name, a
		// newline and the loaded page.
		js(event, "shareDefault", 1);
		Intent weixin = shared(event);
		assertEquals(context.getString(R.string.app_name), weixin.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(context.getString(R.string.app_internal_name) + "\n" + AD_PAGE,
				weixin.getStringExtra(Intent.EXTRA_TEXT));
		// customShare takes an index, a content, a title, an image and a link; index 0 gives the
		// title as the subject and content, newline and link as the text.
		js(event, "customShare", 0, "Read every day", "Reading week", "http://images.example/covers/splash.png",
				"http://media.cdn.example/share/week.html");
		Intent circle = shared(event);
		assertEquals("Reading week", circle.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Read every day\nhttp://media.cdn.example/share/week.html", circle.getStringExtra(Intent.EXTRA_TEXT));
		// Index 4 builds its text another way: the title runs straight into the loaded page's
		// address, and the given link is not used.
		js(event, "customShare", 4, "Read every day", "Reading week", "", "http://media.cdn.example/share/week.html");
		assertEquals("Reading week" + AD_PAGE, shared(event).getStringExtra(Intent.EXTRA_TEXT));

		// WorkService, running as the app starts it, hands the page's download on to the system.
		Robolectric.buildService(WorkService.class).create();
		// Taking the prompt off the queue here means the next started activity read below is the
		// download's view intent.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // its daily prompt
		js(event, "download", "http://media.cdn.example/files/poster.png");
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast is the download request, which carries the URL in param_download_url.
		Intent download = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.melravan.norrazo.action_broadcast_download_file", download.getAction());
		assertEquals("http://media.cdn.example/files/poster.png", download.getStringExtra("param_download_url"));
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://media.cdn.example/files/poster.png", view.getDataString());

		assertFalse(event.isFinishing());
		js(event, "close");
		assertTrue(event.isFinishing());
	}

	@Test
	public void aBadPlatformIndexSharesNothing() throws Exception {
		EventActivity event = fromSplashAd();
		// Indexes 4 and 9 make shareDefault return without starting anything and without throwing,
		// since js would pass any exception on.
		js(event, "shareDefault", 4);
		js(event, "shareDefault", 9);
		// The web view hands the failure back to the page as a script error.
		try {
			// If customShare throws for index 9, the cause must be an array index error; if it
			// returns, the assertions below still require that nothing was started.
			js(event, "customShare", 9, "content", "title", "", AD_PAGE);
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof ArrayIndexOutOfBoundsException);
		}
		assertNull(shadowOf(event).getNextStartedActivity());
		assertFalse(event.isFinishing());
	}

	@Test
	public void onlyAllowedHostsLoad() {
		WebView web = web(fromSplashAd());
		// A null response lets the web view load the request itself; the page's host and the image
		// host both pass.
		assertNull(MineTabTest.intercept(web, "http://media.cdn.example/share/app.js"));
		assertNull(MineTabTest.intercept(web, "https://images.example/covers/splash.png"));
		// A host outside the list gets a response whose data stream is null.
		assertNull(MineTabTest.intercept(web, "https://tracker.test/pixel.gif").getData());
	}

	@Test
	public void alertAndConfirmAskThroughTheAppsDialogAndBackGoesToTheMainScreen() {
		EventActivity event = fromSplashAd();
		WebChromeClient chrome = shadowOf(web(event)).getWebChromeClient();
		boolean[] answered = new boolean[1];

		// The JsResult's receiver records that the page got its answer.
		JsResult alert = new JsResult(result -> answered[0] = true);
		assertTrue(chrome.onJsAlert(web(event), AD_PAGE, "Well done!", alert));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Well done!", Screens.text(dialog.getWindow().getDecorView(), R.id.text_content));
		// An alert's dialog hides the cancel button and leaves only OK.
		assertEquals(View.GONE, dialog.findViewById(R.id.button_cancel).getVisibility());
		Screens.tap(dialog.findViewById(R.id.button_ok));
		// OK confirms the result, so getResult is true.
		assertTrue(answered[0] && alert.getResult());
		assertFalse(dialog.isShowing());

		// A null receiver is enough here, because the shadow records the cancel.
		JsResult confirm = new JsResult(null);
		assertTrue(chrome.onJsConfirm(web(event), AD_PAGE, "Leave the page?", confirm));
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("Leave the page?", Screens.text(dialog.getWindow().getDecorView(), R.id.text_content));
		Screens.tap(dialog.findViewById(R.id.button_cancel));
		assertTrue(shadowOf(confirm).wasCancelled());
		assertFalse(dialog.isShowing());

		// Back does more than finish: it starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and then
		// finishes the page.
		event.onBackPressed();
		Intent main = shadowOf(event).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(event.isFinishing());
	}
}
