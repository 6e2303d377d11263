/*
 * Month-wheel listener for the same date picker that resizes the day wheel when the month changes,
 * reading the year from the year wheel.
 */
package com.melravan.norrazo.view;

import java.util.List;

class DayOfMonthWheelListener implements BirthDatePickerDialog.OnWheelChangedListener {
	final BirthDatePickerDialog dialog;
	final List<String> longMonths;
	final List<String> shortMonths;

	DayOfMonthWheelListener(BirthDatePickerDialog dialog,
			List<String> longMonth, List<String> shortMonth) {
		this.dialog = dialog;
		this.longMonths = longMonth;
		this.shortMonths = shortMonth;
	}

	@Override
	public void onChanged(WheelView wheel, int oldAtIndex, int newAtIndex) {
		// newAtIndex is 0-based, so index 1 is looked up as "2"; a month in neither list is sized
		// by the leap-year test.
		if (longMonths.contains(String.valueOf(newAtIndex + 1))) {
			dialog.dayWheel.setAdapter(new NumberRangeAdapter(1, 31));
		} else if (shortMonths.contains(String.valueOf(newAtIndex + 1))) {
			dialog.dayWheel.setAdapter(new NumberRangeAdapter(1, 30));
		} else {
			// && binds tighter than ||, so this is the usual leap rule: 2024 and 2000 give 29
			// days, 1900 and 2023 give 28.
			if ((dialog.yearWheel.getCurrentItem() + BirthDatePickerDialog.minYear)
					% 4 == 0
					&& (dialog.yearWheel.getCurrentItem() + BirthDatePickerDialog.minYear)
							% 100 != 0
					|| (dialog.yearWheel.getCurrentItem() + BirthDatePickerDialog.minYear)
							% 400 == 0) {
				dialog.dayWheel.setAdapter(new NumberRangeAdapter(1, 29));
			} else {
				dialog.dayWheel.setAdapter(new NumberRangeAdapter(1, 28));
			}
		}
	}
}
