package com.melravan.norrazo.activity;

import com.melravan.norrazo.utils.net.login.AbstractThirdPartyLogin;

/**
 * Takes the outcome of a WeChat, Weibo or QQ login: a success signs in to the app's server with
 * the platform's token and user id, a failure tells the user.
 */
class LoginStateListener implements AbstractThirdPartyLogin.onThirdPartyLoginStateListener {
    /**
     * The login screen that receives both outcomes; type names the platform that reported it.
     */
    final ThirdPartLoginActivity activity;

    LoginStateListener(ThirdPartLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void loginSuccess(String type, String uid, String token) {
        // loginToServer takes the token before the user id.
        activity.loginToServer(type, token, uid);
    }

    @Override
    public void loginError(String type) {
        // Only the platform type reaches the failure message; no error detail is passed on.
        activity.sendLoginMessage(type);
    }
}
