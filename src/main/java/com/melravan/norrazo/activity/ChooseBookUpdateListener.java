/*
 * Handles the two feedback dialog buttons. The update choice assigns the full press list object to
 * visiblePresses, shows it and confirms with a toast, so the two lists then have equal sizes. The
 * contact choice resets the grade selection. Both dismiss the dialog afterwards.
 */
package com.melravan.norrazo.activity;

import com.melravan.norrazo.R;
import com.melravan.norrazo.view.FeedbackDialog;

class ChooseBookUpdateListener implements FeedbackDialog.FeedbackListener {
    final ChooseBookActivity activity;
    final FeedbackDialog dialog;

    ChooseBookUpdateListener(ChooseBookActivity activity, FeedbackDialog feedbackDialog) {
        this.activity = activity;
        this.dialog = feedbackDialog;
    }

    @Override
    public void onUpdateClick() {
        this.activity.visiblePresses = this.activity.allPresses;
        this.activity.pressView.setPressInfo(this.activity.visiblePresses);
        this.activity.showToast(R.string.press_list_already_update);
        this.dialog.dismiss();
    }

    @Override
    public void onContactClick() {
        this.activity.resetGradeSelection();
        this.dialog.dismiss();
    }
}
