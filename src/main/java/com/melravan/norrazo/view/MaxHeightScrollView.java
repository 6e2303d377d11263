/*
 * Caps the scroll view's own height at a maxHeight read from XML by swapping in an AT_MOST height
 * spec. It grows with its content up to the cap and scrolls beyond it.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.melravan.norrazo.R;

public class MaxHeightScrollView extends ScrollView {
	
	private int maxHeight;
	
	public MaxHeightScrollView(Context context) {
		this(context, null);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
		// The default of -1, like any value of 0 or less, means no cap.
		maxHeight = (int) a.getDimension(0, -1);
		a.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The AT_MOST spec replaces the parent's spec even when that spec is EXACTLY. Example:
		// with maxHeight 300, content 500 px tall measures 300 and scrolls, while content 200 px
		// tall measures 200.
		super.onMeasure(widthMeasureSpec, maxHeight > 0 ? 
				MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
	}
	

	
}
