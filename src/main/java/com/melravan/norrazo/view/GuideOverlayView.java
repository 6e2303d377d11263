package com.melravan.norrazo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.UiUtil;

/**
 * Full-screen overlay that dims the screen and animates a transparent circle or rectangle growing
 * over the target view, with a text hint beside it. Drawing runs on its own thread once the
 * surface exists.
 */
public class GuideOverlayView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {

	/**
	 * The thread that actually draws the animation
	 */
	private Thread drawThread;
	private final SurfaceHolder holder;
	private Canvas canvas;
	private final boolean circleMode;
	/**
	 * Static, so the latest constructed overlay's context is the one GuideRenderer reads for the
	 * status bar height.
	 */
	private static Context context;
	private final GuideRenderer renderer;

	/**
	 * Holds the geometry and paint for one highlight and advances its size one step per frame.
	 */
	public static class GuideRenderer {

		private final float maxRadius;
		private final float maxWidth;
		private final float maxHeight;
		private final float centerX;
		private final float centerY;
		private float radius;
		private float currentWidth;
		private float currentHeight;
		private final Paint paint;
		private final String text;
		private final int textSize;
		private float textX;
		private float textY;

		public GuideRenderer(View targetView, String text, int width,
				int height, int textSize, int scale) {
			final int location[] = new int[2];
			targetView.getLocationOnScreen(location);
			// scale is a percentage of the target size, so 100 keeps it and 150 enlarges it by
			// half.
			int w = scale * targetView.getWidth() / 100;
			int h = scale * targetView.getHeight() / 100;
			// A target not yet laid out reports width 0; fixed sizes are used then so the
			// highlight still shows.
			if (w > 0) {
				// Radius is half the larger side plus 10 px, e.g. 200x80 gives 110.
				maxRadius = ((h > w) ? h / 2 : w / 2) + 10;
				maxWidth = (w / 2) + 10;
				maxHeight = h / 2;
			} else {
				maxRadius = 40;
				maxWidth = 80;
				maxHeight = 40;
			}
			centerX = location[0] + (targetView.getWidth() / 2);
			// Screen coordinates include the status bar, which the overlay surface does not, so
			// its height is subtracted.
			centerY = location[1] - FileUtils3.getStatusBarHeight(context) + (targetView.getHeight() / 2);
			radius = 0;
			// Paint object used to draw canvas
			paint = new Paint();
			this.text = text;
			this.textSize = textSize;
			Rect r = new Rect();
			paint.setTextSize(this.textSize);
			paint.getTextBounds(text, 0, text.length(), r);
			int textWidth = r.width();
			// Text is kept 20 px from the left or right screen edge when centering it on the
			// target would run off screen.
			if (centerX < textWidth / 2) {
				textX = 20;
			} else if (centerX < (width - textWidth / 2)) {
				textX = centerX - (r.width() / 2);
			} else {
				textX = width - textWidth - 20;
			}
			// In the lower half of the screen the text goes above the target, otherwise below it.
			if (centerY > (height / 2)) {
				textY = centerY - r.height() - 50;
			} else {
				textY = centerY + targetView.getHeight() + r.height();
			}

		}

		// Draws one frame of the growing circle highlight
		public void drawCircleFrame(Canvas canvas) {
			// Clear the old frame
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// Background transparency
			canvas.drawARGB(204, 0, 0, 0);
			// set pen color
			paint.setColor(Color.WHITE);
			// Text is drawn before the CLEAR mode is set; drawn after it, it would erase pixels
			// instead of painting white.
			paint.setTextSize(textSize);
			canvas.drawText(this.text, this.textX, this.textY, this.paint);
			// Following shapes clear the background
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			// Cut out the highlight circle
			canvas.drawCircle(centerX, centerY, radius, paint);

			// Cleanup paint
			paint.reset();
		}

