/*
 * A translucent SurfaceView added to the activity's decor view. It dims the screen and cuts a
 * rounded hole around a scaled anchor, widening the hole from a zero-width line at the anchor's
 * centre to its full width, with text labels drawn above. show() records anchor, scale and offset,
 * attaches the view and starts a drawing thread, either at once if the surface exists or later
 * from surfaceCreated. run() widens and redraws every 20 ms. Any touch removes the view and
 * notifies the OnDismissListener.
 */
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
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.melravan.norrazo.book.PageDao;
import com.melravan.norrazo.utils.UiUtil;

public class TourHighlightView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener, Runnable {

	private SurfaceHolder holder;
	/**
	 * Anchor bounds in unscaled coordinates; scaleX and scaleY convert them to screen pixels.
	 */
	private int left, top, right, bottom;
	/**
	 * Pixels added to each side of the highlight per frame.
	 */
	private int paddingX;
	private int cornerRadius;
	private Paint paint;
	private OnDismissListener listener;
	private RectF highlightRect;
	/**
	 * Window y of the cover view, added to every scaled vertical coordinate.
	 */
	private int offsetY;
	private boolean visible;
	/**
	 * Loop flag for run(). show() sets it; run() clears it when the box is complete, and
	 * surfaceDestroyed clears it too.
	 */
	private boolean running;
	private String[] texts;
	private float scaleX;
	private float scaleY;
	
	public interface OnDismissListener {
		void onDismiss();
	}

	public TourHighlightView(Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		// Drawing on top with a translucent format lets the cleared pixels show the views
		// underneath.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		holder = getHolder();
		// register for surface lifecycle callbacks
		holder.addCallback(this);

		setOnTouchListener(this);

		paddingX = UiUtil.dpToPx(getContext(), 12);
		cornerRadius = UiUtil.dpToPx(getContext(), 8);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Paint text size is in pixels, so 40 is not scaled by screen density.
		paint.setTextSize(40);
		paint.setColor(Color.WHITE);

	}

	/**
	 * Ignored while visible or while an earlier animation is still running. Both edges start at
	 * the scaled centre; for anchor left 100, right 300 and scaleX 2, they start at 400. (right -
	 * left) / 2 is integer division, so an odd width rounds the centre down.
	 */
	public void show(View coverView, PageDao.Anchor anchor,String[] texts,  float scaleX, float scaleY, OnDismissListener listener) {
		if (!isVisible()) {
			if (!running) {
				this.texts = texts;
				running = true;
				this.listener = listener;
				left = anchor.left;
				top = anchor.top;
				right = anchor.right;
				bottom = anchor.bottom;
				highlightRect = new RectF();
				this.scaleX = scaleX;
				this.scaleY = scaleY;

				int[] location = new int[2];
				coverView.getLocationInWindow(location);
				offsetY = location[1];
				highlightRect.set((left + (right - left) / 2) * this.scaleX, top
						* this.scaleY + offsetY, (left + (right - left) / 2) * this.scaleX,
						bottom * this.scaleY + offsetY);
				attach();
				// If the surface is not ready yet, surfaceCreated starts the thread later, because
				// running is already true.
				if (holder.getSurface() != null && holder.getSurface().isValid())
					new Thread(this).start();
			}
		}

	}
	
	public boolean isVisible() {
		return visible;
	}

	private void attach() {
		visible = true;
		if (getParent() == null)
			((ViewGroup) ((Activity) getContext()).getWindow().getDecorView())
					.addView(this);
	}

	@Override
	public void run() {
		while (running) {
			SystemClock.sleep(20);
			// Checked before this frame's widening, so one more frame is drawn after the box spans
			// the scaled anchor.
			if (highlightRect.left <= left * scaleX && highlightRect.right >= right * scaleX) {
				running = false;
			}
			// For example, with paddingX 24, left 100, right 300 and scaleX 2, the edges move from
			// 400 by 24 per frame. The ninth frame clamps them to 200 and 600, and the tenth frame
			// passes the check and ends the loop.
			float x = highlightRect.left - paddingX;
			float y = highlightRect.right + paddingX;
			if ( x <= left * scaleX)
				x = left * scaleX;
			if (y >= right * scaleX)
				y = right * scaleX;
			highlightRect.set(x, top * scaleY + offsetY, y, bottom * scaleY
					+ offsetY);
			drawFrame();
		}
	}

	/**
	 * Measure a String given the View's paint object
	 * 
	 * @param text
	 *            text to measure
	 * @return Rect representing the String bounding box
	 */
	private Rect measureText(String text) {
		Rect tmpRect = new Rect();
		paint.getTextBounds(text, 0, text.length(), tmpRect);
		return tmpRect;
	}


	/**
	 * Each frame clears the surface, fills it with semi-transparent black and draws the texts,
	 * then clears the rounded highlight so content under the surface shows through.
	 */
	private void drawFrame() {
		Canvas canvas = null;
		try {
			// lock the surface and obtain the canvas object
			canvas = holder.lockCanvas();

			// draw background
			Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
			eraser.setColor(0xCC000000);
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			canvas.drawRect(0, 0, getWidth(), getHeight(), eraser);
			
			if(texts != null && texts.length > 0){
				for (String text : texts) {
					Rect r = measureText(text);
					int x = (int) (left * scaleX);
					// A text too wide for the space right of the anchor is shifted to end at the
					// view's right edge; for example, width 1080, x 1000 and text width 200 give x
					// 880.
					if (r.width() + x > getWidth()) {
						x = getWidth() - r.width();
					}
					// Every text uses the same x rule and a baseline one text height above the
					// highlight top.
					canvas.drawText(text, x, highlightRect.top - r.height() , paint);
				}				
			}

			// erase highlight box
			eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			// CLEAR mode zeroes the pixels inside the rounded rect, cutting through both the dim
			// layer and any text drawn there.
			canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius,
					eraser);

		} catch (Exception ex) {
			// If lockCanvas returns null because the surface is gone, the resulting exception is
			// printed and the frame is skipped.
			ex.printStackTrace();
		} finally {
			try {
				// The canvas is posted only if it was locked.
				if (canvas != null)
					holder.unlockCanvasAndPost(canvas);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Starts the drawing thread when show() ran before the surface existed.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		if (running)
			new Thread(this).start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Resetting both flags lets a later show() pass its guards and run again.
		running = false;
		visible = false;
	}
	
	/**
	 * Detaches the view from the decor view. The surface is destroyed with it, which clears
	 * running through surfaceDestroyed.
	 */
	public void hide(){
		visible = false;
		if(getParent() != null)
			((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).removeView(this);
	}

	/**
	 * The first touch event of any action dismisses the view; returning true consumes it, so views
	 * beneath do not receive it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hide();   
		if(listener != null){
			listener.onDismiss();
		}
		return true;
	}
}
