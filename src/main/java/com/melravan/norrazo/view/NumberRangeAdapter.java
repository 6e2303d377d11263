package com.melravan.norrazo.view;

/**
 * Supplies a wheel picker with the consecutive integers from minValue to maxValue inclusive. Each
 * value is rendered through an optional String.format pattern or as plain decimal text, and the
 * no-argument form uses 0 to 9.
 */
public class NumberRangeAdapter implements WheelAdapter {

	public static final int DEFAULT_MAX = 9;
	private static final int DEFAULT_MIN = 0;
	private int minValue;
	private int maxValue;
	private String format;

	/**
	 * default constructor 如果不知道用哪个构造方法，就用这个吧w
	 */
	public NumberRangeAdapter() {
		this(DEFAULT_MIN, DEFAULT_MAX);
	}

	public NumberRangeAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumberRangeAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		// An index outside the range yields null instead of a number.
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			// With a pattern such as "%02d", index 5 of a 0..9 range gives "05"; without a pattern
			// it gives "5".
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// The count is inclusive, so 3..7 gives 5. If max is below min the count is zero or
		// negative, and getItem then returns null for every index.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaxLength() {
		// This is the width in characters of the larger bound, plus one for a minus sign when min
		// is negative; for example, -12..5 gives 2 + 1 = 3.
		int max = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
		return minValue < 0 ? max + 1 : max;
	}
}
