/*
 * Draws a circle, stroked or filled, centred in a square view, with the text centred inside it.
 * onMeasure measures the text with textPaint, which copied the text colour and size at
 * construction, and may replace radius. onDraw then uses that radius and textBounds, so it depends
 * on a measure pass having run. onDraw does not call super, so only this circle and text appear.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.melravan.norrazo.R;

public class CycleTextView extends TextView {
	private static final int STYLE_STROKE = 1;
	private static final int STYLE_FILL = 0;

	private Paint circlePaint;
	private int radius;
	private Paint textPaint;
	private Rect textBounds;
	private int strokeWidth;
	private int circleColor;
	private int style;

	public CycleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setGravity(Gravity.CENTER);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CycleTextView);
		radius = typedArray.getDimensionPixelSize(0, 0);
		// Default stroke is 1 dp converted to pixels.
		strokeWidth = (int) typedArray.getDimension(1,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics));
		// Without an attribute the circle takes the current text colour.
		circleColor = typedArray.getColor(2, getCurrentTextColor());
		// 1 strokes and 0 fills; any other value leaves the paint's default FILL style.
		style = typedArray.getInt(3, STYLE_STROKE);

		typedArray.recycle();

		initPaints();
	}

	private void initPaints() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(getCurrentTextColor());
		textPaint.setTextSize(getTextSize());

		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(circleColor);
		if (style == STYLE_STROKE) {
			circlePaint.setStyle(Paint.Style.STROKE);
		} else if (style == STYLE_FILL) {
			circlePaint.setStyle(Paint.Style.FILL);
		}
		circlePaint.setStrokeWidth(strokeWidth);
	}

	public CycleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CycleTextView(Context context) {
		this(context, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		measureText();
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int size = Math.min(width, height);
		// If the diameter is at least the smaller measured side, the view becomes a square of 2r +
		// 2s. Otherwise radius is replaced by the larger text bound. With text bounds 80 × 20 and
		// a 1 px stroke, radius becomes 80 and the side 162. The overwritten radius carries into
		// later passes.
		if ((radius * 2) >= size) {
			width = (radius * 2) + (strokeWidth * 2);
			height = width;
			setMeasuredDimension(width, height);
		} else {
			if (radius == 0 || radius < Math.min(height, width)) {
				radius = Math.max(textBounds.width(), textBounds.height());
				width = (radius * 2) + (strokeWidth * 2);
				height = width;
				setMeasuredDimension(width, height);
			}
		}
	}

	private void measureText() {
		textBounds = new Rect();
		String text = getText().toString();
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// 先画圆环
		canvas.drawCircle(width / 2, height / 2, radius, circlePaint);

		// 然后画文字
		String text = getText().toString();
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Align.CENTER centres x. Shifting the baseline down by half the text height centres the
		// glyphs vertically.
		canvas.drawText(text, width / 2, (height / 2) + (textBounds.height() * 1f / 2), textPaint);
	}
}
