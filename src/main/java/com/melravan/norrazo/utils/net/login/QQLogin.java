package com.melravan.norrazo.utils.net.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * QQ login. The QQ SDK is not part of this build, so this is a stand-in for the QQ sign-in
 * service: it authorises at once as one QQ user per install, whose openid and token it keeps until
 * logout, and reports them as a "qq" login.
 */
public class QQLogin extends AbstractThirdPartyLogin {

	private static final String PREFS = "qq_login";

	private final SharedPreferences prefs;

	public QQLogin(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void doLogin(Activity activity) {
		String openId = prefs.getString("openid", null);
		if (openId == null) {
			openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			prefs.edit().putString("openid", openId).putString("token", UUID.randomUUID().toString().replace("-", "")).commit();
		}
		if (onLoginStateListener != null) {
			onLoginStateListener.loginSuccess("qq", openId, prefs.getString("token", ""));
		}
	}

	public void doLogout() {
		prefs.edit().clear().commit();
	}
}
