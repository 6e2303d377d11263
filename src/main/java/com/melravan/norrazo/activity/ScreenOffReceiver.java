/*
 * Records an analytics event when audio keeps playing behind another screen. On a screen-off or
 * close-system-dialogs broadcast, it logs page_background_play if the reading activity is not on
 * top and is playing. It takes no other action.
 */
package com.melravan.norrazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.UiUtil;

class ScreenOffReceiver extends BroadcastReceiver {
    TouchReadActivity activity;

    ScreenOffReceiver(TouchReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                || action.equals(Intent.ACTION_SCREEN_OFF)) {
            if (!UiUtil.isTopActivity(activity.getApplicationContext(), activity.getClass().getName())) {
                if (activity.isPlaying()) {
                    AnalyticsHelper.trackEvent(activity.getApplicationContext(), "page_background_play");
                }
            }
        }
    }
}
