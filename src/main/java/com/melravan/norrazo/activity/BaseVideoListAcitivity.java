/*
 * Base screen for video lists that loads the list in the background, tracks download progress and
 * starts playback or downloads after checking the network. onCreate builds shared state, calls the
 * subclass hooks in a fixed order, starts the load task and registers a local receiver for
 * download broadcasts. The receiver keeps two maps keyed by video uri (catalog items and download
 * records) in step with DownloadMediaDao and passes each event to updateDownloadState. On mobile
 * data without the stored permission, play and download requests first show a confirm dialog.
 * onDestroy cancels the load and unregisters the receiver.
 */
package com.melravan.norrazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.download.VideoDownloader;
import com.norrazo.provider.DownloadMediaDao;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.NetworkUtils;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.utils.net.VedioCatalogRequest;
import com.melravan.norrazo.view.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseVideoListAcitivity extends BaseActivity {
  /**
   * Kept in a field so onDestroy can cancel it.
   */
  protected AsyncTask<Void, Void, Map<String, DownloadMediaDao.DownloadMediaItem>> loadTask;
  protected VideoDownloader downloadHelper;
  protected DownloadReceiver downloadReceiver;
  /**
   * Suffix appended to the bare percent number, so 42 shows as 42 followed by this text.
   */
  protected String downloadedPercentText;
  /**
   * Filled only by addDownloadTask, and only when there is enough free space for the item. The
   * waiting broadcast builds a download record only for uris found here.
   */
  protected Map<String, VedioCatalogRequest.VideoItem> videoItems;
  protected Map<String, DownloadMediaDao.DownloadMediaItem> downloads;
  /**
   * Stays empty unless a subclass sets it; startPlayerActivity turns an empty value into
   * "high_school".
   */
  protected String gradeId = "";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId());
    downloadedPercentText = UiUtil.getStringRes(getApplicationContext(), R.string.video_downloaded_percent);
    videoItems = new HashMap<>();
    downloads = new HashMap<>();
    downloadHelper = new VideoDownloader();

    // Both maps are created above before the receiver is registered, so onReceive never finds them
    // null.
    initExtras();
    initViews();
    initAdapter();
    loadVideoList();
    registerDownloadReceiver();
    bindListeners();
  }

  protected abstract int getLayoutId();

  protected abstract void initViews();

  /**
   * Optional hook; the default does nothing.
   */
  protected void initExtras() {
  }

  protected abstract void initAdapter();

  protected abstract void bindListeners();

  private void registerDownloadReceiver() {
    downloadReceiver = new DownloadReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.melravan.norrazo.action.broadcast_download_vedio_progress");
    filter.addAction("com.melravan.norrazo.action.broadcast_download_vedio_pause");
    filter.addAction("com.melravan.norrazo.action.broadcast_download_vedio_finished");
    filter.addAction("com.melravan.norrazo.action.broadcast_download_vedio_start");
    filter.addAction("com.melravan.norrazo.action.broadcast_download_vedio_watting");
    LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
  }

  /**
   * In the shown broadcast calls isPaused is always false, and isWatting is true only for a
   * waiting broadcast about a video with no stored download url.
   */
  protected abstract void updateDownloadState(int progress, String url, boolean finished,
      boolean faield, boolean isPaused, boolean isWatting);

  protected void updateItemStatus(TextView download, VedioCatalogRequest.VideoItem video,
      int percent, boolean progress, boolean success, boolean finished,
      boolean watting, String uri) {
    // A row is updated only when one of its two videos has the broadcast uri. Download text
    // views that are null, and slots of a category with fewer videos, are skipped.
    if (download != null && video != null && uri.equals(video.uri)) {
      // Waiting wins over every other flag, so no percent is shown for a queued video.
      if (watting) {
        download.setText(R.string.waiting);
      } else {
        // The percent text is a default that the branches below may replace: 40 with progress true
        // shows paused, 100 with finished true shows download, and 100 with only success true
        // shows downloaded.
        download.setText(percent + downloadedPercentText);
        if (percent != 100 && progress) {// 下载暂停
          download.setText(R.string.video_download_paused);
        } else if (finished) {
          download.setText(R.string.download);
        } else if (success) {
          download.setText(R.string.video_downloaded);
        }
      }
    }
  }

  /**
   * Runs on the start broadcast; copies the catalog size into the stored download record and, when
   * the catalog item is known, sends two analytics events.
   */
  protected void recordDownloadClick(String url) {
    DownloadMediaDao.DownloadMediaItem item = downloads.remove(url);
    VedioCatalogRequest.VideoItem videoItem = videoItems.get(url);
    if (item != null && videoItem != null) {
      item.resourceSize = videoItem.size;
      downloads.put(url, item);
    }
    if (videoItem != null) {
      AnalyticsHelper.trackEventWithParam(getApplicationContext(), "vediolist_dwonload_click",
          "dwonload_vedio_key", String.valueOf(videoItem.id));
      AnalyticsHelper.trackEventWithParam(getApplicationContext(),
          "vediolist_dwonload_grade_id", "dwonload_vedio_key", gradeId);
    }
  }

  /**
   * Runs on pause; stores the byte count reached so far, and does nothing when no record exists
   * for the url.
   */
  protected void updateDownloadSize(String url, int localSize) {
    DownloadMediaDao.DownloadMediaItem item = downloads.remove(url);
    if (item != null) {
      item.localDownloadedSize = localSize;
      downloads.put(url, item);
    }
  }

  /**
   * Size in the message is whole megabytes plus one: 5,500,000 bytes gives 5 + 1 = 6, and an exact
   * 2 MB (2,097,152 bytes) gives 3.
   */
  protected void showMobileNetPlayDialog(final VedioCatalogRequest.VideoItem item,
      final boolean isOnline) {
    ConfirmDialog dialog = new ConfirmDialog(this);
    dialog.setMessage(
        String.format(getResources().getString(R.string.mobile_net_is_play), item.size / 1024 / 1024 + 1));
    dialog.setNegativeText(R.string.cancel);
    dialog.setPositiveText(R.string.play);
    dialog.setNegativeListener(new VideoCancelClickListener(this, dialog));
    dialog.setPositiveListener(new VideoDownloadClickListener(this, dialog, item, isOnline));
    dialog.show();
  }

  /**
   * Local videos play at once. Online videos on mobile data play only if the mobile setting allows
   * it, else a dialog asks; on other networks they play only when a connection exists, else a
   * toast is shown.
   */
  protected void checkNetworkAndPlay(VedioCatalogRequest.VideoItem item, boolean isOnline) {
    if (!isOnline) {
      startPlayerActivity(item, isOnline);
    } else {
      if (NetworkUtils.isMobileNetwork(this)) {
        boolean isMobileAllowed = SettingStore.getMobileVoice(this);
        if (isMobileAllowed) {
          startPlayerActivity(item, isOnline);
        } else {
          showMobileNetPlayDialog(item, isOnline);
        }
      } else {
        boolean connected = NetworkUtils.isNetworkAvailable(this);
        if (!connected) {
          UiUtil.showShortToastRes(this, R.string.net_is_not_word);
        } else {
          startPlayerActivity(item, isOnline);
        }
      }
    }
  }

  /**
   * The extras below are what VedioPlayerActivity receives; is_online is added only for online
   * playback and as the string "true", not a boolean.
   */
  protected void startPlayerActivity(VedioCatalogRequest.VideoItem item, boolean isOnline) {
    Intent i = new Intent(this, VedioPlayerActivity.class);
    i.putExtra("url", item.uri);
    i.putExtra("title", item.title);
    i.putExtra("id", item.id);
    // This overwrites the field itself, so later analytics events also send "high_school".
    if ("".equals(gradeId)) {
      gradeId = "high_school";
    }
    i.putExtra("grade_id", gradeId);
    if (isOnline) {
      i.putExtra("is_online", "true");
    }
    startActivity(i);
  }

  /**
   * The download is requested even when space is short; in that case the uri is not put in
   * videoItems, so the waiting broadcast creates no record for it.
   */
  protected void addDownloadTask(final VedioCatalogRequest.VideoItem item) {
    boolean hasMemory = FileUtils3.hasEnoughSpace(this, item.size);
    if (hasMemory) {
      videoItems.put(item.uri, item);
    }
    downloadHelper.downloadVideo(getApplicationContext(), item.uri);
  }

  /**
   * Same size formula as the play dialog.
   */
  protected void showMobileNetDownloadDialog(final VedioCatalogRequest.VideoItem item) {
    ConfirmDialog dialog = new ConfirmDialog(this);
    dialog.setMessage(
        String.format(getResources().getString(R.string.mobile_net_is_download), item.size / 1024 / 1024 + 1));
    dialog.setNegativeText(R.string.cancel_download);
    dialog.setPositiveText(R.string.ok);
    dialog.setNegativeListener(new VideoCancelClickListener(this, dialog));
    dialog.setPositiveListener(new VideoPlayClickListener(this, dialog, item));
    dialog.show();
  }

  /**
   * Same network branches as checkNetworkAndPlay, without the local shortcut and with
   * no-connection toasts.
   */
  protected void checkNetworkAndDownload(VedioCatalogRequest.VideoItem item) {
    if (NetworkUtils.isMobileNetwork(this)) {
      boolean isMobileAllowed = SettingStore.getMobileVoice(this);
      if (isMobileAllowed) {
        addDownloadTask(item);
      } else {
        showMobileNetDownloadDialog(item);
      }
    } else {
      boolean connected = NetworkUtils.isNetworkAvailable(this);
      if (!connected) {
        UiUtil.showShortToastRes(this, R.string.net_is_not_word);
      } else {
        addDownloadTask(item);
      }
    }
  }

  /**
   * Cancelling before unregistering, and both before super, stops load results and broadcasts from
   * reaching a destroyed screen.
   */
  @Override protected void onDestroy() {
    if (loadTask != null) {
      loadTask.cancel(true);
    }
    LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
    downloadReceiver = null;
    super.onDestroy();
  }

  /**
   * Reads the shared extras once, with 0 or false when missing, then branches on the action.
   */
  private class DownloadReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      int progress = intent.getIntExtra("progress", 0);
      String url = intent.getStringExtra("url");
      boolean faield = intent.getBooleanExtra("faield", false);
      boolean finished = intent.getBooleanExtra("finished", false);
      if ("com.melravan.norrazo.action.broadcast_download_vedio_progress".equals(action)) {
        updateDownloadState(progress, url, finished, faield, false, false);
      } else if ("com.melravan.norrazo.action.broadcast_download_vedio_pause".equals(action)) {
        int downloadSize = intent.getIntExtra("download_size", 0);
        updateDownloadSize(url, downloadSize);
        // A pause records the bytes reached so far and then marks the record paused.
        DownloadMediaDao.updateFlags(getApplicationContext(), url, true, false);
      } else if ("com.melravan.norrazo.action.broadcast_download_vedio_start".equals(action)) {
        // The start broadcast carries only the url used here.
        recordDownloadClick(url);
      } else if ("com.melravan.norrazo.action.broadcast_download_vedio_finished".equals(action)) {
        // On a finished event the progress value becomes the record's local size.
        updateDownloadState(progress, url, finished, faield, false, false);
        if (finished) {
          DownloadMediaDao.DownloadMediaItem item = downloads.remove(url);
          if (item != null) {
            item.localDownloadedSize = progress;
            downloads.put(url, item);
          }
        }
      } else if ("com.melravan.norrazo.action.broadcast_download_vedio_watting".equals(action)) {
        // A new record is built only when the stored record has no download url; otherwise the
        // existing record gets updateFlags with the reverse of the pause flags.
        if (videoItems != null && DownloadMediaDao.getItemByUrl(getApplicationContext(), url).downloadUrl
            == null) {
          updateDownloadState(progress, url, finished, faield, false, true);
          VedioCatalogRequest.VideoItem item = videoItems.get(url);
          if (item != null) {
            DownloadMediaDao.DownloadMediaItem mediaItem =
                new DownloadMediaDao.DownloadMediaItem();
            mediaItem.downloadUrl = url;
            mediaItem.localDownloadedSize = 0;
            mediaItem.resourceName = item.name;
            mediaItem.resourceSize = item.size;
            mediaItem.text4 = item.cover;
            mediaItem.hasText3 = true;
            // item.uri equals url here, because the item was looked up by url.
            downloads.put(item.uri, mediaItem);
            DownloadMediaDao.insertItem(getApplicationContext(), mediaItem);
          }
        } else {
          DownloadMediaDao.updateFlags(getApplicationContext(), url, false, true);
        }
      }
    }
  }

  /**
   * Runs once from onCreate; the task is kept so onDestroy can cancel it.
   */
  private void loadVideoList() {
    loadTask = new VideoInfoLoadTask(this);
    loadTask.execute();
  }
}
