package com.melravan.norrazo.utils.net.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * QQ login. The QQ SDK is not part of this build, so this is a stand-in for the QQ sign-in
 * service: it authorises at once as the one QQ user of the install, whose openid it keeps, with a
 * token it keeps until logout, and reports them as a "qq" login.
 */
public class QQLogin extends AbstractThirdPartyLogin {

	private static final String PREFS = "qq_login";

	private final SharedPreferences prefs;

	public QQLogin(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void doLogin(Activity activity) {
		SharedPreferences.Editor editor = prefs.edit();
		if (!prefs.contains("openid")) {
			editor.putString("openid", newId().toUpperCase());
		}
		if (!prefs.contains("token")) {
			editor.putString("token", newId());
		}
		editor.commit();
		if (onLoginStateListener != null) {
			onLoginStateListener.loginSuccess("qq", prefs.getString("openid", ""), prefs.getString("token", ""));
		}
	}

	public void doLogout() {
		prefs.edit().remove("token").commit();
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
