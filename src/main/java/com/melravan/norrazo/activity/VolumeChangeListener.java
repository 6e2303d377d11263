/*
 * On each volume change, the activity's volume dialog gets setShowOnChange with the current result
 * of shouldShowVolumeDialog.
 */
package com.melravan.norrazo.activity;

import com.melravan.norrazo.utils.VolumeMonitor;

class VolumeChangeListener
  implements VolumeMonitor.OnVolumeChangeListener
{
  final BaseVolumnDialogActivity activity;

  VolumeChangeListener(BaseVolumnDialogActivity paramBaseVolumnDialogActivity)
  {
    activity = paramBaseVolumnDialogActivity;
  }

  @Override
  public void onVolumeChanged(int paramInt)
  {
    activity.volumeDialog.setShowOnChange(activity.shouldShowVolumeDialog());
  }
}
