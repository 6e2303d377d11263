package com.melravan.norrazo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.GlobalConfig;

/**
 * Crops the portrait: the picture from "imaged_path" is moved and zoomed under the crop frame,
 * and saving writes what lies inside the frame to image/portarit.png in the cache. The result
 * carries "isSave", true once the file is written.
 */
public class ScreenShotImageActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	/** The picture is decoded at most this size on its longer side. */
	private static final int MAX_DECODE_SIZE = 1280;

	private ImageView imageView;
	private View frameView;
	private View cancelButton;
	private View saveButton;

	private Bitmap source;
	private final Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private float lastX;
	private float lastY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("imaged_path");
		// An empty or missing path is never decoded.
		source = TextUtils.isEmpty(path) ? null : decode(path);
		// A gallery address that could not be turned into a file, or a file that is no picture.
		if (source == null) {
			finish();
			return;
		}

		setContentView(R.layout.activity_screen_shot_image);
		imageView = (ImageView) findViewById(R.id.screenshot_img);
		frameView = findViewById(R.id.screenshot);
		cancelButton = findViewById(R.id.screenshot_img_cancel);
		saveButton = findViewById(R.id.screenshot_img_save);

		// setImageMatrix has an effect only with the MATRIX scale type.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setImageBitmap(source);
		imageView.setOnTouchListener(this);
		scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The zoom is applied after the current transform, around the fingers' focus
				// point, so the spot under the fingers stays in place.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				imageView.setImageMatrix(matrix);
				return true;
			}
		});
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		// The first fit needs the sizes of the laid out views.
		imageView.post(new Runnable() {
			@Override
			public void run() {
				fitToFrame();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// imageView is still null when onCreate finished early.
		if (imageView != null) {
			// The view lets go of the bitmap before it is recycled, so it never draws a recycled
			// bitmap.
			imageView.setImageBitmap(null);
		}
		if (source != null) {
			source.recycle();
			source = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(saveButton)) {
			save();
		} else if (v.equals(cancelButton)) {
			finish();
		}
	}

	/** One finger moves the picture, two fingers zoom it. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The scale detector sees every event, including the ones that also move the picture.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// No move during a pinch, so the two gestures don't add up; the last point is
				// still updated so the next move starts from here.
				if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					imageView.setImageMatrix(matrix);
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger left on the screen goes on moving from where it is.
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(remaining);
				lastY = event.getY(remaining);
				break;
		}
		// Every touch is consumed, so the rest of the gesture keeps coming to this view.
		return true;
	}

	/** Scales the picture to just cover the frame and centres it on the frame. */
	private void fitToFrame() {
		int[] frameOffset = frameOffsetInImage();
		float frameWidth = frameView.getWidth();
		float frameHeight = frameView.getHeight();
		// Sizes are 0 before layout, and the fit is then skipped.
		if (frameWidth <= 0 || frameHeight <= 0) {
			return;
		}
		// The larger ratio makes the picture cover the frame both ways. Example: a 1000x500
		// picture and a 300x300 frame give max(0.3, 0.6) = 0.6, so 600x300, shifted 150 px left to
		// centre it.
		float scale = Math.max(frameWidth / source.getWidth(), frameHeight / source.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(frameOffset[0] + (frameWidth - source.getWidth() * scale) / 2,
				frameOffset[1] + (frameHeight - source.getHeight() * scale) / 2);
		imageView.setImageMatrix(matrix);
	}

	/** Where the frame's top left corner lies in the picture's drawing area. */
	private int[] frameOffsetInImage() {
		int[] image = new int[2];
		int[] frame = new int[2];
		imageView.getLocationInWindow(image);
		frameView.getLocationInWindow(frame);
		// The image matrix works inside the view's padding, so the padding is taken off.
		return new int[]{frame[0] - image[0] - imageView.getPaddingLeft(),
				frame[1] - image[1] - imageView.getPaddingTop()};
	}

	private void save() {
		int width = frameView.getWidth();
		int height = frameView.getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		int[] frameOffset = frameOffsetInImage();
		// The output has the frame's on-screen size, not the source's resolution.
		Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cropped);
		// Shifting the canvas puts the frame's corner at 0,0, so drawing with the same matrix
		// reproduces what the frame shows.
		canvas.translate(-frameOffset[0], -frameOffset[1]);
		canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		UserInfoActivity.savePortraitToFile(cropped, GlobalConfig.getCachePath() + "image/portarit.png");
		cropped.recycle();

		Intent result = new Intent();
		result.putExtra("isSave", true);
		setResult(RESULT_OK, result);
		finish();
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the size, with no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Halves until the longer side fits. Example: a 4000 px side goes 4000, 2000, 1000, so
		// sampleSize is 4. An unreadable file gives -1 sizes and leaves it at 1, and the second
		// decode then returns null.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIZE) {
			sampleSize *= 2;
		}
		// New options so inJustDecodeBounds is off and the pixels are decoded.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
