/*
 * Stand-in for the Umeng online-config SDK's OnlineConfigAgent (com.umeng.onlineconfig), which no
 * public registry serves. There is no online configuration here: updates fetch nothing and every
 * parameter reads as the empty string, as the SDK answers for a key it does not have.
 */
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

	private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

	public static OnlineConfigAgent getInstance() {
		return INSTANCE;
	}

	public void updateOnlineConfig(Context context) {
	}

	public String getConfigParams(Context context, String key) {
		return "";
	}
}
