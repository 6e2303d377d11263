/*
 * Stand-in for the WeChat open SDK's IWXAPI (com.tencent.mm.sdk.openapi), which no public registry
 * serves. Sign-in is an outside service; see WXAPIFactory for how this stand-in answers.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {

	boolean isWXAppInstalled();

	boolean registerApp(String appId);

	boolean sendReq(SendAuth.Req req);

	/** Reads WeChat's answer from the intent it started the app's WXEntryActivity with. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	void unregisterApp();

	void detach();
}
