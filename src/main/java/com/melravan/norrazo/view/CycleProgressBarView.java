/*
 * Draws a spinning 130-degree arc of a ring, coloured by a sweep gradient. Each onDraw advances
 * the arc 20 degrees and schedules a message 50 ms ahead. The handler answers that message with
 * invalidate, which calls onDraw again, so the animation sustains itself for as long as the view
 * keeps drawing. onDetachedFromWindow drops the pending message to end the loop. The view's size
 * is fixed by radius and stroke width alone.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.UiUtil;

/**
 * 圆形环进度条
 * 
 */
public class CycleProgressBarView extends View {
	/**
	 * 圆环, 渐变的起始颜色,结束颜色
	 */
	private static final String DEFAULT_START_COLOR = "#79a1f2";
	private static final String DEFAULT_END_COLOR = "#f6f8fd";

	/**
	 * 圆环半径
	 */
	private static final int DEFAULT_RADIUS = 15;

	private int radius;
	private int strokeWidth;
	/**
	 * 画笔
	 */
	private Paint paint;
	/**
	 * 着色器
	 */
	private Shader shader;
	private RectF arcRect;

	private int startColor;
	private int endColor;

	private static final int DEFAULT_OFFSET = 20;
	private int startAngle = 90;

	public CycleProgressBarView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public CycleProgressBarView(Context context) {
		this(context, null);
	}

	public CycleProgressBarView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		// 获取属性
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CycleProgressBarView);
		// Zero means unset for all four values, which are replaced after recycling: 15 dp radius,
		// 3 dp stroke and the two default colours. A colour of 0, fully transparent, therefore
		// cannot be chosen.
		radius = (int) typedArray.getDimension(3, 0);
		strokeWidth = (int) typedArray.getDimension(0, 0);

		startColor = typedArray.getColor(1, 0);
		endColor = typedArray.getColor(2, 0);

		typedArray.recycle();

		if (radius == 0) {
			radius = UiUtil.dpToPx(getContext(), DEFAULT_RADIUS);
		}
		if (strokeWidth == 0) {
			strokeWidth = UiUtil.dpToPx(getContext(), 3);
		}

		if (startColor == 0) {
			startColor = Color.parseColor(DEFAULT_START_COLOR);
		}
		if (endColor == 0) {
			endColor = Color.parseColor(DEFAULT_END_COLOR);
		}

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);

		arcRect = new RectF();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's constraints are ignored; the side is 2 * radius + 2 * stroke, for example 2
		// * 45 + 2 * 9 = 108 px.
		int size = MeasureSpec.makeMeasureSpec(radius * 2 + strokeWidth * 2, MeasureSpec.EXACTLY);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		// The gradient is built once, centred on the first size; later size changes keep that
		// first centre.
		if (shader == null) {
			shader = new SweepGradient(w / 2, h / 2, new int[] { startColor, endColor }, null);
			paint.setShader(shader);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int x = getWidth() / 2;
		int y = getHeight() / 2;
		arcRect.set(x - radius, y - radius, x + radius, y + radius);

		// From 90 the frames draw at 110, 130, … After 350 comes 370, drawn the same as 10, and
		// then wrapping gives 30. That is 18 frames of 50 ms, about 0.9 s per turn.
		startAngle %= 360;
		startAngle += DEFAULT_OFFSET;
		canvas.drawArc(arcRect, startAngle, 130, false, paint);
		// 定时重绘以形成旋转动画
		if (!handler.hasMessages(0)) {
			handler.sendEmptyMessageDelayed(0, 50);
		}
	}
	
	/**
	 * Created during construction with no looper argument, so it binds to the constructing
	 * thread's looper.
	 */
	private Handler handler = new ProgressHandler(this);

	/** Redraws the ring when the delayed message arrives, which turns the arc one step. */
	private static class ProgressHandler extends Handler {
		private final CycleProgressBarView view;

		ProgressHandler(CycleProgressBarView view) {
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			view.invalidate();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Without this, the queued message would keep invalidating the view after it leaves the
		// window.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
}
