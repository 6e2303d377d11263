/*
 * Lays out children like a LinearLayout, with layout params that can carry percentage info for
 * PercentLayoutHelper. Every measure pass first gives the helper the parent's specs, then
 * measures, then measures again if the helper asks. Once the children are placed, the helper
 * restores the original params.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Custom LinearLayout with support for percentage based dimensions.
 */
public class PercentLinearLayout extends LinearLayout {

  /**
   * One helper bound to this layout, used across every measure and layout pass.
   */
  private final PercentLayoutHelper mHelper = new PercentLayoutHelper(this);

  public PercentLinearLayout(Context context) {
    super(context);
  }

  public PercentLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PercentLinearLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Default params fill the parent in both directions.
   */
  @Override protected LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  /**
   * XML children get this class's params, so their percentage attributes are read when inflated.
   */
  @Override public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new LayoutParams(getContext(), attrs);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Runs before measuring so the helper sees this pass's specs.
    mHelper.handleMeasureSpec(widthMeasureSpec, heightMeasureSpec);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Second measure with unchanged specs, only when the helper asks.
    if (mHelper.needsRemeasure()) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    mHelper.restoreOriginalParams();
  }

  public static class LayoutParams extends LinearLayout.LayoutParams
      implements PercentLayoutHelper.PercentLayoutParams {
    /**
     * Null unless filled from XML; created empty on first request.
     */
    private PercentLayoutHelper.PercentLayoutInfo mPercentLayoutInfo;

    public LayoutParams(Context c, AttributeSet attrs) {
      super(c, attrs);
      mPercentLayoutInfo = PercentLayoutHelper.fetchPercentInfo(c, attrs);
    }

    public LayoutParams(int width, int height) {
      super(width, height);
    }

    public LayoutParams(int width, int height, float weight) {
      super(width, height, weight);
    }

    public LayoutParams(ViewGroup.LayoutParams source) {
      super(source);
    }

    public LayoutParams(ViewGroup.MarginLayoutParams source) {
      super(source);
    }

    @Override public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
      // Lazily created so getPercentLayoutInfo never returns null.
      if (mPercentLayoutInfo == null) {
        mPercentLayoutInfo = new PercentLayoutHelper.PercentLayoutInfo();
      }
      return mPercentLayoutInfo;
    }

    @Override protected void setBaseAttributes(TypedArray a,
        int widthAttr, int heightAttr) {
      // Width and height are read by the helper; the superclass method is skipped.
      PercentLayoutHelper.fillLayoutParams(this, a, widthAttr, heightAttr);
    }
  }
}
