/*
 * Click handler that dismisses its ConfirmDialog first and then finishes the camera activity,
 * which leaves the camera screen.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;

class CameraExitClickListener implements View.OnClickListener {
    final CameraActivity activity;
    final ConfirmDialog dialog;

    CameraExitClickListener(CameraActivity cameraActivity, ConfirmDialog confirmDialog) {
        this.activity = cameraActivity;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.activity.finish();
    }
}
