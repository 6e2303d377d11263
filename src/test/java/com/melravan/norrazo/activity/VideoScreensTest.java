package com.melravan.norrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melravan.download.DownloadManager;
import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.StartedApp;
import com.melravan.norrazo.download.VideoDownloader;
import com.melravan.norrazo.view.KKVedioView;
import com.melravan.norrazo.view.MultiListView;
import com.norrazo.provider.SettingStore;
import standin.StandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The video screens from the Study tab: categories by grade, one category's videos and the player,
 * with the stand-in's categories (Songs and Phonics for the lower grades, Stories and Games, which
 * has no videos yet, for the upper ones); then downloading a video and managing it under Mine,
 * Downloads, Videos (the downloading and downloaded groups, pausing, resuming, deleting).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest extends StartedApp {

	/**
	 * The URL of the first Songs video. The downloader keys its file by this URL, and the player
	 * is expected to stream the same string when nothing is downloaded.
	 */
	private static final String SONG = "http://video.example/video/1.mp4";

	/**
	 * Download tasks handed to the download library's executor, run when the test says: the
	 * stand-in's small file would otherwise be done before the screens saw it start.
	 */
	private final List<Runnable> held = new ArrayList<Runnable>();

	@After
	public void tearDown() {
		// Undoes the held::add executor that the download tests install, so a queue that only
		// those tests drain does not carry over to the next test.
		DownloadManager.setExecutor(null);
	}

	/**
	 * Each task runs on a thread of its own and is joined before the next one starts. The
	 * downloads therefore finish in queue order and are all done on return. A task queued while
	 * another runs is still picked up, because the loop checks the list again.
	 */
	private void runHeldDownloads() throws InterruptedException {
		while (!held.isEmpty()) {
			Thread thread = new Thread(held.remove(0));
			thread.start();
			thread.join();
		}
	}

	private static VedioCatalogActivity openCatalogue() {
		MainActivity main = Screens.main();
		Screens.tap(main, R.id.tv_more_video);
		VedioCatalogActivity catalogue = Screens.next(main, VedioCatalogActivity.class);
		// The list is only laid out once the adapter exists; row() and firstVideos() read laid-out
		// children.
		Screens.waitFor(() -> catalogue.adapter != null);
		Screens.layout(catalogue);
		return catalogue;
	}

	/** The rows' first video names; "" for a category without videos. */
	private static List<String> firstVideos(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i).findViewById(R.id.ll_item1);
			if (item != null) {
				names.add(item.getVisibility() == View.VISIBLE ? Screens.text(item, R.id.tv_name1) : "");
			}
		}
		return names;
	}

	/** The catalogue's row of the category at position, scrolled into view. */
	private static View row(VedioCatalogActivity catalogue, int position) {
		ListView list = catalogue.listView;
		// Selection positions count the header rows too. With one header, position 2 selects 3.
		list.setSelection(position + list.getHeaderViewsCount());
		Screens.layout(catalogue);
		// Child indexes start at the first visible row. With one header, position 2 and first
		// visible 3 give child 0.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static void pullDown(MultiListView list) {
		long now = SystemClock.uptimeMillis();
		// The finger moves from y 10 to y 400, 20 ms apart, and lifts where the last move ended: a
		// pull of 390 px.
		int[] ys = {10, 60, 200, 400, 400};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(now, now + i * 20, actions[i], 100, ys[i], 0);
			list.onTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void catalogueFollowsTheBookGradeTheChooserAndAPull() {
		// Set before the catalogue opens, which reads it to pick the upper grades.
		SettingStore.setBookId(RuntimeEnvironment.getApplication(), 4);
		VedioCatalogActivity catalogue = openCatalogue();
		assertEquals("Grades 4 to 6", Screens.text(catalogue.getWindow().getDecorView(), R.id.tv_choose_grade));
		assertEquals(List.of("The Lion and the Mouse", ""), firstVideos(catalogue.listView));
		// A pull loads the list again.
		VedioCatalogActivity.CatalogAdapter shown = catalogue.adapter;
		pullDown(catalogue.listView);
		Screens.waitFor(() -> catalogue.adapter != shown);
		assertEquals(2, catalogue.adapter.getCount());

		Screens.tap(catalogue, R.id.tv_choose_grade);
		View chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Screens.tap(chooser.findViewById(R.id.tv_low));
		// Both grade bands hold two categories, so the count alone would already hold before the
		// switch; the first category's id tells them apart.
		Screens.waitFor(() -> catalogue.adapter.getCount() == 2 && catalogue.catalogItems.get(0).id == 1);
		Screens.layout(catalogue);
		assertEquals("Grades 1 to 3", Screens.text(catalogue.getWindow().getDecorView(), R.id.tv_choose_grade));
		assertEquals(List.of("ABC Song", "Letter A"), firstVideos(catalogue.listView));
	}

	@Test
	public void moreListsTheVideosOfOneCategory() {
		VedioCatalogActivity catalogue = openCatalogue();
		Screens.tap(row(catalogue, 2).findViewById(R.id.btn_more));
		MoreVideoActivity more = Screens.next(catalogue, MoreVideoActivity.class);
		Screens.waitFor(() -> more.adapter != null);
		Screens.layout(more);
		assertEquals("Stories", Screens.text(more.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(2, more.adapter.getCount());
		// The first video's row is child 1 here, as its name shows.
		View first = more.listView.getChildAt(1);
		assertEquals("The Lion and the Mouse", Screens.text(first, R.id.tv_name));
		assertEquals("Download", Screens.text(first, R.id.tv_download));
	}

	@Test
	public void categoryWithoutVideosOffersNone() {
		VedioCatalogActivity catalogue = openCatalogue();
		View games = row(catalogue, 3);
		assertEquals(View.GONE, games.findViewById(R.id.ll_item1).getVisibility());
		assertEquals(View.GONE, games.findViewById(R.id.ll_item2).getVisibility());
		Screens.tap(games.findViewById(R.id.btn_more));
		MoreVideoActivity more = Screens.next(catalogue, MoreVideoActivity.class);
		// The adapter stays null for a category without videos, so the wait is on the loading view
		// instead.
		Screens.waitFor(() -> more.loadingView.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, more.reloadButton.getVisibility());
		assertNull(more.adapter);

		// The Study tab's cell for it opens nothing.
		MainActivity main = Screens.main();
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.grid_view);
		// The click must land on a loaded cell; position 3 and id 3 are the Games cell.
		Screens.waitFor(() -> grid.getCount() == 4);
		grid.performItemClick(null, 3, 3);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void moreVideosReloadAfterAFailedLoad() throws Exception {
		VedioCatalogActivity catalogue = openCatalogue();
		StandIn.stop();
		MoreVideoActivity more;
		// StandIn.start() sits in finally so that the reload below, and later tests, get answers
		// even if an assertion here fails.
		try {
			Screens.tap(row(catalogue, 1).findViewById(R.id.btn_more));
			more = Screens.next(catalogue, MoreVideoActivity.class);
			Screens.waitFor(() -> more.reloadButton.getVisibility() == View.VISIBLE);
			assertNull(more.adapter);
		} finally {
			StandIn.start();
		}
		Screens.tap(more.reloadButton);
		Screens.waitFor(() -> more.adapter != null);
		assertEquals(View.GONE, more.reloadButton.getVisibility());
		// The Phonics category, whose first video the catalogue also shows.
		assertEquals("Letter A", more.videoItems2.get(0).name);
	}

	@Test
	public void playerShowsTheVideoWithItsPanels() {
		VedioCatalogActivity catalogue = openCatalogue();
		Screens.tap(row(catalogue, 0).findViewById(R.id.ll_item1));
		// On mobile data the player waits for a yes.
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
		Intent started = shadowOf(catalogue).peekNextStartedActivity();
		// The extra is the string "true", not a boolean.
		assertEquals("true", started.getStringExtra("is_online"));
		VedioPlayerActivity player = Screens.next(catalogue, VedioPlayerActivity.class);
		View screen = player.getWindow().getDecorView();
		assertEquals("The alphabet song", Screens.text(screen, R.id.tv_title));
		KKVedioView video = (KKVedioView) player.findViewById(R.id.vv_videoview);
		ShadowVideoView shadowVideo = shadowOf(video);
		assertEquals("http://video.example/video/1.mp4", shadowVideo.getVideoURIString());

		// A tap on the picture hides the panels, another brings them back for three seconds.
		Screens.tap(video);
		// The panels hide within a second of the first tap.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, player.titlePanel.getVisibility());
		assertEquals(View.GONE, player.bottomPanel.getVisibility());
		Screens.tap(video);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, player.titlePanel.getVisibility());
		// Four seconds after the second tap, which is past its three-second window.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(View.GONE, player.bottomPanel.getVisibility());

		// Dragging the seek bar seeks the video.
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.sb_vedio_progress);
		// Without a layout the bar's width is 0, x would be 0 and the progress would stay 0.
		Screens.layout(player);
		long now = SystemClock.uptimeMillis();
		float x = seekBar.getWidth() / 2f;
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
		assertTrue(seekBar.getProgress() > 0);
		// Position equals progress, so the bar's units are those of getCurrentPosition.
		assertEquals(seekBar.getProgress(), video.getCurrentPosition());

		// Once prepared it plays; the option button pauses it.
		shadowVideo.setDuration(60000);
		shadowVideo.getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());
		assertEquals(View.GONE, player.loadingView.getVisibility());
		player.findViewById(R.id.rl_option).performClick();
		assertFalse(video.isPlaying());
		assertEquals(View.VISIBLE, player.findViewById(R.id.iv_play).getVisibility());
		// Prepared again while paused, as after a return to the app, it stays paused.
		shadowVideo.getOnPreparedListener().onPrepared(null);
		assertFalse(video.isPlaying());
		// At its end the player stops polling the position.
		shadowVideo.getOnCompletionListener().onCompletion(null);
		Screens.idle();

		// The home key closes the player.
		player.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		Screens.idle();
		assertTrue(player.isFinishing());
	}

	private static TextView firstDownloadButton(VedioCatalogActivity catalogue) {
		return (TextView) row(catalogue, 0).findViewById(R.id.tv_download1);
	}

	private static VedioManagerActivity openManager() {
		DownloadActivity downloads = Screens.downloads();
		Screens.tap(downloads, R.id.relative_vedio_manager);
		VedioManagerActivity manager = Screens.next(downloads, VedioManagerActivity.class);
		ExpandableListView list = manager.expandableListView;
		Screens.waitFor(() -> list.getExpandableListAdapter() != null
				|| manager.findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE);
		Screens.layout(manager);
		return manager;
	}

	/** The names on the manager's rows, groups and videos, from the top. */
	private static List<String> rows(VedioManagerActivity manager) {
		Screens.layout(manager);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < manager.expandableListView.getChildCount(); i++) {
			names.add(Screens.text(manager.expandableListView.getChildAt(i), R.id.tv_name));
		}
		return names;
	}

	@Test
	public void downloadOnMobileDataThenDeleteItInTheManager() throws Exception {
		// Downloads queue here and only run inside runHeldDownloads.
		DownloadManager.setExecutor(held::add);
		VedioCatalogActivity catalogue = openCatalogue();
		TextView download = firstDownloadButton(catalogue);
		assertEquals("Download", download.getText().toString());
		// The button's container takes the tap, not its label.
		Screens.tap((View) download.getParent());
		// On mobile data a download waits for a yes, told its size.
		View prompt = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		// The prompt is formatted with a size of 1 for this file.
		assertEquals(catalogue.getString(R.string.mobile_net_is_download, 1), Screens.text(prompt, R.id.text_content));
		Screens.tap(prompt.findViewById(R.id.button_ok));
		assertEquals(download.getContext().getString(R.string.waiting), download.getText().toString());
		// The file arrives once the screens have seen the download start, as with a real video.
		runHeldDownloads();
		Screens.waitFor(() -> "Downloaded".equals(download.getText().toString()));
		assertTrue(VideoDownloader.isVideoDownloaded(SONG));

		// The downloaded video plays from its file.
		Screens.tap(row(catalogue, 0).findViewById(R.id.ll_item1));
		VedioPlayerActivity player = Screens.next(catalogue, VedioPlayerActivity.class);
		KKVedioView video = (KKVedioView) player.findViewById(R.id.vv_videoview);
		// A downloaded video is set by path, with no URI.
		assertEquals(VideoDownloader.getVideoPath(SONG), shadowOf(video).getVideoPath());
		assertNull(shadowOf(video).getVideoURIString());

		VedioManagerActivity manager = openManager();
		// Group rows count as rows; the Downloading group shows even when empty.
		assertEquals(List.of("Downloading", "Downloaded", "ABC Song"), rows(manager));
		Screens.tap(manager, R.id.tv_edit);
		Screens.layout(manager);
		// Child 1 is the Downloaded group's row, as rows() lists it. Its tick leads to the video
		// under it being deleted.
		Screens.tap(manager.expandableListView.getChildAt(1).findViewById(R.id.cb_container));
		Screens.tap(manager, R.id.btn_delete);
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
		Screens.waitFor(() -> manager.findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE);
		assertFalse(VideoDownloader.isVideoDownloaded(SONG));
	}

	@Test
	public void pausedDownloadResumesFromTheManager() throws Exception {
		// On Wi-Fi no prompt comes between the tap and the download.
		Screens.connect(RuntimeEnvironment.getApplication(), ConnectivityManager.TYPE_WIFI);
		DownloadManager.setExecutor(held::add);
		VedioCatalogActivity catalogue = openCatalogue();
		TextView download = firstDownloadButton(catalogue);
		// On Wi-Fi it starts at once, and waits for its turn.
		Screens.tap((View) download.getParent());
		assertEquals(download.getContext().getString(R.string.waiting), download.getText().toString());
		// A second tap pauses it.
		Screens.tap((View) download.getParent());
		runHeldDownloads();
		Screens.waitFor(() -> "Paused".equals(download.getText().toString()));

		VedioManagerActivity manager = openManager();
		assertEquals(List.of("Downloading", "ABC Song", "Downloaded"), rows(manager));
		View song = manager.expandableListView.getChildAt(1);
		assertEquals("Paused", Screens.text(song, R.id.tv_pause_info));
		// This tap resumes the download; the new task is held until runHeldDownloads.
		Screens.tap(song);
		// It finishes while its group is folded, and still moves to the downloaded group.
		manager.expandableListView.collapseGroup(0);
		runHeldDownloads();
		Screens.waitFor(() -> VideoDownloader.isVideoDownloaded(SONG));
		Screens.idle();
		manager.expandableListView.expandGroup(0);
		// rows() only sees expanded children, so the order is read after the group is opened
		// again.
		Screens.waitFor(() -> rows(manager).equals(List.of("Downloading", "Downloaded", "ABC Song")));
		assertFalse(manager.expandableListView.getChildAt(2).findViewById(R.id.tv_pause_info).isShown());
	}
}
