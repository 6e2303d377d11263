/*
 * Dismisses the given ConfirmDialog on a click and does nothing else, so this handler starts no
 * playback and no download.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;

class VideoDialogCancelListener
  implements View.OnClickListener
{
  final BaseVideoListAcitivity activity;
  final ConfirmDialog dialog;

  VideoDialogCancelListener(BaseVideoListAcitivity paramBaseVideoListAcitivity, ConfirmDialog paramConfirmDialog)
  {
    activity = paramBaseVideoListAcitivity;
    dialog = paramConfirmDialog;
  }

  @Override
  public void onClick(View paramView)
  {
    dialog.dismiss();
  }
}
