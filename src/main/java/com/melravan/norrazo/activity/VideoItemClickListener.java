/*
 * Click handler for rows of the more-video list that chooses between playing and downloading from
 * the clicked view and the video's download state. The row holder comes from the view's tag, so
 * views without a VideoViewHolder tag or with a null item are ignored.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.download.VideoDownloader;
import com.norrazo.provider.DownloadMediaDao;
import com.melravan.norrazo.utils.net.VedioCatalogRequest;

class VideoItemClickListener implements View.OnClickListener {
    final MoreVideoActivity.VideoListAdapter adapter;

    VideoItemClickListener(MoreVideoActivity.VideoListAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        if (v.getTag() instanceof MoreVideoActivity.VideoViewHolder) {
            MoreVideoActivity.VideoViewHolder holder = (MoreVideoActivity.VideoViewHolder) v.getTag();
            VedioCatalogRequest.VideoItem item = holder.item;
            if (item != null) {
                // A container tap plays at once, with the second argument true when the video is
                // not yet downloaded.
                if (v.equals(holder.container)) {
                    this.adapter.activity.checkNetworkAndPlay(item, !VideoDownloader.isVideoDownloaded(item.uri));
                } else if (VideoDownloader.isTaskActive(item.uri)) {
                    if (!this.adapter.activity.videoItems.containsKey(item.uri)) {
                        this.adapter.activity.videoItems.put(item.uri, item);
                    }
                    this.adapter.activity.downloadHelper.downloadInBackground(this.adapter.activity.getApplicationContext(), item.uri);
                } else if (!VideoDownloader.isVideoDownloaded(item.uri)) {
                    // A stored record with a download url goes straight to download; without one,
                    // the clicked view decides between play and download.
                    if (DownloadMediaDao.getItemByUrl(this.adapter.activity.getApplicationContext(), item.uri).downloadUrl == null) {
                        if (v.equals(holder.container)) {
                            this.adapter.activity.checkNetworkAndPlay(item, true);
                        } else if (v.equals(holder.downloadButton)) {
                            this.adapter.activity.checkNetworkAndDownload(item);
                        }
                    } else {
                        this.adapter.activity.checkNetworkAndDownload(item);
                    }
                } else if (VideoDownloader.isVideoDownloaded(item.uri)) {
                    this.adapter.activity.checkNetworkAndPlay(item, false);
                }
            }
        }
    }
}
