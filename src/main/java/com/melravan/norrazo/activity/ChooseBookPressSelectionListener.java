/*
 * Reacts to the press picker. Selecting a press is ignored while isLoading is set; otherwise the
 * flag is set, the press is recorded and a query is started with request code 3, the current grade
 * and the press shortName, with the activity receiving the result. A click on the empty area
 * decides between resetting the grade selection and showing the help dialog, and always logs an
 * analytics event.
 */
package com.melravan.norrazo.activity;

import com.melravan.norrazo.database.DictQueryWorker;
import com.melravan.norrazo.book.PressDao;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.view.ChoosePressView;

class ChooseBookPressSelectionListener implements ChoosePressView.OnPressClickListener {
    final ChooseBookActivity activity;

    ChooseBookPressSelectionListener(ChooseBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPressSelected(PressDao.Press press) {
        // The isLoading check drops repeated taps while a query is in progress; the flag stays set
        // until other code clears it.
        if (!this.activity.isLoading) {
            this.activity.isLoading = true;
            this.activity.currentPress = press;
            DictQueryWorker.getInstance().queryByName(3, this.activity.currentGrade, this.activity.currentPress.shortName, this.activity);
        }
    }

    @Override
    public void onEmptyClick() {
        // Any ignored book id resets the grade selection. With none, the grade selection is reset
        // only when both press lists exist and have the same size, help is shown when the sizes
        // differ, and nothing happens when either list is null; e.g. 12 presses with 10 visible
        // shows help.
        if (this.activity.ignoredBookIds == null || this.activity.ignoredBookIds.size() <= 0) {
            if (!(this.activity.allPresses == null || this.activity.visiblePresses == null)) {
                if (this.activity.allPresses.size() == this.activity.visiblePresses.size()) {
                    this.activity.resetGradeSelection();
                } else {
                    this.activity.showHelpDialog();
                }
            }
        } else {
            this.activity.resetGradeSelection();
        }
        AnalyticsHelper.trackEvent(this.activity, "choose_feedback_click");
    }
}
