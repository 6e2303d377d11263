package com.melravan.norrazo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melravan.norrazo.R;

/**
 * Percent sizes for the children of PercentFrameLayout, PercentLinearLayout and
 * PercentRelativeLayout. Before the host measures, each child's width, height and margins given in
 * percent (layout_widthPercent, layout_marginTopPercent, ...) are turned into pixels of the host's
 * content size; after layout the child's own values are put back, so the next measure starts again
 * from them. layout_aspectRatio (width / height) gives the missing side when only one is in percent.
 */
public class PercentLayoutHelper {

	private final ViewGroup host;

	public PercentLayoutHelper(ViewGroup host) {
		this.host = host;
	}

	/**
	 * Reads layout_width and layout_height for the host's params; a child sized in percent may leave
	 * them out, so a missing one reads as 0.
	 */
	public static void fillLayoutParams(ViewGroup.LayoutParams params, TypedArray array, int widthAttr, int heightAttr) {
		params.width = array.getLayoutDimension(widthAttr, 0);
		params.height = array.getLayoutDimension(heightAttr, 0);
	}

	/** The percent values of a child's XML attributes, or null when it has none. */
	public static PercentLayoutInfo fetchPercentInfo(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
		PercentLayoutInfo info = new PercentLayoutInfo();
		info.widthPercent = fraction(a, R.styleable.PercentLayout_Layout_layout_widthPercent);
		info.heightPercent = fraction(a, R.styleable.PercentLayout_Layout_layout_heightPercent);
		float margin = fraction(a, R.styleable.PercentLayout_Layout_layout_marginPercent);
		info.leftMarginPercent = orElse(fraction(a, R.styleable.PercentLayout_Layout_layout_marginLeftPercent), margin);
		info.topMarginPercent = orElse(fraction(a, R.styleable.PercentLayout_Layout_layout_marginTopPercent), margin);
		info.rightMarginPercent = orElse(fraction(a, R.styleable.PercentLayout_Layout_layout_marginRightPercent), margin);
		info.bottomMarginPercent = orElse(fraction(a, R.styleable.PercentLayout_Layout_layout_marginBottomPercent), margin);
		// Start and end never fall back to layout_marginPercent.
		info.startMarginPercent = fraction(a, R.styleable.PercentLayout_Layout_layout_marginStartPercent);
		info.endMarginPercent = fraction(a, R.styleable.PercentLayout_Layout_layout_marginEndPercent);
		info.aspectRatio = fraction(a, R.styleable.PercentLayout_Layout_layout_aspectRatio);
		a.recycle();
		// Null makes infoOf skip the child in every pass.
		return info.isEmpty() ? null : info;
	}

	private static float fraction(TypedArray a, int index) {
		// With base and pbase 1, "50%" and "50%p" both read as 0.5. The default -1 marks an
		// attribute as absent, which every ">= 0" check relies on.
		return a.getFraction(index, 1, 1, -1f);
	}

	private static float orElse(float value, float fallback) {
		// An explicit side margin wins over layout_marginPercent, and 0 counts as given. With only
		// layout_marginPercent of 10%, all four sides read 0.1.
		return value >= 0 ? value : fallback;
	}

	/** Puts the percent values of every child into its params, in pixels of the host's content size. */
	public void handleMeasureSpec(int widthMeasureSpec, int heightMeasureSpec) {
		// Content size: a spec of 1000 with padding 20 on each side gives 960, so widthPercent 0.5
		// makes 480. The spec's mode is not looked at.
		int width = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
		int height = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
		for (int i = 0; i < host.getChildCount(); i++) {
			ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
			PercentLayoutInfo info = infoOf(params);
			if (info != null) {
				info.apply(params, width, height);
			}
		}
	}

	/**
	 * After a measure: a child whose percent size was too small for its content, and whose own size
	 * is wrap_content, wraps its content instead; true when the host must measure again for that.
	 */
	public boolean needsRemeasure() {
		boolean remeasure = false;
		for (int i = 0; i < host.getChildCount(); i++) {
			View child = host.getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			PercentLayoutInfo info = infoOf(params);
			if (info == null || !info.applied) {
				continue;
			}
			// Only the state bits are compared. A child whose size could not hold its content
			// reports MEASURED_STATE_TOO_SMALL.
			if (info.widthPercent >= 0 && info.original.width == ViewGroup.LayoutParams.WRAP_CONTENT
					&& (child.getMeasuredWidthAndState() & View.MEASURED_STATE_MASK) == View.MEASURED_STATE_TOO_SMALL) {
				// Goes back to wrap_content, but applied stays set, so restore still puts the
				// saved values back after layout.
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				remeasure = true;
			}
			if (info.heightPercent >= 0 && info.original.height == ViewGroup.LayoutParams.WRAP_CONTENT
					&& (child.getMeasuredHeightAndState() & View.MEASURED_STATE_MASK) == View.MEASURED_STATE_TOO_SMALL) {
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				remeasure = true;
			}
		}
		return remeasure;
	}

