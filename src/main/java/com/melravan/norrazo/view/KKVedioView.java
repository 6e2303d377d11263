/*
 * Overrides only measuring; all playback behaviour comes from VideoView.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**直接按测量规格给出的尺寸设置大小, 不保持视频比例*/
public class KKVedioView extends VideoView {

	public KKVedioView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public KKVedioView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KKVedioView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a preferred size of 0, getDefaultSize returns the spec size for AT_MOST and
		// EXACTLY, and 0 when the spec is UNSPECIFIED.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
	}

}
