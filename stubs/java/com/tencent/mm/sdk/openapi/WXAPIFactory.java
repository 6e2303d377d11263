/*
 * Stand-in for the WeChat open SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), which no public
 * registry serves. The API it makes answers as for a user who has WeChat and signs in: WeChat is
 * installed, registering succeeds and every request is accepted.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(SendAuth.Req req) {
				return true;
			}

			@Override
			public void unregisterApp() {
			}

			@Override
			public void detach() {
			}
		};
	}
}
