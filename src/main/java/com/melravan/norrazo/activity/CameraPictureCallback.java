/*
 * Handles a captured still picture for the scanner screen. The picture is used only while
 * captureCount equals the activity's retryCount. A matching picture that decodes is rotated by 90
 * degrees, passed through an external helper and handed to handleDecodeResult. Every other
 * outcome, including any thrown Exception or Error, ends in resetToScanning.
 */
package com.melravan.norrazo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.View;

class CameraPictureCallback implements Camera.PictureCallback {
    final CameraActivity activity;
    final int captureCount;

    CameraPictureCallback(CameraActivity activity, int i) {
        this.activity = activity;
        this.captureCount = i;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            this.activity.inactivityTimer.a();
            this.activity.playBeepAndVibrate();
            this.activity.setStatusBarMode(false);
            this.activity.viewfinderView.a();
            if (this.activity.cameraHandler != null) {
                this.activity.cameraHandler.a();
            }
            // The JPEG bytes are decoded with default options; a null bitmap means the data could
            // not be decoded.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            Bitmap bp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            // a stale capture (counter moved on) or an undecodable picture resets the scanner
            if (this.captureCount != this.activity.retryCount || bp == null) {
                this.activity.resetToScanning();
                return;
            }
            Matrix m = new Matrix();
            m.setRotate(90.0f);
            // Passing the matrix to createBitmap makes a rotated copy, with filtering on; the
            // source bitmap is recycled straight after because only the copy is used from here.
            Bitmap bp2 = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(), m, true);
            bp.recycle();
            Bitmap bp3 = mining.app.zxing.c.a.a(this.activity, bp2, mining.app.zxing.b.e.d().h(), 25);
            if (this.captureCount == this.activity.retryCount) {
                this.activity.shotResultImage.setVisibility(View.INVISIBLE);
                CameraActivity cameraActivity = this.activity;
                // Raising retryCount before the hand-off makes any other callback still holding
                // the old count fail the comparison; e.g. with captureCount 2 and retryCount 2,
                // the counter becomes 3, so a later callback built with 2 resets instead.
                cameraActivity.retryCount++;
                this.activity.handleDecodeResult(null, bp3);
                return;
            }
            bp3.recycle();
            this.activity.resetToScanning();
        } catch (Error error) {
            this.activity.resetToScanning();
        } catch (Exception e) {
            this.activity.resetToScanning();
        }
    }
}
