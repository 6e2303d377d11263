/*
 * Draws the view's drawable clipped to a circle centred in the padded content area, scaled so the
 * picture covers the whole circle, with an optional stroked ring outside it. onDraw gets pixels
 * through bitmapOf. bitmapOf uses a BitmapDrawable's own bitmap and renders any other drawable
 * once into a cached bitmap, which it reuses until a different drawable instance is shown.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melravan.norrazo.R;

/**
 * ImageView that shows its picture in a circle, filled the way centerCrop fills, with a ring of
 * border_width in border_color (attributes of the CircleImageView styleable) around it.
 */
public class CircleImageView extends ImageView {

	/**
	 * Pixels from border_width, 0 when absent; the picture's radius shrinks by this much and 0
	 * draws no ring.
	 */
	private final int borderWidth;
	private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	/** The last drawable drawn and its pixels, so a drawable is turned into a bitmap only once. */
	private Drawable shownDrawable;
	private Bitmap shownBitmap;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		int borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
		a.recycle();

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = bitmapOf(getDrawable());
		if (bitmap == null) {
			return;
		}
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = Math.min(width, height) / 2f;
		float imageRadius = radius - borderWidth;
		// When the border is as wide as half the shorter side, nothing is drawn at all, not even
		// the ring.
		if (imageRadius <= 0) {
			return;
		}
		float centerX = getPaddingLeft() + width / 2f;
		float centerY = getPaddingTop() + height / 2f;

		// The larger ratio makes the shorter bitmap side fill the diameter: imageRadius 40 and a
		// 200x100 bitmap give 0.4 and 0.8, so 0.8 yields 160x80 and the circle crops the width.
		float scale = Math.max(2 * imageRadius / bitmap.getWidth(), 2 * imageRadius / bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		// Centres the scaled bitmap on the circle; in that example x shifts by centerX - 80.
		shaderMatrix.postTranslate(centerX - bitmap.getWidth() * scale / 2f, centerY - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		imagePaint.setShader(shader);
		canvas.drawCircle(centerX, centerY, imageRadius, imagePaint);

		if (borderWidth > 0) {
			// A stroke straddles its path, so radius 50 and borderWidth 10 put the path at 45 and
			// paint 40 to 50, just outside the picture.
			canvas.drawCircle(centerX, centerY, radius - borderWidth / 2f, borderPaint);
		}
	}

	private Bitmap bitmapOf(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (drawable != shownDrawable) {
			// Drawables without a size of their own, such as colours, are drawn at the view's size.
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The bounds set by ImageView are saved and put back, so drawing into the bitmap
			// leaves its layout unchanged.
			Rect bounds = drawable.copyBounds();
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			drawable.setBounds(bounds);
			shownDrawable = drawable;
			shownBitmap = bitmap;
		}
		return shownBitmap;
	}
}
