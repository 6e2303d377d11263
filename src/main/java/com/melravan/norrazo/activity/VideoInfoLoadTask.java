/*
 * Loads the incomplete download records off the UI thread into a map keyed by download URL, then
 * merges that map into the activity's downloads on the UI thread. onPreExecute does nothing.
 */
package com.melravan.norrazo.activity;

import android.os.AsyncTask;

import com.norrazo.provider.DownloadMediaDao;

import java.util.HashMap;
import java.util.Map;

class VideoInfoLoadTask extends AsyncTask<Void, Void, Map<String, DownloadMediaDao.DownloadMediaItem>> {
  final BaseVideoListAcitivity activity;

  VideoInfoLoadTask(BaseVideoListAcitivity paramBaseVideoListAcitivity)
  {
    activity = paramBaseVideoListAcitivity;
  }

  @Override
  protected Map<String, DownloadMediaDao.DownloadMediaItem> doInBackground(Void... paramArrayOfVoid)
  {
    return loadInBackground(paramArrayOfVoid);
  }

  @Override
  protected void onPostExecute(Map<String, DownloadMediaDao.DownloadMediaItem> paramMap)
  {
    applyResult(paramMap);
  }

  protected void applyResult(Map<String, DownloadMediaDao.DownloadMediaItem> paramMap)
  {
    // putAll adds and overwrites entries but never removes any, so entries already in downloads
    // that are no longer incomplete stay.
    activity.downloads.putAll(paramMap);
  }

  protected Map<String, DownloadMediaDao.DownloadMediaItem> loadInBackground(Void... paramArrayOfVoid)
  {
    Map<String, DownloadMediaDao.DownloadMediaItem> localHashMap = new HashMap<>();
    // If two records share a download URL, only the later one stays in the map.
    for (DownloadMediaDao.DownloadMediaItem localDownloadMediaItem : DownloadMediaDao.getIncompleteItems(activity.getApplicationContext()))
      localHashMap.put(localDownloadMediaItem.downloadUrl, localDownloadMediaItem);
    return localHashMap;
  }

  @Override
  protected void onPreExecute()
  {
  }
}
