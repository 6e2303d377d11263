/*
 * Drives DownloadHelper through complete dictionary-package downloads under Robolectric, with the
 * StandIn server started once for the whole class. Each test starts a download, then run() drains
 * the paused AsyncTask executor and idles the main looper, so the background work and its
 * broadcasts finish before the assertions. A LocalBroadcastManager receiver registered in setUp
 * collects every download broadcast in arrival order, and the helpers filter that list by action
 * suffix. The tests cover a fresh download, resuming from a half-written file recorded in
 * DownloadDao, a hash mismatch, an unreachable proxy port and a stop while the task is still
 * queued.
 */
package com.melravan.norrazo.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.melravan.download.DownloadPackageResolver;
import com.melravan.download.DownloadPackageResolver.ResolvedPackage;
import com.melravan.norrazo.utils.GlobalConfig;
import standin.StandIn;
import com.norrazo.provider.DictProvider;
import com.norrazo.provider.DownloadDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Dictionary package downloads through DownloadHelper against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageDownloadTest {

	/**
	 * Used as the download's resource name, the DownloadDao row key, the expected resname extra of
	 * the finished broadcast and the zip file name under download/.
	 */
	private static final String NAME = "dictionary";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * AsyncTasks queued here do not run until run() calls runAll, which lets
	 * pauseWhileWaitingSkipsTheDownload stop the task before it starts.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();
	/**
	 * Kept in arrival order, because actions() compares the exact sequence of broadcasts.
	 */
	private final List<Intent> broadcasts = new ArrayList<Intent>();
	private Context context;

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs once before all tests, and stopServer runs once after them, so every test shares
		// one server.
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// GlobalConfig is static, so each test points it at its own context and at a fresh
		// temporary folder; the trailing slash matters because cache paths are built by appending
		// relative names.
		GlobalConfig.context = context;
		GlobalConfig.setCachePath(tmp.getRoot().getPath() + "/");
		// the dictionary singleton made dict/ only under the first test's cache
		new File(tmp.getRoot(), "dict").mkdirs();
		// DownloadDao reads and writes download rows through this provider, so it has to be
		// registered before any download starts.
		Robolectric.setupContentProvider(DictProvider.class, DictProvider.AUTHORITY);
		// Routes every AsyncTask to the paused executor so the test decides when background work
		// runs.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		IntentFilter filter = new IntentFilter();
		// The six action suffixes; broadcastsOf and actions() depend on each action ending in an
		// underscore followed by one of these words.
		for (String action : new String[] { "waiting", "start", "step", "pauseing", "paused", "finished" }) {
			filter.addAction("com.melravan.norrazo.action.broadcast_download_" + action);
		}
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
	}

	@Test
	public void downloadsResolvedPackageIntoDictDirectory() {
		DownloadHelper.startDownload(context, DownloadHelper.TYPE_EXTRA, NAME, false, "test");
		run();

		assertFinished(true);
		// Opening the extracted file read-only and finding version 1 shows that a real SQLite
		// database was unpacked under dict/.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile().getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(1, db.getVersion());
		db.close();
		// The URL resolved for the package is stored in the DAO row for NAME.
		assertEquals("http://downloads.example/package/dictionary.zip", DownloadDao.queryByName(context, NAME).downloadUrl);
		// Once the download has finished, the helper no longer reports the name as pending.
		assertFalse(DownloadHelper.isPending(NAME));
	}

	@Test
	public void resumesFromSavedSize() throws Exception {
		// Leaves the first half of the real zip on disk and a DAO row whose saved size is that
		// half.
		byte[] zip = savePart(true);

		DownloadHelper.startDownload(context, DownloadHelper.TYPE_EXTRA, NAME, false, "test");
		run();

		assertFinished(true);
		// For the step check below, integer arithmetic gives the bound: for a 1001-byte zip, half
		// is 500 and 90 * 500 / 1001 is 44, so the first step must report at least 44.
		assertTrue(dbFile().exists());
		// the first step already counts the saved half
		assertTrue(broadcastsOf("step").get(0).getIntExtra("param_download_step", 0) >= 90 * (zip.length / 2) / zip.length);
	}

	@Test
	public void failedMd5DropsTheFileAndTheSavedSize() throws Exception {
		// a saved part of zeros stays in front of the resumed rest, so the hash cannot match
		savePart(false);

		DownloadHelper.startDownload(context, DownloadHelper.TYPE_EXTRA, NAME, false, "test");
		run();

		// Exactly one finished broadcast arrives, and its result is false.
		assertFinished(false);
		// A failed hash leaves no unpacked database, removes the partial zip and resets the saved
		// size in the DAO row to 0.
		assertFalse(dbFile().exists());
		assertFalse(new File(tmp.getRoot(), "download/dictionary.zip").exists());
		assertEquals(0, DownloadDao.queryByName(context, NAME).localDownloadedSize);
	}

	@Test
	public void unreachableServerFinishesWithFailure() throws Exception {
		// Saved so that the finally block can restore the property for later tests.
		String port = System.getProperty("http.proxyPort");
		// Binding to port 0 picks a free port; closing the socket straight away leaves nothing
		// listening there, so connections that go through this proxy port fail.
		ServerSocket socket = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		socket.close();
		try {
			DownloadHelper.startDownload(context, DownloadHelper.TYPE_EXTRA, NAME, false, "test");
			run();
		} finally {
			// Restored in finally, so the property is reset even when the download or run()
			// throws.
			System.setProperty("http.proxyPort", port);
		}

		assertFinished(false);
		assertFalse(dbFile().exists());
	}

	@Test
	public void pauseWhileWaitingSkipsTheDownload() {
		DownloadHelper.startDownload(context, DownloadHelper.TYPE_EXTRA, NAME, false, "test");
		// Still queued, because the paused executor has not run the task yet.
		assertTrue(DownloadHelper.isQueued(NAME));
		// Stops the task before run() executes it.
		DownloadHelper.stopTask(NAME);
		run();

		// Only these three broadcasts arrive, in this order, with no start, step or finished, so
		// assertFinished cannot be used here.
		assertEquals(Arrays.asList("waiting", "pauseing", "paused"), actions());
		assertFalse(DownloadHelper.isPending(NAME));
		assertFalse(dbFile().exists());
	}

	/** Writes the first half of the package zip (or as many zeros) as a paused download leaves it. */
	private byte[] savePart(boolean realBytes) throws Exception {
		// Resolves the same package URL the helper downloads, so the saved half matches the real
		// file.
		ResolvedPackage pkg = DownloadPackageResolver.resolve(context, "app", "key", NAME, 0, 1);
		InputStream in = new URL(pkg.downloadUrl).openStream();
		byte[] zip = in.readAllBytes();
		in.close();
		// Integer division rounds down, so an odd-length zip saves one byte fewer than the rest.
		int half = zip.length / 2;
		File part = new File(tmp.getRoot(), "download/dictionary.zip");
		part.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(part);
		// Writes the first half of the zip or, when realBytes is false, the same number of zero
		// bytes.
		out.write(realBytes ? zip : new byte[half], 0, half);
		out.close();
		DownloadDao.DownloadInfo row = new DownloadDao.DownloadInfo();
		row.resourceName = NAME;
		row.downloadUrl = pkg.downloadUrl;
		// The helper treats this saved size as the resume offset.
		row.localDownloadedSize = half;
		DownloadDao.insert(context, row);
		return zip;
	}

	private void run() {
		// Runs every queued background task first; idling the main looper then delivers the posted
		// results and the local broadcasts.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File dbFile() {
		return new File(tmp.getRoot(), "dict/dictionary.db");
	}

	private void assertFinished(boolean success) {
		List<Intent> finished = broadcastsOf("finished");
		assertEquals(1, finished.size());
		assertEquals(NAME, finished.get(0).getStringExtra("param_download_resname"));
		// The default is the opposite of the expected value, so a missing result extra fails the
		// assertion.
		assertEquals(success, finished.get(0).getBooleanExtra("param_download_result", !success));
	}

	private List<Intent> broadcastsOf(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : broadcasts) {
			// Matching on the underscore plus the action keeps "paused" and "pauseing" separate.
			if (intent.getAction().endsWith("_" + action)) {
				found.add(intent);
			}
		}
		return found;
	}

	private List<String> actions() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : broadcasts) {
			// Keeps the text after the last underscore; for example, broadcast_download_paused
			// yields "paused".
			actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('_') + 1));
		}
		return actions;
	}
}
