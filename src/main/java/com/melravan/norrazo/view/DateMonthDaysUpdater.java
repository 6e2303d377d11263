/*
 * Year-wheel listener for a date picker that rebuilds the day wheel's range from the selected
 * month and the newly selected year.
 */
package com.melravan.norrazo.view;

import java.util.List;

/**
 * 年份变化时更新当前月份对应的天数
 */
class DateMonthDaysUpdater implements BirthDatePickerDialog.OnWheelChangedListener {
	final BirthDatePickerDialog dialog;
	final List<String> shortMonths;
	final List<String> longMonths;

	DateMonthDaysUpdater(BirthDatePickerDialog dialog,
			List<String> list, List<String> list2) {
		this.dialog = dialog;
		this.longMonths = list;
		this.shortMonths = list2;
	}

	@Override
	public void onChanged(WheelView wheel, int oldAtIndex,
			int newAtIndex) {
		// Wheel index 0 is minYear, so index n maps to minYear + n.
		int currentYear = newAtIndex + BirthDatePickerDialog.minYear;
		// Month numbers are stored as 1-based strings, so wheel item 0 is looked up as "1"; a
		// month in neither list falls to the leap-year test.
		if (longMonths.contains(String.valueOf(dialog.monthWheel
				.getCurrentItem() + 1))) {
			dialog.dayWheel.setAdapter(new NumberRangeAdapter(1, 31));
		} else if (shortMonths.contains(String.valueOf(dialog.monthWheel
				.getCurrentItem() + 1))) {
			dialog.dayWheel.setAdapter(new NumberRangeAdapter(1, 30));
		} else if ((currentYear % 4 == 0 && currentYear % 100 != 0)
				|| currentYear % 400 == 0) {
			// 闰年:能被4整除并且不能被100整除，或者能被400整除
			dialog.dayWheel.setAdapter(new NumberRangeAdapter(1, 29));
		} else {
			// Non-leap years such as 1900 or 2023 get 28 days, while 2000 and 2024 took the 29-day
			// branch above.
			dialog.dayWheel.setAdapter(new NumberRangeAdapter(1, 28));
		}
	}
}
