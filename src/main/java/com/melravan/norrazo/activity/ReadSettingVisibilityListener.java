/*
 * Shows the activity's mask layer while the settings panel is shown, and sets it to GONE, taking
 * no layout space, when the panel hides.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.ReadSettingView;

class ReadSettingVisibilityListener implements ReadSettingView.AnimationCallback {
    TouchReadActivity activity;

    ReadSettingVisibilityListener(TouchReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow() {
        activity.maskLayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        activity.maskLayer.setVisibility(View.GONE);
    }
}
