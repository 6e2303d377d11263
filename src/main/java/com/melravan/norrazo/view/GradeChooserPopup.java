/*
 * Dropdown popup offering three grade filters; a tap on one hands the matching query string to the
 * registered listener and closes the popup. The constructor inflates the layout, wires the three
 * views to this class, and builds a focusable PopupWindow of fixed dp size.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.PopupWindow;

import com.melravan.norrazo.R;

/**
 * 年级筛选弹出框
 */
public class GradeChooserPopup implements View.OnClickListener {

    private final Context context;
    private final View lowView;
    private final View highView;
    private final View allView;
    private final PopupWindow popup;

    private GradeSelectListener gradeListener;

    public GradeChooserPopup(Context context) {
        this.context = context;

        // Sizes are converted from dp, so the popup is 120x160 dp on any density, e.g. 240x320 px
        // at density 2.
        int width = dpToPx(120);
        int height = dpToPx(160);

        View view = View.inflate(context, R.layout.dialog_choose_grade, null);
        lowView = view.findViewById(R.id.tv_low);
        highView = view.findViewById(R.id.tv_high);
        allView = view.findViewById(R.id.tv_all);
        allView.setOnClickListener(this);
        highView.setOnClickListener(this);
        lowView.setOnClickListener(this);

        popup = new PopupWindow(view, width, height, true);
        // A zero color drawable gives the window a transparent background.
        popup.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * dp转px
     */
    private int dpToPx(int dp) {
        // The cast truncates the float, e.g. 120 dp at density 1.33 gives 159.6 and becomes 159.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 显示筛选弹出框
     */
    public void show(View anchor) {
        // Any exception from showAsDropDown is swallowed, so a failed show leaves no popup and no
        // error.
        try {
            popup.showAsDropDown(anchor, 0, 0);
        } catch (Exception ignored) {
        }
    }

    public void setGradeSelectListener(GradeSelectListener listener) {
        gradeListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored and the popup stays open.
        if (gradeListener != null) {
            if (v.equals(lowView)) {
                gradeListener.onGradeSelected("?grade=3");
            } else if (v.equals(allView)) {
                // The all option sends an empty query, while low and high send a grade parameter.
                gradeListener.onGradeSelected("");
            } else if (v.equals(highView)) {
                gradeListener.onGradeSelected("?grade=6");
            }
            popup.dismiss();
        }
    }

    /**
     * Receives the query suffix for the chosen grade, which may be empty.
     */
    public interface GradeSelectListener {
        void onGradeSelected(String query);
    }
}
