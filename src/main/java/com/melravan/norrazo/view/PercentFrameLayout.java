/*
 * Lays out children like a FrameLayout, but its layout params can carry percentage info that
 * PercentLayoutHelper works with during measuring. Each measure pass hands the parent's specs to
 * the helper, measures the children, and measures them again if the helper asks. After layout the
 * helper is told to restore the original params, closing the cycle that began in onMeasure.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Custom FrameLayout with support for percentage based dimensions.
 */
public class PercentFrameLayout extends FrameLayout {

  /**
   * One helper bound to this view, used by every measure and layout pass.
   */
  private final PercentLayoutHelper mHelper = new PercentLayoutHelper(this);

  public PercentFrameLayout(Context context) {
    super(context);
  }

  public PercentFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PercentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Children added without params fill the parent in both directions.
   */
  @Override protected LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  /**
   * Inflated children get this class's params, so percentage attributes are read from XML.
   */
  @Override public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new LayoutParams(getContext(), attrs);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Must come before the first measure so the helper has this pass's specs.
    mHelper.handleMeasureSpec(widthMeasureSpec, heightMeasureSpec);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // A second measure with the same specs, made only when the helper reports it.
    if (mHelper.needsRemeasure()) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    mHelper.restoreOriginalParams();
  }

  public static class LayoutParams extends FrameLayout.LayoutParams
      implements PercentLayoutHelper.PercentLayoutParams {
    /**
     * Null for params built in code; set only by the XML constructor or a copy.
     */
    private PercentLayoutHelper.PercentLayoutInfo mPercentLayoutInfo;

    public LayoutParams(Context c, AttributeSet attrs) {
      super(c, attrs);
      mPercentLayoutInfo = PercentLayoutHelper.fetchPercentInfo(c, attrs);
    }

    public LayoutParams(int width, int height) {
      super(width, height);
    }

    public LayoutParams(int width, int height, int gravity) {
      super(width, height, gravity);
    }

    public LayoutParams(ViewGroup.LayoutParams source) {
      super(source);
    }

    public LayoutParams(MarginLayoutParams source) {
      super(source);
    }

    public LayoutParams(FrameLayout.LayoutParams source) {
      // The cast selects the MarginLayoutParams copy so margins are kept; gravity is then copied
      // by hand.
      super((MarginLayoutParams) source);
      this.gravity = source.gravity;
    }

    public LayoutParams(LayoutParams source) {
      this((FrameLayout.LayoutParams) source);
      // Shares the same percent info object as the source.
      mPercentLayoutInfo = source.mPercentLayoutInfo;
    }

    @Override public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
      // Created on first use, so callers never get null; params made in code get an empty info.
      if (mPercentLayoutInfo == null) {
        mPercentLayoutInfo = new PercentLayoutHelper.PercentLayoutInfo();
      }
      return mPercentLayoutInfo;
    }

    @Override protected void setBaseAttributes(TypedArray a,
        int widthAttr, int heightAttr) {
      // Replaces the framework's reading of width and height; the superclass method is not called.
      PercentLayoutHelper.fillLayoutParams(this, a, widthAttr, heightAttr);
    }
  }
}
