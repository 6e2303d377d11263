package com.melravan.norrazo.activity;

import android.content.DialogInterface;

import com.norrazo.provider.SettingStore;

/**
 * Cancelling either download prompt stamps only setText5, then prefetches unit audio.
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
