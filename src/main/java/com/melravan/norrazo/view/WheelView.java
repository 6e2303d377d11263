package com.melravan.norrazo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items from a WheelAdapter: the selected item sits in the middle row,
 * dragging and flinging turn the wheel, and when it stops it settles on the nearest item. A cyclic
 * wheel goes round from the last item to the first.
 *
 * scrollingOffset is how far the items are drawn below their resting place; a whole item height of
 * it turns into one item back (doScroll).
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int SETTLE_DURATION_MS = 300;
	private static final int ITEM_PADDING_DP = 12;
	private static final int DEFAULT_TEXT_SIZE_SP = 18;

	/** Animation messages: 0 runs a fling, 1 runs the settling onto an item. */
	static final int MESSAGE_SCROLL = 0;
	static final int MESSAGE_JUSTIFY = 1;

	WheelAdapter adapter;
	int currentItem;
	boolean isCyclic;
	/** Text size in pixels; 0 keeps the default. */
	int textSize;

	boolean isScrollingPerformed;
	int scrollingOffset;
	int lastScrollY;
	final Scroller scroller;
	final Handler animationHandler;
	private final GestureDetector gestureDetector;

	private String label;
	private final TextPaint itemPaint;
	private final TextPaint selectedPaint;
	private final Paint linePaint;
	private final int itemPadding;
	private final float defaultTextSize;
	private final List<BirthDatePickerDialog.OnWheelChangedListener> changingListeners =
			new ArrayList<BirthDatePickerDialog.OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		animationHandler = new WheelScrollHandler(this);
		gestureDetector = new GestureDetector(context, new WheelGestureListener(this));
		// With long press on, a finger held still before dragging would stop onScroll events from
		// arriving.
		gestureDetector.setIsLongpressEnabled(false);

		itemPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_PADDING_DP,
				getResources().getDisplayMetrics());
		defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setColor(0xFF999999);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		selectedPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		selectedPaint.setColor(0xFF333333);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(Color.LTGRAY);
	}

	/**
	 * Keeps the current item when the new adapter has it, else moves to the new last item without
	 * telling the listeners.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// An empty adapter leaves currentItem as it is.
		if (count > 0 && currentItem >= count) {
			currentItem = count - 1;
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		isCyclic = cyclic;
		invalidate();
	}

	/** Text drawn after the selected item, such as a unit. */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the items selects the nearest end. The changing listeners hear of a change.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// The index is clamped: with 10 items, 12 selects 9 and -3 selects 0.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			scrollingOffset = 0;
			for (BirthDatePickerDialog.OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(BirthDatePickerDialog.OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	int getItemHeight() {
		// The font metrics depend on the size, and textSize may have changed since the last call.
		applyTextSize();
		Paint.FontMetricsInt metrics = selectedPaint.getFontMetricsInt();
		// At least 1, so doScroll never divides by zero.
		return Math.max(1, metrics.descent - metrics.ascent + itemPadding);
	}

	/**
	 * Moves the items delta pixels down (up when negative). Each whole item height passed turns the
	 * wheel one item back (forward); a wheel that is not cyclic stops at its first and last item.
	 */
	static void doScroll(WheelView wheel, int delta) {
		int count = wheel.adapter == null ? 0 : wheel.adapter.getItemsCount();
		if (count == 0) {
			wheel.scrollingOffset = 0;
			return;
		}
		int itemHeight = wheel.getItemHeight();
		int offset = wheel.scrollingOffset + delta;
		// Integer division truncates toward zero, so only whole items count in either direction.
		// With height 40, offset 0 and delta 95, passed is 2 and 15 is left; with delta -95,
		// passed is -2 and -15 is left.
		int passed = offset / itemHeight;
		int position = wheel.currentItem - passed;
		// What is left of the offset once the wheel stands on position: less than one item.
		offset -= passed * itemHeight;
		if (wheel.isCyclic) {
			// The double modulo keeps the index non-negative: -2 with 12 items gives 10.
			position = ((position % count) + count) % count;
		} else if (position < 0 || (position == 0 && offset > 0)) {
			position = 0;
			offset = 0;
		} else if (position > count - 1 || (position == count - 1 && offset < 0)) {
			position = count - 1;
			offset = 0;
		}
		// setCurrentItem resets scrollingOffset and notifies the listeners, so the remainder is
		// stored after it.
		wheel.setCurrentItem(position);
		wheel.scrollingOffset = offset;
		wheel.invalidate();
	}

	void startScrolling() {
		isScrollingPerformed = true;
	}

	/** Settles on the nearest item: the neighbour when more than half of it shows, else back. */
	void justify() {
		if (adapter == null) {
			return;
		}
		lastScrollY = 0;
		int itemHeight = getItemHeight();
		int offset = scrollingOffset;
		boolean hasPrevious = isCyclic || currentItem > 0;
		boolean hasNext = isCyclic || currentItem < adapter.getItemsCount() - 1;
		// itemHeight / 2 is integer division. With height 40, offset 25 becomes -15 and the wheel
		// rolls on to the previous item; offset 15 stays and rolls back to 0.
		if (offset > itemHeight / 2 && hasPrevious) {
			offset -= itemHeight;
		} else if (offset < -itemHeight / 2 && hasNext) {
			offset += itemHeight;
		}
		// The animation moves the items by minus the scroller's distance.
		if (offset != 0) {
			scroller.startScroll(0, 0, 0, offset, SETTLE_DURATION_MS);
			setNextMessage(MESSAGE_JUSTIFY);
		} else {
			finishScrolling();
		}
	}

	void finishScrolling() {
		isScrollingPerformed = false;
		invalidate();
	}

	void setNextMessage(int message) {
		clearMessages();
		animationHandler.sendEmptyMessage(message);
	}

	void clearMessages() {
		animationHandler.removeMessages(MESSAGE_SCROLL);
		animationHandler.removeMessages(MESSAGE_JUSTIFY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			return super.onTouchEvent(event);
		}
		// A release that was no fling settles the wheel at once.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		// Consuming every event keeps the following MOVE and UP events coming to this view.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		applyTextSize();
		int maxLength = adapter == null ? 0 : adapter.getMaxLength();
		// Wide enough for maxLength digit glyphs, and at least one; maxLength 4 gives four widths
		// of "0".
		float textWidth = selectedPaint.measureText("0") * Math.max(maxLength, 1);
		float labelWidth = label == null ? 0 : selectedPaint.measureText(label);
		int width = (int) Math.ceil(textWidth + labelWidth) + itemPadding * 2 + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float labelWidth = label == null ? 0 : selectedPaint.measureText(label);
		// Shifted left by half the label width, so the item and its label are centred together.
		float centerX = (getWidth() - labelWidth) / 2f;

		// The band of the selected row.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

		// Three rows on each side, one more than the five visible rows show, so a row coming into
		// view is already drawn while the wheel is offset.
		int rows = VISIBLE_ITEMS / 2 + 1;
		for (int row = -rows; row <= rows; row++) {
			int index = currentItem + row;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			TextPaint paint = row == 0 ? selectedPaint : itemPaint;
			float rowCenter = centerY + row * itemHeight + scrollingOffset;
			canvas.drawText(text, centerX, baseline(paint, rowCenter), paint);
			if (row == 0 && label != null) {
				float labelX = centerX + selectedPaint.measureText(text) / 2f + labelWidth / 2f;
				// The label is drawn at centerY without scrollingOffset, so it stays fixed while
				// the items move.
				canvas.drawText(label, labelX, baseline(selectedPaint, centerY), selectedPaint);
			}
		}
	}

	private static float baseline(Paint paint, float rowCenter) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// The ascent is negative, so this puts the middle of the glyphs on rowCenter.
		return rowCenter - (metrics.ascent + metrics.descent) / 2f;
	}

	private void applyTextSize() {
		float size = textSize > 0 ? textSize : defaultTextSize;
		itemPaint.setTextSize(size);
		selectedPaint.setTextSize(size);
	}
}
