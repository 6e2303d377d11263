/*
 * Draws a scrollable row of text tabs for a ViewPager, with a colored indicator bar under the
 * current tab and a thin underline across the whole row. setViewPager installs pageChangeHandler
 * as the pager's listener and builds one TextView tab per adapter page. As the pager scrolls, the
 * handler updates currentPage and positionOffset, recolors the tabs, scrolls the row and
 * invalidates, so onDraw slides the bar between tabs. Each event is then forwarded to any listener
 * given through setOnPageChangeListener, because the pager itself holds only the handler.
 * currentPage survives state saves through SavedState.
 */
package com.melravan.norrazo.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.UiUtil;

public class ViewPagerIndicator extends HorizontalScrollView {
    ViewPager viewPager;
    /**
     * Receives every pager event after the indicator has handled it; it stays null until
     * setOnPageChangeListener is called, and each forward checks for null.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Registered on the pager by setViewPager; during scrolling it is where currentPage and
     * positionOffset change.
     */
    private final PageChangeHandler pageChangeHandler = new PageChangeHandler();

    /**
     * Sole child of this scroll view; its children are the tabs, indexed by page position.
     */
    private final LinearLayout tabContainer;

    private int tabCount;
    /**
     * Index of the page whose left edge is showing, as last reported by the pager, not only the
     * settled selection; onDraw and the text colors both read it.
     */
    int currentPage = 0;
    /**
     * Fraction from 0 to 1 of the way from currentPage to the next page; 0 means the bar sits
     * exactly under currentPage.
     */
    private float positionOffset = 0f;

    private final Paint paint;
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;

    /**
     * These sizes start in dp (textSize in sp); the constructor converts them to pixels and then
     * lets XML attributes override them.
     */
    private int scrollOffset = 52;
    private int indicatorHeight = 8;
    private int underlineHeight = 2;

    private static final int[] themeAttrs = {
            android.R.attr.textSize,
            android.R.attr.textColor,
            android.R.attr.layout_marginLeft,
            android.R.attr.layout_marginRight
    };

    private final LinearLayout.LayoutParams tabLayoutParams;

