/*
 * Stand-in for the Weibo SDK's WeiboAuth (com.sina.weibo.sdk.auth), which no public registry
 * serves: the app key, redirect URL and scope a sign-in is asked with. The stand-in SsoHandler
 * signs in without them.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	/**
	 * Keeps none of its arguments, unlike the SDK's WeiboAuth.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
