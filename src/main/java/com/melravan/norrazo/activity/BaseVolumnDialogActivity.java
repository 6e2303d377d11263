/*
 * Base activity that creates one VolumeHintController on the first showVolumeDialog, reuses it,
 * and stops its monitoring on destroy.
 */
package com.melravan.norrazo.activity;

import android.support.v4.app.FragmentActivity;

import com.melravan.norrazo.view.VolumeHintController;

public class BaseVolumnDialogActivity extends FragmentActivity {

  VolumeHintController volumeDialog;

  protected void setVolumeDialogEnabled(boolean enabled) {
    if (volumeDialog != null) {
      volumeDialog.updateVolumeIcon(enabled);
    }
  }

  protected boolean shouldShowVolumeDialog() {
    return false;
  }

  protected void showVolumeDialog() {
    if (volumeDialog == null) {
      volumeDialog = new VolumeHintController(this, new VolumeChangeListener(this));
    }
    volumeDialog.startMonitoring();
  }

  protected void hideVolumeDialog() {
    // Precondition: showVolumeDialog must have run first, since no null check is made here.
    volumeDialog.hideVolumeIcon();
  }

  @Override
  protected void onDestroy() {
    if (volumeDialog != null) {
      volumeDialog.stopMonitoring();
    }
    super.onDestroy();
  }
}
