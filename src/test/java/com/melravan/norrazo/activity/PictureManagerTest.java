package com.melravan.norrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melravan.download.DownloadPackageResolver;
import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.download.DownloadHelper;
import com.melravan.norrazo.view.PictureCardView;
import com.norrazo.provider.DownloadDao;
import standin.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The picture-book manager from Mine, Downloads: its two groups, pause and resume, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class PictureManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final PausedExecutorService executor = new PausedExecutorService();
	private Context context;
	private MainActivity main;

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
		context = Screens.install(tmp.getRoot());
		ShadowPausedAsyncTask.overrideExecutor(executor);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	private void run() {
		executor.runAll();
		Screens.idle();
	}

	/** Taps a card's download button and the prompt's; the download waits in the queue. */
	private static void download(PictureCardView card) {
		Screens.tap(card.downloadButton);
		Dialog prompt = ShadowDialog.getLatestDialog();
		Screens.tap(prompt.findViewById(R.id.download_pic_rl_download));
	}

	/** From the Study tab's list, queues the downloads of the first books, running the first. */
	private void downloadFromList(int queued) {
		main = Screens.main();
		Screens.tap(main, R.id.tv_more_huiben);
		PictureListActivity list = Screens.next(main, PictureListActivity.class);
		Screens.waitFor(() -> {
			Screens.layout(list);
			return PictureListTest.cards(list).size() > 0;
		});
		download(PictureListTest.cards(list).get(0));
		run();
		for (int i = 1; i <= queued; i++) {
			download(PictureListTest.cards(list).get(i));
		}
	}

	private PictureManagerActivity openManager() {
		Screens.tap(main, R.id.ll_tab_mine);
		Screens.tap(main, R.id.mine_function_download);
		DownloadActivity downloads = Screens.next(main, DownloadActivity.class);
		Screens.tap(downloads, R.id.relative_picture_manager);
		PictureManagerActivity manager = Screens.next(downloads, PictureManagerActivity.class);
		Screens.waitFor(() -> manager.mediaListView.getExpandableListAdapter() != null);
		Screens.layout(manager);
		return manager;
	}

	/** The manager's row (group or book) showing the given name; null if none. */
	private static View row(PictureManagerActivity manager, String name) {
		Screens.layout(manager);
		ExpandableListView list = manager.mediaListView;
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			for (int id : new int[] { R.id.tv_name_picture, R.id.tv_name_picture_child }) {
				TextView text = (TextView) row.findViewById(id);
				if (text != null && name.equals(text.getText().toString())) {
					return row;
				}
			}
		}
		return null;
	}

	private static String state(PictureManagerActivity manager, String name) {
		TextView state = (TextView) row(manager, name).findViewById(R.id.tv_pause_picture_child);
		return state.getVisibility() == View.VISIBLE ? state.getText().toString() : "";
	}

	private static void check(PictureManagerActivity manager, String name, int id) {
		Screens.tap(row(manager, name).findViewById(id));
	}

	private static void confirmDelete(PictureManagerActivity manager) {
		Screens.tap(manager, R.id.picture_manager_btn_delete);
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
		Screens.waitFor(() -> manager.selectedItems.get(0).isEmpty() && manager.selectedItems.get(1).isEmpty());
	}

	/** Leaves the first half of a book's package as a download paused halfway leaves it. */
	private void pausedHalfway(String name) throws Exception {
		DownloadPackageResolver.ResolvedPackage pkg = DownloadPackageResolver.resolve(context, "app", "key", name, 0, 1);
		InputStream in = new URL(pkg.downloadUrl).openStream();
		byte[] zip = in.readAllBytes();
		in.close();
		File part = new File(tmp.getRoot(), "download/" + name + ".zip");
		part.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(part);
		out.write(zip, 0, zip.length / 2);
		out.close();
		DownloadDao.DownloadInfo row = DownloadDao.queryByName(context, name);
		row.downloadUrl = pkg.downloadUrl;
		row.localDownloadedSize = zip.length / 2;
		row.resourceSize = zip.length;
		DownloadDao.update(context, name, row);
	}

	@Test
	public void groupsPauseResumeSelectAndDelete() throws Exception {
		downloadFromList(1);
		// "My Family" was paused before it began, then halfway
		DownloadHelper.stopTask("picture_2");
		run();
		pausedHalfway("picture_2");
		PictureManagerActivity manager = openManager();
		assertTrue(row(manager, "Downloading") != null && row(manager, "Downloaded") != null);
		String paused = context.getString(R.string.download_state_pause1);
		assertEquals(paused, state(manager, "My Family"));
		assertEquals("", state(manager, "The Little Cat"));

		// a tap continues it, a second one at once pauses it again, a third continues it
		View myFamily = row(manager, "My Family");
		myFamily.performClick();
		assertTrue(DownloadHelper.isQueued("picture_2"));
		myFamily.performClick();
		run();
		assertFalse(DownloadHelper.isPending("picture_2"));
		assertEquals(paused, state(manager, "My Family"));
		Screens.tap(row(manager, "My Family"));
		run();
		assertTrue(new File(tmp.getRoot(), "picture_book/picture_2.db").exists());
		assertEquals(2, manager.mediaListView.getExpandableListAdapter().getChildrenCount(1));

		// edit: the downloaded group checked and unchecked selects nothing; then one book
		Screens.tap(manager, R.id.picture_manager_tv_edit);
		check(manager, "Downloaded", R.id.cb_picture);
		assertEquals(View.VISIBLE, manager.findViewById(R.id.picture_manager_btn_delete).getVisibility());
		check(manager, "Downloaded", R.id.cb_picture);
		assertTrue(manager.selectedItems.get(1).isEmpty());
		check(manager, "The Little Cat", R.id.cb_picture_child);
		confirmDelete(manager);
		run();
		assertNull(row(manager, "The Little Cat"));
		assertFalse(new File(tmp.getRoot(), "picture_book/picture_1.db").exists());
		assertTrue(row(manager, "My Family") != null);
		assertTrue(new File(tmp.getRoot(), "picture_book/picture_2.db").exists());
	}

	@Test
	public void deletingADownloadingBookStopsItsDownload() {
		downloadFromList(1);
		PictureManagerActivity manager = openManager();
		assertEquals(context.getString(R.string.download_state_waiting), state(manager, "My Family"));

		Screens.tap(manager, R.id.picture_manager_tv_edit);
		check(manager, "Downloading", R.id.cb_picture);
		confirmDelete(manager);
		assertNull(row(manager, "My Family"));
		run();
		assertFalse(DownloadHelper.isPending("picture_2"));
		assertFalse(new File(tmp.getRoot(), "picture_book/picture_2.db").exists());
		assertTrue(DownloadDao.queryByName(context, "picture_2").resourceName == null);
	}
}
