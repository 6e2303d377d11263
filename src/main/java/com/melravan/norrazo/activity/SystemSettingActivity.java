package com.melravan.norrazo.activity;

import android.app.Activity;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.diagnostics.EventKeys;

/**
 * Opened once a day by WorkService (unless the online parameter umeng_system_setting2 is "off"):
 * it shows nothing, reports that it ran and closes.
 */
public class SystemSettingActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		// It reports and finishes on its first resume, so the activity never shows anything.
		AnalyticsHelper.trackEvent(this, EventKeys.systemSettingResume);
		finish();
	}
}
