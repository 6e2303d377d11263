/*
 * Shows a date picker in a title-less dialog made of year, month and day wheels, and hands the
 * picked date to listeners as text. Callers register their listeners first and then call show.
 * show looks up the buttons and wheels, routes their clicks and the dialog's cancel back to this
 * object, and fills the wheels through setupWheels. The day wheel's range follows the month and
 * leap year, and the listeners attached to the year and month wheels get the same two month lists.
 * On OK, formatSelectedDate turns the current wheel positions into text.
 */
package com.melravan.norrazo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.UiUtil;

import java.util.Arrays;
import java.util.List;

public class BirthDatePickerDialog implements DialogInterface.OnCancelListener, View.OnClickListener {
    /**
     * Lowest year on the year wheel; a year's wheel index is its offset from this value, and
     * formatSelectedDate adds it back.
     */
    static int minYear = 1900;
    private static int maxYear = 2014;
    private Button cancelButton;
    private View.OnClickListener clickListener;
    private DialogInterface.OnCancelListener cancelListener;
    private OnBirthSelectedListener selectedListener;
    private Button okButton;
    private final Dialog dialog;
    private final Context context;
    /**
     * Selects the wheel layout: 2 shows only the year wheel, while 0 and 1 show all three and
     * differ only in text size and output format.
     */
    private final int mode;
    WheelView dayWheel;
    WheelView monthWheel;
    WheelView yearWheel;

