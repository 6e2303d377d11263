/*
 * Shows a loading indicator: an ImageView with equal padding on all sides, a background shape and
 * a progress drawable. The drawable starts animating when the view is attached, if it is an
 * AnimationDrawable. Its measured size comes from the drawable alone.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.melravan.norrazo.R;

public class AudioLoadingProcess extends ImageView {

	private static final int PADDING = 5;

	public AudioLoadingProcess(Context context) {
		this(context, null);
	}

	public AudioLoadingProcess(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AudioLoadingProcess(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int padding = dpToPx(PADDING);
		setPadding(padding,padding,padding,padding);
		setBackgroundResource(R.drawable.shape_audio_loading_bg);
		setImageResource(R.drawable.loading_progress_big);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// 设置宽高
		Drawable d = getDrawable();
		// Parent constraints are ignored. The size is the drawable's intrinsic size plus padding
		// on both sides, which holds only because the constructor sets all four paddings equal. A
		// drawable must be set, since it is dereferenced here.
		int w = d.getIntrinsicWidth() + 2 * getPaddingLeft();
		int h = d.getIntrinsicHeight() + 2 * getPaddingBottom();
		setMeasuredDimension(w,h);
	}
	
	private int dpToPx(int dp) {
		Context context = getContext();
		// applyDimension scales by screen density and the cast truncates: 5 dp at density 1.5
		// gives 7.5, stored as 7.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();

		Drawable drawable = getDrawable();
		// Starting here rather than in the constructor means the animation runs each time the view
		// is attached to a window.
		if (drawable != null && drawable instanceof AnimationDrawable) {
			((AnimationDrawable) getDrawable()).start();
		}
	}

}
