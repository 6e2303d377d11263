package com.melravan.norrazo.activity;

import android.os.AsyncTask;

import com.melravan.norrazo.download.VideoDownloader;
import com.norrazo.provider.DownloadMediaDao;
import com.melravan.norrazo.utils.FileUtils3;

import java.util.List;

/**
 * Deletes the chosen downloaded and unfinished video records, and their files, off the UI thread.
 */
class VideoDeleteTask extends AsyncTask<Void, Void, Boolean> {
  final VedioManagerActivity activity;
  final List downloadedItems;
  final String[] urls;
  final List downloadingItems;
  final BaseMeadiaManagerActivity.ResultCallback callback;

  /**
   * The urls array must hold at least the combined size of both lists, because onPreExecute fills
   * it in that order.
   */
  VideoDeleteTask(VedioManagerActivity paramVedioManagerActivity, List paramList1, String[] paramArrayOfString, List paramList2, BaseMeadiaManagerActivity.ResultCallback paramResultCallback)
  {
    activity = paramVedioManagerActivity;
    downloadedItems = paramList1;
    urls = paramArrayOfString;
    downloadingItems = paramList2;
    callback = paramResultCallback;
  }

  @Override
  protected Boolean doInBackground(Void... paramArrayOfVoid)
  {
    return deleteInBackground(paramArrayOfVoid);
  }

  @Override
  protected void onPostExecute(Boolean paramBoolean)
  {
    notifyResult(paramBoolean);
  }

  protected Boolean deleteInBackground(Void... paramArrayOfVoid)
  {
    // Records for every collected URL are removed, then the files: a downloaded video's file
    // would otherwise still count as downloaded.
    DownloadMediaDao.deleteByUrls(activity.getApplicationContext(), urls);
    for (DownloadMediaDao.DownloadMediaItem localDownloadMediaItem : (List<DownloadMediaDao.DownloadMediaItem>)downloadedItems)
      FileUtils3.deleteFile(VideoDownloader.getVideoPath(localDownloadMediaItem.downloadUrl));
    // Unfinished downloads also leave a file behind
    for (DownloadMediaDao.DownloadMediaItem localDownloadMediaItem : (List<DownloadMediaDao.DownloadMediaItem>)downloadingItems)
      FileUtils3.deleteFile(VideoDownloader.getVideoPath(localDownloadMediaItem.downloadUrl));
    return true;
  }

  protected void notifyResult(Boolean paramBoolean)
  {
    callback.onResult(paramBoolean);
  }

  @Override
  protected void onPreExecute()
  {
    // Runs on the UI thread before the background step, so urls is fully filled before
    // deleteInBackground reads it.
    int i = 0;
    for (DownloadMediaDao.DownloadMediaItem localDownloadMediaItem1 : (List<DownloadMediaDao.DownloadMediaItem>)downloadedItems)
    {
      // Each URL's download, if running or waiting, is paused before its record is deleted.
      activity.downloader.downloadInBackground(activity.getApplicationContext(), localDownloadMediaItem1.downloadUrl);
      urls[i] = localDownloadMediaItem1.downloadUrl;
      i++;
    }
    for (DownloadMediaDao.DownloadMediaItem localDownloadMediaItem2 : (List<DownloadMediaDao.DownloadMediaItem>)downloadingItems)
    {
      activity.downloader.downloadInBackground(activity.getApplicationContext(), localDownloadMediaItem2.downloadUrl);
      urls[i] = localDownloadMediaItem2.downloadUrl;
      i++;
    }
  }
}
