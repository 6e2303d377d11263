package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.download.VideoDownloader;
import com.norrazo.provider.DownloadMediaDao;
import com.melravan.norrazo.utils.net.VedioCatalogRequest;

/**
 * Sends each click in a catalog row to "more", play or download, using the view holder stored as
 * the clicked view's tag.
 */
class VideoCatalogRowClickListener
  implements View.OnClickListener
{
  final VedioCatalogActivity.CatalogAdapter adapter;

  VideoCatalogRowClickListener(VedioCatalogActivity.CatalogAdapter paramCatalogAdapter)
  {
    adapter = paramCatalogAdapter;
  }

  @Override
  public void onClick(View paramView)
  {
    VedioCatalogActivity.CatalogViewHolder localCatalogViewHolder = (VedioCatalogActivity.CatalogViewHolder)paramView.getTag();
    // The more and detail buttons both open the full list of the row's catalog item.
    if ((paramView.equals(localCatalogViewHolder.moreButton)) || (paramView.equals(localCatalogViewHolder.detailButton)))
    {
      adapter.openMoreVideos(localCatalogViewHolder.catalogItem);
      return;
    }
    VedioCatalogRequest.VideoItem localObject2 = null;
    if (paramView.equals(localCatalogViewHolder.item1Layout))
    {
      VedioCatalogRequest.VideoItem localVideoItem1 = localCatalogViewHolder.firstVideo;
      if (localVideoItem1 != null)
        adapter.activity.checkNetworkAndPlay(localVideoItem1, !VideoDownloader.isVideoDownloaded(localVideoItem1.uri));
    }
    else if (paramView.equals(localCatalogViewHolder.item2Layout))
    {
      VedioCatalogRequest.VideoItem localVideoItem2 = localCatalogViewHolder.secondVideo;
      if (localVideoItem2 != null)
        adapter.activity.checkNetworkAndPlay(localVideoItem2, !VideoDownloader.isVideoDownloaded(localVideoItem2.uri));
    }
    else
    {
      // Download clicks come from the parent of each download text. Any other view leaves the item
      // null and does nothing.
      if (paramView.equals(localCatalogViewHolder.download1Text.getParent()))
        localObject2 = localCatalogViewHolder.firstVideo;
      else if (paramView.equals(localCatalogViewHolder.download2Text.getParent()))
        localObject2 = localCatalogViewHolder.secondVideo;
      if (localObject2 != null)
      {
        // A task already in progress is registered in videoItems, once per URL, before the
        // downloader is called for its URL.
        if (VideoDownloader.isTaskActive(localObject2.uri))
        {
          if (!adapter.activity.videoItems.containsKey(localObject2.uri))
            adapter.activity.videoItems.put(localObject2.uri, localObject2);
          adapter.activity.downloadHelper.downloadInBackground(adapter.activity.getApplicationContext(), localObject2.uri);
        }
        else if (!VideoDownloader.isVideoDownloaded(localObject2.uri))
        {
          // With no stored record (an empty item comes back), the tap on a download text's parent
          // starts the first download.
          if (DownloadMediaDao.getItemByUrl(adapter.activity.getApplicationContext(), localObject2.uri).downloadUrl == null)
          {
            if ((!paramView.equals(localCatalogViewHolder.item1Layout)) && (!paramView.equals(localCatalogViewHolder.item2Layout)))
            {
              if ((paramView.equals(localCatalogViewHolder.download1Text.getParent())) || (paramView.equals(localCatalogViewHolder.download2Text.getParent())))
                adapter.activity.checkNetworkAndDownload(localObject2);
            }
            else
            {
              adapter.activity.checkNetworkAndPlay(localObject2, true);
            }
          }
          else
          {
            // A stored record without a finished file goes back to download.
            adapter.activity.checkNetworkAndDownload(localObject2);
          }
        }
        else if (VideoDownloader.isVideoDownloaded(localObject2.uri))
        {
          // A finished file plays from local storage.
          adapter.activity.checkNetworkAndPlay(localObject2, false);
        }
      }
    }
  }
}
