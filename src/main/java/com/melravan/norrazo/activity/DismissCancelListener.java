/*
 * When a dialog is cancelled, this writes the current time to the setText5 setting and starts
 * prefetching the unit's audio; setText4 is left unchanged.
 */
package com.melravan.norrazo.activity;

import android.content.DialogInterface;

import com.norrazo.provider.SettingStore;

class DismissCancelListener implements DialogInterface.OnCancelListener {
    TouchReadActivity activity;

    DismissCancelListener(TouchReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SettingStore.setText5(activity, System.currentTimeMillis());
        activity.prefetchUnitAudio();
    }
}
