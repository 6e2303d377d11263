/*
 * Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso), which no public registry
 * serves. Sign-in is an outside service: authorize answers at once as for a user who signs in,
 * without opening the Weibo app or a web page.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private static final String STAND_IN_UID = "1000000001";
	private static final String STAND_IN_TOKEN = "2.00standinweibotoken";
	/** seconds: one day */
	private static final String STAND_IN_EXPIRES_IN = "86400";

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	/**
	 * Completes with the Bundle the SDK hands back on a successful sign-in: uid, access_token and
	 * expires_in, which Oauth2AccessToken.parseAccessToken reads.
	 */
	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", STAND_IN_UID);
		values.putString("access_token", STAND_IN_TOKEN);
		values.putString("expires_in", STAND_IN_EXPIRES_IN);
		// Unlike the SDK, the listener runs on the caller's thread before authorize returns.
		listener.onComplete(values);
	}

	/**
	 * The authorize callback that the calling activity's onActivityResult hands on. authorize here
	 * starts no activity, so no result belongs to it and every result is left alone.
	 */
	public void a(int requestCode, int resultCode, Intent data) {
	}
}
