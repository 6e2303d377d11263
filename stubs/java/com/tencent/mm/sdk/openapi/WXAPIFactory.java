/*
 * Stand-in for the WeChat open SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), which no public
 * registry serves. The API it makes answers as for a user who has WeChat and signs in: WeChat is
 * installed, registering succeeds, and a sign-in request is agreed to at once. As WeChat does, the
 * answer goes to the app's <package>.wxapi.WXEntryActivity, carrying a fresh code for the access
 * token exchange.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {

	private static final String COMMAND_TYPE = "_wxapi_command_type";
	private static final int COMMAND_SENDAUTH = 1;
	private static final String ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String CODE = "_wxapi_sendauth_resp_token";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean isWXAppInstalled() {
				// True even without WeChat on the device, unlike the SDK.
				return true;
			}

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(SendAuth.Req req) {
				Intent answer = new Intent().setComponent(new ComponentName(context.getPackageName(),
						context.getPackageName() + ".wxapi.WXEntryActivity"));
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				answer.putExtra(COMMAND_TYPE, COMMAND_SENDAUTH);
				answer.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
				answer.putExtra(CODE, UUID.randomUUID().toString().replace("-", ""));
				// Unlike the SDK, this throws ActivityNotFoundException if the app declares no
				// WXEntryActivity.
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(COMMAND_TYPE, 0) != COMMAND_SENDAUTH) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
				resp.code = intent.getStringExtra(CODE);
				handler.onResp(resp);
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
