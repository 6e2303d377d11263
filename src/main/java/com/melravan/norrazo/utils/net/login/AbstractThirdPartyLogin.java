package com.melravan.norrazo.utils.net.login;

/**
 * Base of the third-party logins: each reports its outcome, tagged with its type ("qq", "sina",
 * "weixin"), to the one listener set on it.
 */
public abstract class AbstractThirdPartyLogin {

	/**
	 * Setting a listener replaces the previous one. The field is null until set.
	 */
	protected onThirdPartyLoginStateListener onLoginStateListener;

	public void setOnLoginStateListener(onThirdPartyLoginStateListener listener) {
		onLoginStateListener = listener;
	}

	public interface onThirdPartyLoginStateListener {
		void loginSuccess(String type, String uid, String token);

		void loginError(String type);
	}
}
