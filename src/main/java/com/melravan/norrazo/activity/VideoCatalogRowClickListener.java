/*
 * Handles taps in a video catalogue row, whose views carry the row's CatalogViewHolder as their
 * tag. The more and detail buttons open the item's further videos, and each item layout calls
 * checkNetworkAndPlay with a flag set when the video isn't downloaded. Each download text's parent
 * resumes, starts or plays its video, depending on whether a task is active and whether the file
 * is downloaded.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.download.VideoDownloader;
import com.norrazo.provider.DownloadMediaDao;
import com.melravan.norrazo.utils.net.VedioCatalogRequest;

class VideoCatalogRowClickListener
  implements View.OnClickListener
{
  final VedioCatalogActivity.CatalogAdapter adapter;

  VideoCatalogRowClickListener(VedioCatalogActivity.CatalogAdapter adapter)
  {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View view)
  {
    // Every view given this listener must carry the holder as its tag, or the cast or the field
    // reads below fail.
    VedioCatalogActivity.CatalogViewHolder holder = (VedioCatalogActivity.CatalogViewHolder)view.getTag();
    if ((view.equals(holder.moreButton)) || (view.equals(holder.detailButton)))
    {
      adapter.openMoreVideos(holder.catalogItem);
      return;
    }
    VedioCatalogRequest.VideoItem downloadVideo = null;
    if (view.equals(holder.item1Layout))
    {
      VedioCatalogRequest.VideoItem firstVideo = holder.firstVideo;
      // The flag is the negation of isVideoDownloaded, so it is true only for a video with no
      // downloaded copy.
      if (firstVideo != null)
        adapter.activity.checkNetworkAndPlay(firstVideo, !VideoDownloader.isVideoDownloaded(firstVideo.uri));
    }
    else if (view.equals(holder.item2Layout))
    {
      VedioCatalogRequest.VideoItem secondVideo = holder.secondVideo;
      if (secondVideo != null)
        adapter.activity.checkNetworkAndPlay(secondVideo, !VideoDownloader.isVideoDownloaded(secondVideo.uri));
    }
    else
    {
      if (view.equals(holder.download1Text.getParent()))
        downloadVideo = holder.firstVideo;
      else if (view.equals(holder.download2Text.getParent()))
        downloadVideo = holder.secondVideo;
      if (downloadVideo != null)
      {
        // Checked first, so an item with an active task never reaches the download or play
        // branches; videoItems keeps the first item stored for each URI.
        if (VideoDownloader.isTaskActive(downloadVideo.uri))
        {
          if (!adapter.activity.videoItems.containsKey(downloadVideo.uri))
            adapter.activity.videoItems.put(downloadVideo.uri, downloadVideo);
          adapter.activity.downloadHelper.downloadInBackground(adapter.activity.getApplicationContext(), downloadVideo.uri);
        }
        else if (!VideoDownloader.isVideoDownloaded(downloadVideo.uri))
        {
          // With no stored record (an empty item comes back), the tap on a download text's parent
          // starts the first download.
          if (DownloadMediaDao.getItemByUrl(adapter.activity.getApplicationContext(), downloadVideo.uri).downloadUrl == null)
          {
            if ((!view.equals(holder.item1Layout)) && (!view.equals(holder.item2Layout)))
            {
              if ((view.equals(holder.download1Text.getParent())) || (view.equals(holder.download2Text.getParent())))
                adapter.activity.checkNetworkAndDownload(downloadVideo);
            }
            else
            {
              adapter.activity.checkNetworkAndPlay(downloadVideo, true);
            }
          }
          else
          {
            // This branch and the no-record branch both reach checkNetworkAndDownload for a
            // download text's parent, so a tap there downloads whether or not a record exists.
            adapter.activity.checkNetworkAndDownload(downloadVideo);
          }
        }
        else if (VideoDownloader.isVideoDownloaded(downloadVideo.uri))
        {
          adapter.activity.checkNetworkAndPlay(downloadVideo, false);
        }
      }
    }
  }
}
