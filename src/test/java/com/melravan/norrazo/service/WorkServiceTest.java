package com.melravan.norrazo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.melravan.norrazo.utils.net.BookInfoResp;
import standin.StandIn;
import com.norrazo.provider.DatabaseInfoTable;
import com.norrazo.provider.DictProvider;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WorkService's daily book query against the stand-in server, ending in download_book_info.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkServiceTest {

	private static final String BOOK_QUERY = "http://app-server.example/api/book/query.do?platform=android&primary=1";

	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	@Test
	public void firstStartOfTheDayStoresTheServersBookPackages() throws Exception {
		// DictProvider keeps its database helper in a static field that outlives an earlier test.
		Field database = DictProvider.class.getDeclaredField("database");
		database.setAccessible(true);
		database.set(null, null);
		Robolectric.setupContentProvider(DictProvider.class, DictProvider.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();

		Robolectric.buildService(WorkService.class).create();
		List<DatabaseInfoTable.DownloadBookInfo> rows = new ArrayList<DatabaseInfoTable.DownloadBookInfo>();
		for (int i = 0; i < 200 && rows.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			rows = DatabaseInfoTable.queryAllDownloadInfos(context);
		}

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
		assertEquals(served, stored);
	}
}
