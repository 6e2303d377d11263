/*
 * Routes worker messages to the camera activity on the handler's thread. what 0 shows the error
 * toast and resets scanning, and what 3 is ignored. Any other code takes msg.obj as the result
 * list, hides the loading view, changes the status bar mode and shows the results.
 */
package com.melravan.norrazo.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.melravan.norrazo.R;

import java.util.List;

class CameraMessageHandler extends Handler {
    final CameraActivity activity;

    CameraMessageHandler(CameraActivity cameraActivity) {
        this.activity = cameraActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only 0 and 3 are singled out; every other value, including unexpected ones, reaches the
        // results branch, where msg.obj is cast to a List.
        if (msg.what == 0) {
            this.activity.showToast(R.string.camera_error_toast_text);
            this.activity.resetToScanning();
        } else if (msg.what == 3) {
        } else {
            this.activity.results = (List) msg.obj;
            this.activity.loadingView.setVisibility(View.GONE);
            this.activity.setStatusBarMode(true);
            this.activity.showResults();
        }
    }
}
