/*
 * Drives WeChat sign-in in two steps. doLogin asks the installed WeChat app for an authorization
 * code, and getAccessToken later exchanges a code handed back to the app for an access token and
 * openid over HTTP. Either outcome is reported to the inherited onLoginStateListener under the
 * type "weixin". The instance keeps the IWXAPI from the latest doLogin until quit releases it,
 * drops the listener and clears the singleton.
 */
package com.melravan.norrazo.utils.net.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.HttpRequestUtil;
import com.melravan.norrazo.utils.ResultHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class WXInstance extends AbstractThirdPartyLogin {

	private static final String APPID = "appid";
	private static final String SECRET = "secret";
	private static final String CODE = "code";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String OPENID = "openid";
	private static final String GRANT_TYPE = "grant_type";
	private static final String REFRESH_TOKEN = "refresh_token";
	private static final String GET_USER_INFO_URL = " https://api.weixin.qq.com/sns/userinfo?";
	private static final String REFRESH_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/refresh_token?";
	private static final String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?";

	public static final String APP_ID = "YOUR_WX_APP_ID";
	private static final String APP_SECRET = "YOUR_WX_APP_SECRET";

	private static WXInstance instance;
	private IWXAPI api;

	public static WXInstance getInstance() {
		if (instance == null) {
			instance = new WXInstance();
		}
		return instance;
	}

	/**
	 * A new IWXAPI replaces any earlier one on each call. If WeChat is not installed, only a toast
	 * is shown and the listener is not told anything.
	 */
	public void doLogin(Context context) {
		SendAuth.Req req = new SendAuth.Req();
		// 第2个参数为appId
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, R.string.pls_install_wx, Toast.LENGTH_SHORT).show();
		} else {
			// 注册到微信
			api.registerApp(APP_ID);
			// 构造一个请求
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_login_info";
			// 向微信发送请求
			api.sendReq(req);
		}
	}

	/**
	 * Makes a blocking network call through HttpRequestUtil.httpGet, so it must not run on the main thread.
	 */
	public void getAccessToken(String code) {
		Log.v("log", "num:" + new Throwable().getStackTrace()[0].getLineNumber() + " code received");
		ResultHolder<String> result = new ResultHolder<String>(null);
		// The query carries the app id, the secret, the received code and the fixed grant type
		// "authorization_code".
		String json = "appid=" + APP_ID + "&secret=" + APP_SECRET + "&code="
				+ code + "&grant_type=" + "authorization_code";
		StringBuffer tokenUrl = new StringBuffer();
		tokenUrl.append(ACCESS_TOKEN_URL).append(json);

		// 确定获得到结果
		if (HttpRequestUtil.httpGet(tokenUrl.toString(), result) == 200 && !TextUtils.isEmpty(result.value)) {
			Log.v("log", "num:" + new Throwable().getStackTrace()[0].getLineNumber() + " result received");
			getAccessTokenFromJson(result.value);
		} else {
			if(onLoginStateListener != null)
				onLoginStateListener.loginError("weixin");
		}
	}

	private void getAccessTokenFromJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			// getString throws JSONException when a key is absent, as in a reply without
			// access_token, so such replies end in the catch and report an error.
			String access_token = object.getString(ACCESS_TOKEN);
			String openid = object.getString(OPENID);
			if(onLoginStateListener != null)
				onLoginStateListener.loginSuccess("weixin", openid, access_token);
		} catch (JSONException e) {
			e.printStackTrace();
			if(onLoginStateListener != null)
				onLoginStateListener.loginError("weixin");
		}
	}

	/**
	 * WeChat answered without an agreed code: the user cancelled or refused the sign-in.
	 */
	public void authRefused() {
		if(onLoginStateListener != null)
			onLoginStateListener.loginError("weixin");
	}

	private WXInstance() {
	}
	
	public void quit() {
		if (api != null) {
			api.unregisterApp();
			api.detach();
			api = null;
		}
		
		onLoginStateListener = null;
		// Clearing the static field makes the next getInstance build a new object with no api
		// until doLogin runs again.
		instance = null;
	}
}
