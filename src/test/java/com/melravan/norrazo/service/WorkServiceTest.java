/*
 * Creates WorkService again and again through Robolectric and checks what its daily jobs leave
 * behind: the activity it starts, the book rows it stores in DatabaseInfoTable, and the signed-in
 * user's nickname after a refresh. A "time" value in the "daily_things" shared preferences decides
 * whether the jobs run again; backdating it by a day makes the next start count as a later day.
 * ShadowConnectivityManager takes the active network away and gives it back, to show that the user
 * refresh waits for a connection. The test also calls the StandIn server itself to build a session
 * and the expected book data.
 */
package com.melravan.norrazo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.StartedApp;
import com.melravan.norrazo.activity.SystemSettingActivity;
import com.melravan.norrazo.utils.net.BookInfoResp;
import com.melravan.norrazo.utils.net.login.UserManager;
import com.norrazo.provider.DatabaseInfoTable;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * WorkService's daily jobs: once a day, the book query against the stand-in server ending in
 * download_book_info, and the signed-in user's refresh, which waits for a network.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WorkServiceTest extends StartedApp {

	/**
	 * The test reads this query itself to get the book ids and sizes it expects to find stored.
	 */
	private static final String BOOK_QUERY = "http://app-server.example/api/book/query.do?platform=android&primary=1";

	/** The activity the service opened last, or null. */
	private Intent nextOpened() {
		// Consumes the recorded intent, so each call sees only launches made since the previous
		// one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void dailyJobsRunOnceADay() {
		Robolectric.buildService(WorkService.class).create();
		// The first start of the day runs the daily jobs, which shows as a SystemSettingActivity
		// launch.
		assertEquals(SystemSettingActivity.class.getName(), nextOpened().getComponent().getClassName());

		// a second start the same day runs nothing
		Robolectric.buildService(WorkService.class).create();
		assertNull(nextOpened());

		// a start on a later day runs again
		SharedPreferences daily = context.getSharedPreferences("daily_things", Context.MODE_PRIVATE);
		// Moves the stored time back by 86,400,000 ms (one day); commit writes it synchronously,
		// before the next service start reads it.
		daily.edit().putLong("time", System.currentTimeMillis() - 24 * 3600 * 1000L).commit();
		Robolectric.buildService(WorkService.class).create();
		assertEquals(SystemSettingActivity.class.getName(), nextOpened().getComponent().getClassName());
	}

	@Test
	public void signedInUserIsRefreshedOnceThereIsANetwork() throws Exception {
		// a session of the stand-in's user, kept under a name the server no longer has
		String token = post("https://auth.example/oauth/login.do", "phone=13800138000&password=reader123")
				.get("data").getAsString();
		// Exchanges the login token for a service session id; the user is then saved under a
		// nickname that differs from the server's.
		String session = post("https://service.example/api/profile/loginByThird.do",
				"thirdType=0&thirdUserId=13800138000&accessToken=" + token).getAsJsonObject("data").get("tokenId")
				.getAsString();
		UserManager users = UserManager.getInstance(context);
		users.saveUserInfo("10001", "Old name", "http://images.example/portrait/default.png", "", session, "13800138000", "");

		ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		// The connected network info is captured before it is cleared, so it can be restored
		// later.
		NetworkInfo connected = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network, so the service starts offline.
		network.setActiveNetworkInfo(null);
		Robolectric.buildService(WorkService.class).create();
		// long enough for a refresh sent anyway to be answered
		for (int i = 0; i < 20; i++) {
			// Twenty 50 ms sleeps, each followed by an idle, give about one second for any
			// response to arrive.
			Thread.sleep(50);
			Screens.idle();
		}
		// The name is unchanged, so no refresh was applied while offline.
		assertEquals("Old name", users.getUserInfo().getNickname());

		// the job waited: the next start with a network runs it, the same day
		network.setActiveNetworkInfo(connected);
		// The same day, with the network restored, the waiting refresh runs and the nickname
		// becomes the server's.
		Robolectric.buildService(WorkService.class).create();
		Screens.waitFor(() -> "Mia".equals(users.getUserInfo().getNickname()));
	}

	private static JsonObject post(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Enabling output makes the request a POST, with the form written as the UTF-8 body.
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes("UTF-8"));
		return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), "UTF-8")).getAsJsonObject();
	}

	@Test
	public void firstStartOfTheDayStoresTheServersBookPackages() throws Exception {
		Robolectric.buildService(WorkService.class).create();
		// Polls until the service has stored at least one row.
		Screens.waitFor(() -> !DatabaseInfoTable.queryAllDownloadInfos(context).isEmpty());
		List<DatabaseInfoTable.DownloadBookInfo> rows = DatabaseInfoTable.queryAllDownloadInfos(context);

		Map<Integer, Long> served = new HashMap<Integer, Long>();
		InputStreamReader in = new InputStreamReader(new URL(BOOK_QUERY).openStream(), "UTF-8");
		for (BookInfoResp.BookInfo book : new Gson().fromJson(in, BookInfoResp.class).getData()) {
			served.put(book.getBookId(), book.getSize());
		}
		in.close();
		assertFalse(served.isEmpty());
		Map<Integer, Long> stored = new HashMap<Integer, Long>();
		for (DatabaseInfoTable.DownloadBookInfo row : rows) {
			stored.put(row.bookId, row.resourceSize);
		}
		// Comparing the maps checks that the same ids and sizes were stored; rows with duplicate
		// book ids collapse to one map entry.
		assertEquals(served, stored);
	}
}
