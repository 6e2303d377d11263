/*
 * Click handler for a ConfirmDialog of BaseVideoListAcitivity that only dismisses the dialog, so
 * this button starts neither playback nor a download.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;

class VideoCancelClickListener
  implements View.OnClickListener
{
  final BaseVideoListAcitivity activity;
  final ConfirmDialog dialog;

  VideoCancelClickListener(BaseVideoListAcitivity paramBaseVideoListAcitivity, ConfirmDialog paramConfirmDialog)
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