	/** Gives every child its own width, height and margins back. */
	public void restoreOriginalParams() {
		for (int i = 0; i < host.getChildCount(); i++) {
			ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
			PercentLayoutInfo info = infoOf(params);
			if (info != null) {
				info.restore(params);
			}
		}
	}

	/**
	 * Params of any other type have no percent values and are skipped.
	 */
	private static PercentLayoutInfo infoOf(ViewGroup.LayoutParams params) {
		return params instanceof PercentLayoutParams ? ((PercentLayoutParams) params).getPercentLayoutInfo() : null;
	}

	public interface PercentLayoutParams {
		PercentLayoutInfo getPercentLayoutInfo();
	}

	/**
	 * One child's percent values, as fractions (50% is 0.5); -1 where none is given. It also keeps
	 * the child's own values while the percent ones are in its params.
	 */
	public static class PercentLayoutInfo {
		float widthPercent = -1f;
		float heightPercent = -1f;
		float leftMarginPercent = -1f;
		float topMarginPercent = -1f;
		float rightMarginPercent = -1f;
		float bottomMarginPercent = -1f;
		float startMarginPercent = -1f;
		float endMarginPercent = -1f;
		float aspectRatio = -1f;

		/**
		 * Holds the child's own width, height and margins while percent pixels sit in its params.
		 * The 0, 0 are only initial values.
		 */
		final ViewGroup.MarginLayoutParams original = new ViewGroup.MarginLayoutParams(0, 0);
		/** Set while the params hold percent values; a second measure before layout keeps the saved ones. */
		boolean applied;

		public PercentLayoutInfo() {
		}

		boolean isEmpty() {
			return widthPercent < 0 && heightPercent < 0 && leftMarginPercent < 0 && topMarginPercent < 0
					&& rightMarginPercent < 0 && bottomMarginPercent < 0 && startMarginPercent < 0
					&& endMarginPercent < 0 && aspectRatio < 0;
		}

		void apply(ViewGroup.LayoutParams params, int width, int height) {
			// Saves the child's own values only on the first measure after a restore. A second
			// measure before layout would otherwise save the percent pixels as the originals.
			if (!applied) {
				original.width = params.width;
				original.height = params.height;
				if (params instanceof ViewGroup.MarginLayoutParams) {
					ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
					original.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
					// Start and end are touched only when given in percent: reading them resolves
					// them to left and right.
					if (startMarginPercent >= 0) {
						original.setMarginStart(margins.getMarginStart());
					}
					if (endMarginPercent >= 0) {
						original.setMarginEnd(margins.getMarginEnd());
					}
				}
				applied = true;
			}
			if (widthPercent >= 0) {
				params.width = Math.round(width * widthPercent);
			}
			if (heightPercent >= 0) {
				params.height = Math.round(height * heightPercent);
			}
			// Only a ratio above 0 counts, so a ratio of 0 never divides. It fills a side only
			// when exactly one side is in percent: width 480 with ratio 1.5 gives height 320.
			if (aspectRatio > 0) {
				if (widthPercent >= 0 && heightPercent < 0) {
					params.height = Math.round(params.width / aspectRatio);
				} else if (heightPercent >= 0 && widthPercent < 0) {
					params.width = Math.round(params.height * aspectRatio);
				}
			}
			if (params instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
				if (leftMarginPercent >= 0) {
					// Left, right, start and end margins come from the content width, top and
					// bottom from the height.
					margins.leftMargin = Math.round(width * leftMarginPercent);
				}
				if (topMarginPercent >= 0) {
					margins.topMargin = Math.round(height * topMarginPercent);
				}
				if (rightMarginPercent >= 0) {
					margins.rightMargin = Math.round(width * rightMarginPercent);
				}
				if (bottomMarginPercent >= 0) {
					margins.bottomMargin = Math.round(height * bottomMarginPercent);
				}
				if (startMarginPercent >= 0) {
					margins.setMarginStart(Math.round(width * startMarginPercent));
				}
				if (endMarginPercent >= 0) {
					margins.setMarginEnd(Math.round(width * endMarginPercent));
				}
			}
		}

		void restore(ViewGroup.LayoutParams params) {
			// Without an apply nothing was saved, so the params are left as they are.
			if (!applied) {
				return;
			}
			params.width = original.width;
			params.height = original.height;
			if (params instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
				margins.setMargins(original.leftMargin, original.topMargin, original.rightMargin, original.bottomMargin);
				if (startMarginPercent >= 0) {
					margins.setMarginStart(original.getMarginStart());
				}
				if (endMarginPercent >= 0) {
					margins.setMarginEnd(original.getMarginEnd());
				}
			}
			// Cleared so the next measure saves the child's values again.
			applied = false;
		}
	}
}
