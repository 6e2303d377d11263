/*
 * Exercises the shop SDK under Robolectric against servers started by StandIn, covering user
 * registration through openPageWithActionCallback and open-API item and trade requests with their
 * parsing. Background work from AsyncTask waits on a paused executor and runs only when finish()
 * drains it and idles the main looper, so assertions after finish() see the callbacks already
 * recorded in results. setUp puts the app id and secret into manifest meta-data before
 * SdkManager.init, and tearDown calls prepare, which the first test shows clears cookies and login
 * state.
 */
package com.youzan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;

import standin.StandIn;
import com.youzan.sdk.c.http.ActionCallback;
import com.youzan.sdk.c.http.ApiError;
import com.youzan.sdk.c.http.ResponseCallback;
import com.youzan.sdk.model.item.ItemDetail;
import com.youzan.sdk.model.trade.Trade;
import com.youzan.sdk.request.item.ItemRequest;
import com.youzan.sdk.request.item.TradeRequest;
import com.youzan.sdk.user.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The shop SDK against the stand-in shop: register a user, then call the open API. Both go over
 * HTTPS, so the JVM's own TLS (which trusts the stand-in) stays in place of Conscrypt.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(application = Application.class)
public class ShopSdkTest {

	private static final String SHOP_PAGE = "https://wap.koudaitong.com/v2/showcase/goods?alias=1001";

	/**
	 * Holds every AsyncTask's background work until runAll(), so callbacks fire only at the points
	 * the tests choose.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();
	/**
	 * Shared by both callbacks in a test, and the assertions read it by index, in the order the
	 * requests were made.
	 */
	private final List<Object> results = new ArrayList<Object>();
	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// Must come before any request, or tasks would go to the default executor instead of this
		// paused one.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		app = RuntimeEnvironment.getApplication();
		// the manifest's <meta-data> credentials
		Bundle meta = new Bundle();
		meta.putString("YZ_APP_ID", " app-1 ");
		meta.putString("YZ_APP_SECRET", "secret-1");
		// Writes straight into the shadow package info so the SDK can read the credentials through
		// the package manager, and it has to happen before init on the next line.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		SdkManager.init(app, "norrazo");
	}

	@After
	public void tearDown() {
		// Resets cookies and login state so the next test starts logged out, and it runs while
		// StandIn is still up.
		SdkManager.prepare(app);
		StandIn.stop();
	}

	@Test
	public void registersTheShopUserAndKeepsItsSessionForShopPages() {
		ActionCallback callback = new ActionCallback() {
			@Override
			public void onSuccess() {
				results.add("ok");
			}

			@Override
			public void onError(ApiError error) {
				results.add(error);
			}
		};
		SdkManager.openPageWithActionCallback(new UserInfo(), callback);
		finish();
		assertTrue(results.get(0) instanceof ApiError); // no user id: the shop's 10500
		assertFalse(AppConfig.getInstance().loggedIn);

		SdkManager.openPageWithActionCallback(new UserInfo("reader-7"), callback);
		finish();
		assertEquals("ok", results.get(1));
		assertTrue(AppConfig.getInstance().loggedIn);
		String cookies = CookieManager.getInstance().getCookie(SHOP_PAGE);
		// Passing the cookie string as the message shows what was actually stored if the check
		// fails.
		assertTrue(cookies, cookies.contains("KDTSESSIONID=yz") && cookies.contains("youzan_user_id=yz"));

		SdkManager.prepare(app);
		assertNull(CookieManager.getInstance().getCookie(SHOP_PAGE));
		assertFalse(AppConfig.getInstance().loggedIn);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Test
	public void openApiNeedsBothCredentialsAndParsesTheGatewaysAnswers() {
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void onSuccess(Object model) {
				results.add(model);
			}

			@Override
			public void onError(ApiError error) {
				results.add(error.getCode());
			}
		};
		SdkManager.setCustomerId(null); // setCustomerId sets the app secret
		new ItemRequest().putParam("num_iid", 1001).post(callback);
		// The refusal happens synchronously, so result 0 exists without calling finish().
		assertEquals(106, results.get(0)); // refused before any request

		SdkManager.setCustomerId("secret-1");
		new ItemRequest().putParam("num_iid", 1001).post(callback);
		new ItemRequest().putParam("num_iid", 4040).post(callback);
		new TradeRequest().putParam("tid", "E20160301000001").post(callback);
		// One drain runs all three requests, so results 1 to 3 line up with the three posts above.
		finish();
		ItemDetail item = (ItemDetail) results.get(1);
		assertEquals("Picture book box", item.getTitle());
		// A delta of 0 demands an exact price.
		assertEquals(59.0, item.getPrice(), 0);
		assertEquals("http://images.example/covers/picture_1.png", item.getItemImgs().get(0).getUrl());
		assertEquals(40003, results.get(2)); // the gateway's error_response
		// money keeps its cents
		Trade trade = (Trade) results.get(3);
		assertEquals(5.9, trade.getDiscountFee(), 0.001);
		assertEquals(2.5, trade.getRefundedFee(), 0.001);
		assertEquals(5.9, trade.getOrders().get(0).getDiscountFee(), 0.001);
	}

	/**
	 * Runs the queued background tasks first, then idles the main looper so the callbacks posted
	 * by that work are delivered.
	 */
	private void finish() {
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