    private int tabPaddingLeftRight = 14;
    private int textSize = 12;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    private Typeface typeface = null;
    private int typefaceStyle = Typeface.BOLD;
    private int lastScrollX = 0;
    private int tabBackground = R.drawable.selector_button_default_transparent;
    /**
     * Screen width minus a fixed margin, split evenly between the tabs as each tab's minimum
     * width.
     */
    private final int availableWidth;
    private final Context context;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        setFadingEdgeLength(0);
        setHorizontalFadingEdgeEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Stretches tabContainer to the viewport width when the tabs together are narrower, so the
        // row still fills the view.
        setFillViewport(true);
        // HorizontalScrollView is a ViewGroup, which skips onDraw by default; without this the
        // indicator and underline would never be painted.
        setWillNotDraw(false);

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(tabContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: at a display density of 3.0, 52 dp becomes 156 px; the cast truncates any
        // fraction.
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
        tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, dm);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, dm);

        // get system attrs (android:textSize, android:textColor and the horizontal margins)
        TypedArray a = context.obtainStyledAttributes(attrs, themeAttrs);
        a.recycle();

        // Each index reads one attribute of the ViewPagerIndicator styleable; any attribute left
        // out in XML keeps the pixel default computed above.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);

        indicatorColor = array.getColor(0, indicatorColor);
        underlineColor = array.getColor(1, underlineColor);
        dividerColor = array.getColor(2, dividerColor);
        indicatorHeight = array.getDimensionPixelSize(3, indicatorHeight);
        underlineHeight = array.getDimensionPixelSize(4, underlineHeight);
        tabPaddingLeftRight = array.getDimensionPixelSize(6, tabPaddingLeftRight);
        tabBackground = array.getResourceId(8, tabBackground);
        scrollOffset = array.getDimensionPixelSize(7, scrollOffset);
        array.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException here during construction.
        availableWidth = UiUtil.getScreenWidth((Activity) this.context) - 3 - 2;
        // One LayoutParams instance is shared by every tab: wrap the text's width and fill the
        // row's height.
        tabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Call this after the pager has an adapter; if getAdapter returns null, this throws.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager can not by null!");
        }

        // Replaces any listener already on the pager, so other code must register through
        // setOnPageChangeListener to keep receiving events.
        viewPager.setOnPageChangeListener(pageChangeHandler);
        populateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Rebuilds every tab from the adapter, so call it again after the adapter's page count or
     * titles change.
     */
    public void populateTabs() {
        tabContainer.removeAllViews();
        tabCount = viewPager.getAdapter().getCount();
        if (tabCount > 0) {
            // Integer division drops the remainder: with availableWidth 1075 and 4 tabs, each tab
            // gets a minimum of 268 px, and the four minimums total 3 px less than availableWidth.
            int width = availableWidth / tabCount;
            for (int pos = 0; pos < tabCount; pos++) {
                addTextTab(pos, viewPager.getAdapter().getPageTitle(pos).toString(), width);
            }
            updateTabStyles();
            getViewTreeObserver().addOnGlobalLayoutListener(new IndicatorLayoutListener(this));
        }
    }

    private void addTextTab(final int position, String title, int width) {
        TextView tv = new TextView(getContext());
        tv.setText(title);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        addTab(position, tv, width);
    }

    private void addTab(final int position, View tabView, int width) {
        tabView.setFocusable(true);
        tabView.setOnClickListener(new PageIndicatorClickListener(this, position));
        tabView.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
        tabView.setMinimumWidth(width);

        // Inserts at index position so the child index matches the page index that onDraw and
        // scrollToChild look up.
        tabContainer.addView(tabView, position, tabLayoutParams);
    }

    /**
     * Casts every child to TextView, which holds because addTextTab is the only path that adds
     * tabs.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabContainer.getChildAt(i);
            v.setBackgroundResource(tabBackground);
            TextView tab = (TextView) v;
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTypeface(typeface, typefaceStyle);
            if (currentPage == i) {
                tab.setTextColor(selectedTextColor);
            } else {
                tab.setTextColor(textColor);
            }
        }
    }

    /**
     * Lighter than updateTabStyles because it runs on every onPageScrolled call, where only the
     * selected color can change.
     */
    private void updateTextColors() {
        for (int i = 0; i < tabCount; i++) {
            TextView tab = (TextView) tabContainer.getChildAt(i);
            if (currentPage == i) {
                tab.setTextColor(selectedTextColor);
            } else {
                tab.setTextColor(textColor);
            }
        }
    }

    /**
     * offset is the pixel distance already scrolled past the left edge of the tab at position.
     */
    final void scrollToChild(int position, int offset) {
        if (tabCount == 0)
            return;

        int newScrollX = tabContainer.getChildAt(position).getLeft() + offset;

        // Only the first tab at rest scrolls to its own left edge; anywhere else the target is
        // pulled back by scrollOffset so the current tab sits that far from the left. Example: tab
        // left 300, offset 50 and scrollOffset 156 give 194.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }

        // Skipping an unchanged target avoids a redundant scrollTo on every scroll callback.
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabCount == 0) {
            return;
        }

        final int height = getHeight();

        // draw indicator line
        paint.setColor(indicatorColor);

        // default: line below current tab
        View currentTab = tabContainer.getChildAt(currentPage);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        // if there is an offset, start interpolating left and right coordinates
        // between current and next tab
        if (positionOffset > 0f && currentPage < tabCount - 1) {

            View nextTab = tabContainer.getChildAt(currentPage + 1);
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();

            // Linear blend between the two tabs' edges. Example: current tab 0 to 200, next tab
            // 200 to 400 and offset 0.25 give lineLeft 50 and lineRight 250.
            lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
            lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);
        }

        canvas.drawRect(lineLeft + 0, height - indicatorHeight, lineRight - 0, height, paint);

        // draw underline
        paint.setColor(underlineColor);
        // The underline spans tabContainer's full width, which exceeds the view when the tabs
        // overflow, so it scrolls along with the tabs.
        canvas.drawRect(0, height - underlineHeight, tabContainer.getWidth(), height, paint);
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        this.indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    /**
     * Takes pixels, unlike the dp defaults that the constructor converts.
     */
    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        this.underlineColor = getResources().getColor(resId);
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        this.dividerColor = getResources().getColor(resId);
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    /**
     * Affects only the next scrollToChild call; the invalidate does not move the row by itself.
     */
    public void setScrollOffset(int scrollOffsetPx) {
        this.scrollOffset = scrollOffsetPx;
        invalidate();
    }

    /**
     * The value is applied with COMPLEX_UNIT_PX, so pass pixels, not sp.
     */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    /**
     * Sets both the unselected and the selected colors; setTextColor alone changes only the
     * unselected one.
     */
    public void setTabTextColorResources(int textColorId, int selectedTextColorId) {
        this.textColor = getResources().getColor(textColorId);
        this.selectedTextColor = getResources().getColor(selectedTextColorId);
        updateTabStyles();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        this.tabBackground = resId;
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPaddingLeftRight = paddingPx;
        updateTabStyles();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects state produced by onSaveInstanceState below; the cast fails on any other
        // Parcelable.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.currentPage;
        // currentPage is restored but positionOffset is not saved, so after a restore into a new
        // view the bar draws at rest under the restored tab.
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentPage = currentPage;
        return savedState;
    }

    static class SavedState extends BaseSavedState {
        int currentPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads fields in the same order writeToParcel writes them: the superclass state first,
         * then currentPage.
         */
        private SavedState(Parcel in) {
            super(in);
            currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }

        /**
         * Android rebuilds the saved state through this static CREATOR field, which Parcelable
         * requires.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

        static class SavedStateCreator implements Parcelable.Creator<SavedState> {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        }
    }

    public class PageChangeHandler implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page whose left edge is showing, so while dragging back from page 2
            // it already reports 1; currentPage follows it.
            currentPage = position;
            ViewPagerIndicator.this.positionOffset = positionOffset;

            updateTextColors();

            View selectedChild = tabContainer.getChildAt(position);
            // getChildAt returns null for an index that has no tab, so no scroll happens then.
            if (selectedChild != null) {
                // Converts the fraction into pixels of the current tab: offset 0.5 on a 240 px tab
                // scrolls 120 px past its left edge.
                scrollToChild(position, (int) (positionOffset * selectedChild.getWidth()));
            }
            invalidate();

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once the pager settles, the row snaps to the selected page with no partial offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(viewPager.getCurrentItem(), 0);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection is not tracked here; currentPage is driven by onPageScrolled.
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

}
