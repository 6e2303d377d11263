/*
 * Handles the confirm button of a download prompt. It writes the current time to both the setText5
 * and setText4 settings, starts prefetching the unit's audio, and only then closes the dialog.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.view.DownloadAlertDialog;

class AbRepeatConfirmClickListener implements View.OnClickListener {
    TouchReadActivity activity;
    DownloadAlertDialog dialog;

    AbRepeatConfirmClickListener(TouchReadActivity activity, DownloadAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SettingStore.setText5(activity, System.currentTimeMillis());
        SettingStore.setText4(activity, System.currentTimeMillis());
        activity.prefetchUnitAudio();
        dialog.dismiss();
    }
}
