/*
 * Lists downloaded and unfinished videos for the media manager base screen, reading both lists
 * from DownloadMediaDao. setupSubclass prepares a thumbnail cache and an image loader and
 * registers a local receiver for video download broadcasts. loadItems hands both lists to a
 * background VideoDeleteTask, which reports to the given callback. onDestroy cancels that task and
 * unregisters the receiver.
 */
package com.melravan.norrazo.activity;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.norrazo.provider.DownloadMediaDao;
import com.norrazo.provider.DownloadMediaDao.DownloadMediaItem;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.utils.net.LruCacheImageLoader;

import java.util.List;

/**
 * 视频管理器
 */
public class VedioManagerActivity extends BaseMeadiaManagerActivity {

	/**
	 * Cleared in onDestroy together with cancelling loadTask.
	 */
	private boolean isAlive = true;
	private AsyncTask<Void, Void, Boolean> loadTask;
	/**
	 * Capped at an eighth of the maximum heap in bytes: a 64 MiB heap gives 8,388,608.
	 */
	private LruCache<String, Bitmap> thumbnailCache;
	private ImageLoader imageLoader;
	private DownloadVedioBroadcastReceiver downloadReceiver;

	@Override
	protected String getManagerTitle() {
		return UiUtil.getStringRes(getApplicationContext(),
				R.string.vedio_manager);
	}

	@Override
	protected List<DownloadMediaItem> getDownloadedItems() {
		// Queried fresh on each call; nothing is cached in this class.
		return DownloadMediaDao.getFinishedItems(getApplicationContext());
	}

	@Override
	protected List<DownloadMediaItem> getDownloadingItems() {
		return DownloadMediaDao.getIncompleteItems(getApplicationContext());
	}

	@Override
	protected void onResume() {
		AnalyticsHelper.trackEvent(this, "vedio_manager_resume");
		super.onResume();
	}

	@Override
	protected void setupSubclass() {
		thumbnailCache = new VideoBitmapCache(this,
				(int) (Runtime.getRuntime().maxMemory() / 8));
		RequestQueue queue = RequestQueueProvider
				.getQueue(getApplicationContext());
		LruCacheImageLoader imageLoaderCache = LruCacheImageLoader
				.getInstance(queue);
		imageLoader = imageLoaderCache.getImageLoader();
		registerDownloadReceiver();
	}

	/**
	 * 注册下载监听接收器
	 */
	private void registerDownloadReceiver() {
		downloadReceiver = new DownloadVedioBroadcastReceiver();
		final IntentFilter f = new IntentFilter();
		// Five actions cover progress, pause, finish, start and waiting. As a local broadcast,
		// only senders in this process can reach the receiver.
		f.addAction("com.melravan.norrazo.action.broadcast_download_vedio_progress");
		f.addAction("com.melravan.norrazo.action.broadcast_download_vedio_pause");
		f.addAction("com.melravan.norrazo.action.broadcast_download_vedio_finished");
		f.addAction("com.melravan.norrazo.action.broadcast_download_vedio_start");
		f.addAction("com.melravan.norrazo.action.broadcast_download_vedio_watting");
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(downloadReceiver, f);
	}

	@Override
	protected void onDestroy() {
		isAlive = false;
		if (loadTask != null) {
			// Interruption is allowed, so a load that is already running may be stopped partway.
			loadTask.cancel(true);
		}
		// Must match the registration in setupSubclass. Unregistering stops further broadcasts from
		// reaching this destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				downloadReceiver);
		downloadReceiver = null;
		super.onDestroy();
	}

	@Override
	protected void loadItems(
			List<DownloadMediaItem> pendingItems,
			List<DownloadMediaItem> finishedItem, ResultCallback listener) {
		// One path slot per item across both lists: 3 finished and 2 pending items give an array
		// of 5.
		int count = finishedItem.size() + pendingItems.size();
		String[] videoPaths = new String[count];
		// Kept in loadTask so onDestroy can cancel it.
		loadTask = new VideoDeleteTask(this, finishedItem, videoPaths,
				pendingItems, listener);
		loadTask.execute();
	}

	@Override
	protected void loadCover(String uri, NetworkImageView thumbnailView) {
		// The fallback icon shows while the cover loads and stays if loading fails.
		thumbnailView
				.setDefaultImageResId(R.drawable.icon_vedio_loaind);
		thumbnailView.setErrorImageResId(R.drawable.icon_vedio_loaind);
		thumbnailView.setImageUrl(uri, imageLoader);
	}
}
