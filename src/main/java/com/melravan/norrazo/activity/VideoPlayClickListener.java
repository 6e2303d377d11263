/*
 * Click handler for a ConfirmDialog that dismisses it and then passes the video item given at
 * construction to addDownloadTask on BaseVideoListAcitivity.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.utils.net.VedioCatalogRequest;
import com.melravan.norrazo.view.ConfirmDialog;

class VideoPlayClickListener
  implements View.OnClickListener
{
  final BaseVideoListAcitivity activity;
  final ConfirmDialog dialog;
  final VedioCatalogRequest.VideoItem item;

  VideoPlayClickListener(BaseVideoListAcitivity paramBaseVideoListAcitivity, ConfirmDialog paramConfirmDialog, VedioCatalogRequest.VideoItem paramVideoItem)
  {
    activity = paramBaseVideoListAcitivity;
    dialog = paramConfirmDialog;
    item = paramVideoItem;
  }

  @Override
  public void onClick(View paramView)
  {
    dialog.dismiss();
    activity.addDownloadTask(item);
  }
}
