/*
 * Applies the reading settings panel: it toggles anchors, saves a new pause length, repeat count
 * and speed, or restores the previous values on cancel. Saved values are kept on the activity,
 * applied to playback and written to the settings store. They are also reported to analytics as
 * three events.
 */
package com.melravan.norrazo.activity;

import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.view.ReadSettingView;

class ReadSettingListener implements ReadSettingView.PageSettingListener {
    TouchReadActivity activity;

    ReadSettingListener(TouchReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnchorToggled(boolean visible) {
        activity.showAnchors(visible);
        AnalyticsHelper.trackEvent(activity.getApplicationContext(), "page_anchor_show_button_click");

    }

    @Override
    public void onSave(int pauseDurationMs, int repeatCount, float playbackSpeed, boolean showAllAnchors) {
        // These activity fields hold the last saved settings, and onCancel reapplies them, so they
        // must be updated here before any later cancel.
        activity.pauseDurationMs = pauseDurationMs;
        activity.repeatCount = repeatCount;
        activity.playbackSpeed = playbackSpeed;

        // The new values go straight to playback; the analytics below log each one as a string, so
        // a speed of 1.5f is sent as "1.5".
        activity.setPlaySettingsSimple(activity.pauseDurationMs, repeatCount, playbackSpeed);
        SettingStore.setText7(activity.getApplicationContext(), pauseDurationMs, repeatCount, activity.playbackSpeed);
        UiUtil.showShortToastRes(activity.getApplicationContext(), R.string.page_set_read_interval_success);
        activity.settingsView.hidePanel();
        AnalyticsHelper.trackEventWithParam(activity.getApplicationContext(), "page_read_setting", "page_read_setting_interval_key", String.valueOf(pauseDurationMs));
        AnalyticsHelper.trackEventWithParam(activity.getApplicationContext(), "page_read_setting", "page_read_setting_read_count_key", String.valueOf(repeatCount));
        AnalyticsHelper.trackEventWithParam(activity.getApplicationContext(), "page_read_setting", "page_read_setting_speed_key", String.valueOf(playbackSpeed));
    }

    @Override
    public void onCancel() {
        // 侧滑菜单取消恢复原先设置
        activity.setPlaySettingsSimple(activity.pauseDurationMs, activity.repeatCount, activity.playbackSpeed);
        activity.settingsView.hidePanel();
    }
}