    /**
     * context must be an Activity, because setupWheels casts it to one to read the screen height.
     */
    public BirthDatePickerDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_birth);
        this.context = context;
        mode = 1;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    public void setOnSelectedListener(OnBirthSelectedListener onBirthSelectedListener) {
        selectedListener = onBirthSelectedListener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        cancelListener = onCancelListener;
    }

    /**
     * month is a zero-based index (0 is January) and day starts at 1; year minus minYear becomes
     * the year wheel index.
     */
    public void show(int year, int month, int day) {
        cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
        okButton = (Button) dialog.findViewById(R.id.button_ok);
        yearWheel = (WheelView) dialog.findViewById(R.id.birth_dialog_year);
        monthWheel = (WheelView) dialog.findViewById(R.id.birth_dialog_month);
        dayWheel = (WheelView) dialog.findViewById(R.id.birth_dialog_day);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        dialog.setOnCancelListener(this);
        setupWheels(year, month, day, 0, 0);
        try {
            dialog.show();
        } catch (Exception exception) {
        }
    }

    public void setupWheels(int year, int month, int day, int timeHour, int timeMinute) {
        // Months with 31 days, kept as strings so they match String.valueOf(month + 1).
        final String[] days = new String[]{"1", "3", "5", "7", "8",
                "10", "12"};
        // Months with 30 days; a month in neither list is February.
        final String[] months = new String[]{"4", "6",
                "9", "11"};
        final List<String> daies = Arrays.asList(days);
        final List<String> mothers = Arrays.asList(months);
        // Both listeners get this dialog and the same two lists used by the initial setup below,
        // and are attached only after the day range is set.
        final DateMonthDaysUpdater monthDaysUpdater = new DateMonthDaysUpdater(this, daies, mothers);
        final DayOfMonthWheelListener dayOfMonthWheelListener = new DayOfMonthWheelListener(this, daies, mothers);
        if (mode == 2) {
            dayWheel.setVisibility(View.GONE);
            monthWheel.setVisibility(View.GONE);
            yearWheel.setAdapter(new NumberRangeAdapter(minYear, maxYear));
            yearWheel.setCyclic(true);
            yearWheel.setLabel("年");
            yearWheel.setCurrentItem(year - minYear);
        } else if (mode == 0) {
            // year
            yearWheel.setAdapter(new NumberRangeAdapter(minYear, maxYear));
            yearWheel.setCyclic(true);
            yearWheel.setLabel("年");
            yearWheel.setCurrentItem(year - minYear);
            monthWheel.setAdapter(new NumberRangeAdapter(1, 12));
            monthWheel.setCyclic(true);
            monthWheel.setLabel("月");
            monthWheel.setCurrentItem(month);
            dayWheel.setCyclic(true);
            if (daies.contains(String.valueOf(month + 1))) {
                dayWheel.setAdapter(new NumberRangeAdapter(1, 31));
            } else if (mothers.contains(String.valueOf(month + 1))) {
                dayWheel.setAdapter(new NumberRangeAdapter(1, 30));
            } else if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                dayWheel.setAdapter(new NumberRangeAdapter(1, 29));
            else
                dayWheel.setAdapter(new NumberRangeAdapter(1, 28));

            dayWheel.setLabel("日");
            dayWheel.setCurrentItem(day - 1);

            yearWheel.addChangingListener(monthDaysUpdater);
            monthWheel.addChangingListener(dayOfMonthWheelListener);

        } else if (mode == 1) {
            // year
            yearWheel.setAdapter(new NumberRangeAdapter(minYear, maxYear));
            yearWheel.setCyclic(true);
            yearWheel.setLabel("年");
            yearWheel.setCurrentItem(year - minYear);
            monthWheel.setAdapter(new NumberRangeAdapter(1, 12));
            monthWheel.setCyclic(true);
            monthWheel.setLabel("月");
            monthWheel.setCurrentItem(month);
            dayWheel.setCyclic(true);
            // Day count comes from the one-based month: for index 1 in 2000, "2" is in neither
            // list and 2000 % 400 == 0, so the wheel gets 1 to 29, while 1900 % 100 == 0 makes
            // 1900 get 1 to 28.
            if (daies.contains(String.valueOf(month + 1))) {
                dayWheel.setAdapter(new NumberRangeAdapter(1, 31));
            } else if (mothers.contains(String.valueOf(month + 1))) {
                dayWheel.setAdapter(new NumberRangeAdapter(1, 30));
            } else if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                dayWheel.setAdapter(new NumberRangeAdapter(1, 29));
            else
                dayWheel.setAdapter(new NumberRangeAdapter(1, 28));

            dayWheel.setLabel("日");
            // day is one-based, so day 15 lands on index 14.
            dayWheel.setCurrentItem(day - 1);

            yearWheel.addChangingListener(monthDaysUpdater);
            monthWheel.addChangingListener(dayOfMonthWheelListener);
        }

        //时间选择器的具体显示格式
        int textSize = 0;
        // Text size scales with screen height using integer division: a 1920-pixel screen gives
        // 1920 / 100 = 19, times 3 = 57 in mode 1.
        if (mode == 0) {
            textSize = (UiUtil.getScreenHeight((Activity) context) / 100) * 2;
        } else if (mode == 1) {
            textSize = (UiUtil.getScreenHeight((Activity) context) / 100) * 3;
        } else if (mode == 2) {
            textSize = (UiUtil.getScreenHeight((Activity) context) / 100) * 4;
        }

        dayWheel.textSize = textSize;
        monthWheel.textSize = textSize;
        yearWheel.textSize = textSize;
    }

    private String formatSelectedDate() {
        StringBuffer sb = new StringBuffer();
        if (mode == 1) {
            // Example: indices 90, 4 and 14 give "1990-5-15"; the parts are not zero-padded.
            sb.append(yearWheel.getCurrentItem() + minYear).append("-").append(monthWheel.getCurrentItem() + 1).append("-").append(dayWheel.getCurrentItem() + 1);
        } else if (mode == 0) {
            sb.append(yearWheel.getCurrentItem() + minYear).append("-").append(monthWheel.getCurrentItem() + 1).append("-").append(dayWheel.getCurrentItem() + 1).append(" ");
        } else if (mode == 2) {
            sb.append(yearWheel.getCurrentItem() + minYear);
        }

        return sb.toString();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Forwards the dialog's cancel to the registered listener, and does nothing when none is set.
     */
    public void onCancel(DialogInterface dialogInterface) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialogInterface);
        }
    }

    /**
     * Neither button dismisses the dialog here, so callers close it through dismiss; Cancel goes
     * to clickListener, and OK goes to selectedListener with the formatted date.
     */
    public void onClick(View view) {
        if (view.equals(cancelButton)) {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        } else if (view.equals(okButton)) if (selectedListener != null) {
            selectedListener.onConfirm(view, formatSelectedDate());
        }
    }

    /**
     * Receives the tapped OK button and the date text built by formatSelectedDate.
     */
    public interface OnBirthSelectedListener {
        public abstract void onConfirm(View view, String s);
    }

    public interface OnWheelChangedListener {
        public abstract void onChanged(WheelView wheelView, int i, int j);
    }

    public interface OnWheelScrollListener {
        public abstract void onScrollStarted(WheelView wheelView);

        public abstract void onScrollFinished(WheelView wheelView);
    }
}
