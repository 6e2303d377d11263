package com.melravan.norrazo.activity;

import android.content.DialogInterface;

import com.norrazo.provider.SettingStore;

/**
 * Cancelling the dialog stamps only setText5, unlike the confirm button which stamps both.
 */
class ReadCancelListener implements DialogInterface.OnCancelListener {
    TouchReadActivity activity;

    ReadCancelListener(TouchReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SettingStore.setText5(activity, System.currentTimeMillis());
        activity.prefetchUnitAudio();
    }
}
