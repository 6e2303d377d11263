/*
 * Click handler for a ConfirmDialog that dismisses it and then starts the player for the stored
 * video item, passing on the online flag given at construction.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.utils.net.VedioCatalogRequest;
import com.melravan.norrazo.view.ConfirmDialog;

class VideoDownloadClickListener
  implements View.OnClickListener
{
  final BaseVideoListAcitivity activity;
  final ConfirmDialog dialog;
  final VedioCatalogRequest.VideoItem item;
  final boolean online;

  VideoDownloadClickListener(BaseVideoListAcitivity paramBaseVideoListAcitivity, ConfirmDialog paramConfirmDialog, VedioCatalogRequest.VideoItem paramVideoItem, boolean paramBoolean)
  {
    activity = paramBaseVideoListAcitivity;
    dialog = paramConfirmDialog;
    item = paramVideoItem;
    online = paramBoolean;
  }

  @Override
  public void onClick(View paramView)
  {
    // Dismissed first, so the dialog is closed before startPlayerActivity runs.
    dialog.dismiss();
    activity.startPlayerActivity(item, online);
  }
}
