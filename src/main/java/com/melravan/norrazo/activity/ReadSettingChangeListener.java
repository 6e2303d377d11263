/*
 * Receives the word activity's reading-settings panel results. Saving applies the new values,
 * stores them, confirms with a toast, hides the panel, refreshes the word list and reports three
 * analytics events. Cancelling re-applies the activity's stored playInterval, readCount, speed and
 * useOriginalText and hides the panel without storing anything.
 */
package com.melravan.norrazo.activity;

import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.view.ReadSettingView;

class ReadSettingChangeListener implements ReadSettingView.PageSettingListener {
	
	final BookWordActivity activity;
	
	ReadSettingChangeListener(BookWordActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSave(int interval, int readCount, float speed, boolean useOriginalText) {
		activity.applyReadSettings(interval, readCount, speed, useOriginalText);
		
		SettingStore.setText8(activity.getApplicationContext(),
				interval, readCount, speed, useOriginalText);
		UiUtil.showShortToastRes(activity.getApplicationContext(),
				R.string.set_read_interval_success);
		
		activity.settingView.hidePanel();
		activity.refreshWordList();
		
		// Maps the flag to the analytics label: false reports "America" and true reports
		// "English".
		String strvoice = !useOriginalText ? "America" : "English";
		// The interval is reported after integer division by 1000, so 3500 is sent as "3".
		AnalyticsHelper.trackEventWithParam(activity.getApplicationContext(),
				"bookword_read_setting", "bookword_read_setting_interval_key",
				String.valueOf(interval / 1000));
		AnalyticsHelper.trackEventWithParam(activity.getApplicationContext(),
				"bookword_read_setting", "bookword_read_setting_read_count_key",
				String.valueOf(readCount));
		AnalyticsHelper.trackEventWithParam(activity.getApplicationContext(),
				"bookword_read_setting", "bookword_read_setting_fayin_key", strvoice);
	}
	
	@Override
	public void onCancel() {
		activity.applyReadSettings(activity.playInterval, activity.readCount,
				activity.speed, activity.useOriginalText);
		activity.settingView.hidePanel();
	}
	
	@Override
	public void onAnchorToggled(boolean enabled) {
	}

}
