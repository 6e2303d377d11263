/*
 * Volley success callback for the user-info reply: once its checks pass, the fields are written
 * through UserManager and then read back into GlobalConfig.
 */
package com.melravan.norrazo.service;

import android.text.TextUtils;

import com.android.volley.Response;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.net.login.ThirdPartyLoginRet;
import com.melravan.norrazo.utils.net.login.UserManager;

/**
 * Refreshes the signed-in user from the daily user-info reply. As at sign-in, a reply without a
 * token id saves nothing.
 */
class LoginResponseListener implements Response.Listener<ThirdPartyLoginRet> {

    final WorkService service;

    LoginResponseListener(WorkService service) {
        this.service = service;
    }

    @Override
    public void onResponse(ThirdPartyLoginRet ret) {
        // Any failed check returns silently, leaving the stored user as it was.
        if (ret == null || ret.getStatus() != 200 || ret.getData() == null
                || TextUtils.isEmpty(ret.getData().getTokenId())) {
            return;
        }
        ThirdPartyLoginRet.LoginUserInfo info = ret.getData();
        UserManager userManager = UserManager.getInstance(service.getApplicationContext());
        // Seven fields are passed in this order; the token id is known to be non-empty here.
        userManager.saveUserInfo(info.getUserId(), info.getNickname(), info.getPortrait(),
                info.getBirthday(), info.getTokenId(), info.getMobile(), info.getCity());
        // Runs after saveUserInfo so GlobalConfig gets the record just stored.
        GlobalConfig.setLoginUserInfo(userManager.getUserInfo());
    }
}
