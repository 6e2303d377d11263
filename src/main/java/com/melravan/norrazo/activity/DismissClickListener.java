/*
 * Handles a download prompt button: it writes the current time only to setText4, starts
 * prefetching the unit's audio, and then dismisses the dialog.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.view.DownloadAlertDialog;

class DismissClickListener implements View.OnClickListener {
    TouchReadActivity activity;
    DownloadAlertDialog dialog;

    DismissClickListener(TouchReadActivity activity, DownloadAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SettingStore.setText4(activity, System.currentTimeMillis());
        activity.prefetchUnitAudio();
        dialog.dismiss();
    }
}
