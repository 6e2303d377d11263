/*
 * Before each measure pass, rewrites the RelativeLayout rules of the children so they form groups
 * of three counted from startIndex. Each group has a first child, a second beside it, and a third
 * below the second. Then RelativeLayout measures as usual. The rules are rebuilt from scratch
 * positions on every pass.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class FlowFixedRelativeLayout extends RelativeLayout {

	public FlowFixedRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	public FlowFixedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FlowFixedRelativeLayout(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		init(context);
	}

	private void init(Context ctx) {}

	/**
	 * Children before startIndex give a negative remainder, reach the final else, and only add to
	 * usedWidth, receiving no rule.
	 */
	private int startIndex;

	public void setStartIndex(int indx) {
		startIndex = indx;
	}

	// 每三个子项为一组排列
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Only the width is used. When it is 0, for example under UNSPECIFIED, the children keep
		// the rules of the last pass.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - (getPaddingLeft() + getPaddingRight());
		int rlCount = getChildCount();
		if (maxWidth > 0) {
			int usedWidth = 0;
			int preId = -1;

			for (int i = 0; i < rlCount; i++) {
				View child = getChildAt(i);
				// Fixed ids of 1000 + i let later children refer to earlier ones. They overwrite
				// any id set in XML.
				child.setId(i + 1000);

				// 不加就不能获取到childmeasuredwidth
				child.measure(0, 0);

				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				int childWidth = child.getMeasuredWidth();

				// With startIndex 0: child 0 starts a group. Child 1 sits below the same anchor
				// with leftMargin equal to child 0's width, so it lands beside it. Child 2 goes
				// below child 1 and aligns left with it. Child 3 then starts the next group below
				// child 2.
				if ((i - startIndex) % 3 == 0) {
					lp.addRule(RelativeLayout.BELOW, preId);
					usedWidth = childWidth;
				} else if ((i - startIndex) % 3 == 1) {
					lp.addRule(RelativeLayout.BELOW, preId);
					lp.leftMargin = usedWidth;
					preId = child.getId();
					usedWidth = 0;
				} else if ((i - startIndex) % 3 == 2) {
					lp.addRule(RelativeLayout.BELOW, preId);
					lp.addRule(RelativeLayout.ALIGN_LEFT, preId);
					preId = child.getId();
					usedWidth = 0;
				} else {
					usedWidth += childWidth;
				}
			}
		}
		// Runs after the rules are set, so RelativeLayout lays out with the new arrangement.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
