/*
 * Dialog cancel listener that clears isLoading, so the selection listeners accept clicks again
 * once the dialog has been cancelled.
 */
package com.melravan.norrazo.activity;

import android.content.DialogInterface;

class ChooseBookCancelListener implements DialogInterface.OnCancelListener {
    final ChooseBookActivity activity;

    ChooseBookCancelListener(ChooseBookActivity chooseBookActivity) {
        this.activity = chooseBookActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.isLoading = false;
    }
}
