/*
 * Starts Sina Weibo single sign-on and turns the SDK's callbacks into loginSuccess or loginError
 * calls, tagged "sina", on the inherited onLoginStateListener. doLogin builds the auth request and
 * keeps the SsoHandler in a public static field, and AuthListener receives the result.
 */
package com.melravan.norrazo.utils.net.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboLogin extends AbstractThirdPartyLogin {
	
	/** 微博 SSO 授权处理器，提供登陆等功能  */
    public static SsoHandler mSsoHandler;
    private static final String WB_SCOPE = "email,direct_messages_read,direct_messages_write,"
		+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read";
    
    private static final String TAG = "WeiboLogin";
	private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    
	/**
	 * 微博登录
	 * @param context 发起授权的 Activity
	 */
	@SuppressWarnings("deprecation")
	public void doLogin(Context context) {
    	WeiboAuth weiboAuth = new WeiboAuth(context, "YOUR_WEIBO_APP_KEY", REDIRECT_URL, WB_SCOPE);
        // The context is cast to Activity, so passing any other Context throws ClassCastException.
        mSsoHandler = new SsoHandler((Activity)context, weiboAuth);
        mSsoHandler.authorize(new AuthListener());
	}
	
	/**
     * 微博认证授权回调类。
     */
    class AuthListener implements WeiboAuthListener {

        @Override
		public void onComplete(Bundle values) {
			Log.v(TAG, "onComplete");
			// 从 Bundle 中解析 Token
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// The token is parsed from the returned Bundle. When its session is valid, the uid and
			// access token are handed to the listener; otherwise a login error is reported.
			if (mAccessToken.isSessionValid()) {
				// mAccessToken 对象包含了 uid 和 access_token
				String uid = mAccessToken.getUid();
				String accessToken = mAccessToken.getToken();
				mAccessToken.getExpiresTime();
				if(onLoginStateListener != null)
					onLoginStateListener.loginSuccess("sina", uid, accessToken);
			} else {
				String code = values.getString("code");
				if(onLoginStateListener != null)
					onLoginStateListener.loginError("sina");
			}
		}

		/**
		 * Cancelling reports nothing to the listener, so a caller waiting on the result gets
		 * neither callback.
		 */
		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// SDK errors are reported as a plain loginError, without the exception.
			if(onLoginStateListener != null)
				onLoginStateListener.loginError("sina");
		}
    }
}