		/**
		 * Draws one frame of the growing rectangle highlight; the text comes after the cutout and
		 * paint's mode is cleared in between, so order matters here.
		 */
		public void drawRectFrame(Canvas canvas) {
			// Clear the old frame
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// Background transparency
			canvas.drawARGB(204, 0, 0, 0);
			// Following shapes clear the background
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			// Cut out the highlight rectangle
			canvas.drawRect(centerX - currentWidth, centerY - currentHeight,
					centerX + currentWidth, centerY + currentHeight, paint);
			// set text
			paint.setXfermode(null);
			paint.setColor(Color.WHITE);
			paint.setTextSize(textSize);
			canvas.drawText(this.text, this.textX, this.textY, this.paint);
			// Cleanup paint
			paint.reset();
		}

		/**
		 * Width grows in proportion to height so both reach their maximum together; returns false
		 * once either passes its limit.
		 */
		public boolean stepExpansion() {
			// maxHeight of zero (a target under 2 px tall) makes this ratio infinite or NaN.
			currentWidth += (maxWidth / maxHeight) * 2.0f;
			currentHeight += 2;
			return currentWidth <= maxWidth && currentHeight <= maxHeight;
		}

		/**
		 * Grows by 5 px per frame until past maxRadius, so the last frame may exceed it by up to 5
		 * px.
		 */
		public boolean stepRadius() {
			boolean result;
			if (radius > maxRadius) {
				result = false;
			} else {
				radius += 5;
				result = true;
			}
			return result;
		}

	}

	/**
	 * The context must be an Activity; it is cast for the screen size.
	 */
	public GuideOverlayView(Context context, View targetView, boolean circle,
			String text) {
		super(context);
		GuideOverlayView.context = context;

		// Get the surface holder and listen for events so we
		// know what to do when the surface is created, destroyed,
		// and changed
		holder = getHolder();
		holder.addCallback(this);

		// Screen size
		int w = UiUtil.getScreenWidth((Activity) context);
		int h = UiUtil.getScreenHeight((Activity) context);

		int textSize = (int) context.getResources().getDimensionPixelSize(
				R.dimen.text_size_18sp);

		// Create new pens to use at draw time
		renderer = new GuideRenderer(targetView, text, w, h, textSize, 100);

		// Puts the surface above the window and makes it transparent so the dimmed layer can have
		// see-through holes.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.circleMode = circle;
		setOnClickListener(new OverlayClickListener(this));
	}

	public GuideOverlayView(Context context, View targetView, boolean circle,
			String text, int scale) {
		super(context);
		GuideOverlayView.context = context;

		// Get the surface holder and listen for events so we
		// know what to do when the surface is created, destroyed,
		// and changed
		holder = getHolder();
		holder.addCallback(this);
		// Screen size
		int w = UiUtil.getScreenWidth((Activity) context);
		int h = UiUtil.getScreenHeight((Activity) context);

		int textSize = (int) context.getResources().getDimensionPixelSize(
				R.dimen.text_size_18sp);

		// Create new pens to use at draw time
		renderer = new GuideRenderer(targetView, text, w, h, textSize, scale);

		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.circleMode = circle;
		setOnClickListener(new OverlayClickListener(this));
	}

	/**
	 * Draws frames about every 16 ms until the highlight reaches full size, then stops, leaving
	 * the last frame on screen.
	 */
	@Override
	public void run() {
		try {
			if (circleMode) {
				while (renderer.stepRadius()) {
					// Lock the canvas before drawing
					canvas = holder.lockCanvas();
					// lockCanvas returns null when the surface is gone; such a step is skipped
					// without drawing or sleeping.
					if (canvas != null) {
						renderer.drawCircleFrame(canvas);
						holder.unlockCanvasAndPost(canvas);
						try {
							// Sleep a bit before drawing the next frame
							Thread.sleep(16);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				while (renderer.stepExpansion()) {
					// Lock the canvas before drawing
					canvas = holder.lockCanvas();
					if (canvas != null) {
						renderer.drawRectFrame(canvas);
						holder.unlockCanvasAndPost(canvas);
						try {
							// Sleep a bit before drawing the next frame
							Thread.sleep(16);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}

	// Fires immediately after the surface is created
	// Create and start the drawThread
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// A new thread starts each time the surface is created, so the animation replays from its
		// current size.
		drawThread = new Thread(this);
		drawThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}
}
