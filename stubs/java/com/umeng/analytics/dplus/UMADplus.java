/*
 * Stand-in for the Umeng analytics SDK's UMADplus (com.umeng.analytics.dplus), which no public
 * registry serves. Analytics is an outside service: every event is accepted and nothing is sent.
 */
package com.umeng.analytics.dplus;

import android.content.Context;

import java.util.Map;

public class UMADplus {

	public static void track(Context context, String eventName) {
	}

	public static void track(Context context, String eventName, Map<String, Object> properties) {
	}
}
