/*
 * Click handler that dismisses its ConfirmDialog and resets isLoading to false, which lets the
 * next grade, press or book selection go ahead.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;

class ChooseBookDismissClickListener implements View.OnClickListener {
    final ChooseBookActivity activity;
    final ConfirmDialog dialog;

    ChooseBookDismissClickListener(ChooseBookActivity chooseBookActivity, ConfirmDialog confirmDialog) {
        this.activity = chooseBookActivity;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.activity.isLoading = false;
    }
}
