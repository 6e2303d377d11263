/*
 * Lays children out left to right in rows and wraps to a new row when a child would cross the
 * usable width. It places each child by writing that child's leftMargin and topMargin. onMeasure
 * sets every margin before it calls the RelativeLayout measure, and onLayout only defers to the
 * superclass, so each position comes from those margins alone. The two spacing fields are read
 * again on every measure pass.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class FlowRelativeLayout extends RelativeLayout {

	/** 子控件之间的横向间隔 */
	private int horizontalSpacing = 20;
	/** 子控件之间的垂直间隔 */
	private int verticalSpacing = 40;

	public FlowRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FlowRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FlowRelativeLayout(Context context) {
		super(context);
		setWillNotDraw(false);// 保证onDraw会被调用
		init(context);
	}

	private void init(Context context) {
	}

	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
	}

	/**
	 * 按行排列子控件: 放不下时换行, 通过leftMargin/topMargin确定位置
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		// When the width spec is UNSPECIFIED with size 0, usableWidth is zero or negative and
		// every child starts its own row.
		int usableWidth = widthSize - (getPaddingLeft() + getPaddingRight());

		int x = 0, y = verticalSpacing / 2, rowHeight = 0;// 顶部空出verticalSpacing的一半

		for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
			View child = getChildAt(i);
			// A spec of 0 is UNSPECIFIED with size 0, so each child reports its natural size and
			// is never shrunk to fit the row.
			child.measure(0, 0);
			// The cast relies on each child carrying RelativeLayout's LayoutParams, whose margins
			// are overwritten here on every pass.
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			// The fit test also counts the gap after the child: with usableWidth 300, x 200, a 90
			// px child and spacing 20, nextX is 310, so the child wraps even though it would end
			// at 290.
			int nextX = x + childWidth + horizontalSpacing;
			// The next row's top moves down by the height of the tallest child in the previous row.
			// Example: with spacing 40 and a 60 px tallest child in the first row, the new row's
			// top is 20 + 40 + 60 = 120.
			if (nextX > usableWidth) {
				x = 0;
				nextX = x + childWidth + horizontalSpacing;
				y += (verticalSpacing + rowHeight);
				rowHeight = 0;
			}
			rowHeight = Math.max(rowHeight, childHeight);
			lp.leftMargin = x;
			lp.topMargin = y;

			x = nextX;
		}

		// This runs last so that RelativeLayout measures the children and sizes itself from the
		// margins just set.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

}
