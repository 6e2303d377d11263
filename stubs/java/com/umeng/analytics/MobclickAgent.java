/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), which no public
 * registry serves. Analytics is an outside service: every call is accepted and nothing is sent.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void startWithConfigure(UMAnalyticsConfig config) {
	}

	public static void openActivityDurationTrack(boolean enabled) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
	}

	/**
	 * The start-up settings: application, app key and channel.
	 */
	public static class UMAnalyticsConfig {

		public UMAnalyticsConfig(Context context, String appKey, String channelId) {
		}
	}
}
