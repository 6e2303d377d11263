/*
 * When the dialog is cancelled, this cancels the pending word query request if one exists and
 * re-enables page scrolling.
 */
package com.melravan.norrazo.activity;

import android.content.DialogInterface;

class ReadCancelDialogListener implements DialogInterface.OnCancelListener {
    TouchReadActivity activity;

    ReadCancelDialogListener(TouchReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        if (activity.queryWordRequest != null) {
            activity.queryWordRequest.cancel();
        }
        activity.setScrollEnabled(true);
    }
}
