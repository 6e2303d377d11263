/*
 * Stand-in for mining.app.zxing.b.e, the camera manager of the mining.app.zxing camera-and-decode
 * wrapper (a ZXing scanner copy shipped as a library, under shortened names), which no public
 * registry serves. It drives android.hardware.Camera and keeps the capture mode.
 */
package mining.app.zxing.b;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class e {
	private static e instance;

	private final Context context;
	private Camera camera;
	private boolean previewing;
	private g mode = g.BAR_CODE;

	private e(Context context) {
		this.context = context;
	}

	/** Creates the manager once; later calls keep the first one. */
	public static void a(Application application) {
		if (instance == null) {
			instance = new e(application);
		}
	}

	/** The manager, or null before a(Application). */
	public static e d() {
		return instance;
	}

	/** The capture mode. */
	public g a() {
		return mode;
	}

	public void a(g mode) {
		this.mode = mode;
	}

	/** Turns the torch on or off; does nothing while the camera is closed. */
	public void a(boolean on) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
	}

	/**
	 * Opens the camera onto the preview surface, turned for a portrait screen. Camera.open throws
	 * RuntimeException when the camera is in use; IOException when there is no camera or the
	 * surface cannot take the preview.
	 */
	public void a(SurfaceHolder holder) throws IOException {
		if (camera != null) {
			return;
		}
		camera = Camera.open();
		if (camera == null) {
			throw new IOException("no camera");
		}
		camera.setPreviewDisplay(holder);
		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
	}

	/** Stops the preview and releases the camera. */
	public void e() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Takes a JPEG picture; the preview stops, as Camera.takePicture does. */
	public void a(Camera.PictureCallback callback) {
		previewing = false;
		camera.takePicture(null, null, callback);
	}

	/**
	 * The framing rectangle in screen pixels, centred: three quarters of the screen wide, half as
	 * high for a barcode and a portrait page shape otherwise.
	 */
	public Rect h() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels * 3 / 4;
		int height = mode == g.BAR_CODE ? width / 2 : Math.min(width * 4 / 3, metrics.heightPixels * 3 / 4);
		int left = (metrics.widthPixels - width) / 2;
		int top = (metrics.heightPixels - height) / 2;
		return new Rect(left, top, left + width, top + height);
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Asks for the next preview frame: it is sent to handler as message what with arg1 width,
	 * arg2 height and obj the NV21 bytes.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}
}
