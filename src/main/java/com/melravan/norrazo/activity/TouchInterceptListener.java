/*
 * While the A-B repeat popup exists, every touch goes to its consumeTouch, whose return decides
 * whether the touch is consumed; with no popup, touches pass through.
 */
package com.melravan.norrazo.activity;

import android.view.MotionEvent;
import android.view.View;

class TouchInterceptListener implements View.OnTouchListener {
    TouchReadActivity activity;

    TouchInterceptListener(TouchReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.abRepeatPopup != null) {
            return activity.abRepeatPopup.consumeTouch();
        }
        return false;
    }
}
