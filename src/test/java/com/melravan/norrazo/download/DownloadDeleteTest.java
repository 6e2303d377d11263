/*
 * Checks that DownloadHelper.startDelete removes an installed extra package in the background and
 * reports its progress through local broadcasts. The AsyncTask executor is replaced with a paused
 * one, so the background work runs only when the test calls runAll. Idling the main looper then
 * delivers the final steps. A receiver records each broadcast as action suffix, package name and
 * result, and the test checks the file is gone, the deleting flag is cleared and the three events
 * came in order.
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
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.melravan.norrazo.utils.GlobalConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadDeleteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void deletesPackageInBackgroundAndBroadcasts() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		GlobalConfig.context = context;
		GlobalConfig.setCachePath(tmp.getRoot().getPath() + "/");
		PausedExecutorService executor = new PausedExecutorService();
		// Background AsyncTask work now waits in this executor, so the state while deleting can be
		// observed before it runs.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		final List<String> events = new ArrayList<String>();
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { "waiting", "start", "finished" }) {
			filter.addAction("com.melravan.norrazo.action.broadcast_delete_" + action);
		}
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// For example, an action ending in _finished gives "finished dictionary true"; the
				// result defaults to false when the extra is absent.
				events.add(intent.getAction().substring(intent.getAction().lastIndexOf('_') + 1) + " "
						+ intent.getStringExtra("param_delete_param") + " "
						+ intent.getBooleanExtra("param_delete_result", false));
			}
		}, filter);
		// The package name "dictionary" with TYPE_EXTRA is expected to remove dict/dictionary.db
		// under the cache root.
		File db = new File(tmp.getRoot(), "dict/dictionary.db");
		db.getParentFile().mkdirs();
		assertTrue(db.createNewFile());

		DownloadHelper.startDelete(context, DownloadHelper.TYPE_EXTRA, "dictionary");
		// The flag is already set before any background work has run.
		assertTrue(DownloadHelper.isDeleting("dictionary"));
		executor.runAll();
		// Results posted back to the main thread are only handled once its looper is idled.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(db.exists());
		assertFalse(DownloadHelper.isDeleting("dictionary"));
		// Only the final event carries a true result; the waiting and start events carry false.
		assertEquals(Arrays.asList("waiting dictionary false", "start dictionary false", "finished dictionary true"), events);
	}
}
