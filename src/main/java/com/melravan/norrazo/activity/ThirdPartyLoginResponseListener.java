/*
 * Volley success handler for a third-party login reply that clears the loading state and then
 * reaches one of three outcomes. Failure is reported through handler message 108 or a toast of the
 * server's message. Success saves the user to UserManager and GlobalConfig, sends the
 * param_login_success_getuserinfo local broadcast, posts message 100, stores the login type, and
 * finishes the activity with RESULT_OK.
 */
package com.melravan.norrazo.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.net.login.ThirdPartyLoginRet;
import com.melravan.norrazo.utils.net.login.ThirdPartyLoginRet.LoginUserInfo;
import com.melravan.norrazo.utils.net.login.UserManager;

class ThirdPartyLoginResponseListener implements Response.Listener<ThirdPartyLoginRet> {
    final KKDictLoginActivity activity;

    ThirdPartyLoginResponseListener(KKDictLoginActivity activity) {
        this.activity = activity;
    }

    public void onResponse(ThirdPartyLoginRet thirdPartyLoginRet) {
        handleLoginResult(thirdPartyLoginRet);
    }

    public void handleLoginResult(ThirdPartyLoginRet thirdPartyLoginRet) {
        this.activity.setLoading(true);
        this.activity.loadingView.setVisibility(View.GONE);
        // The payload is read only from a non-null reply, so the next check treats a null reply
        // and a missing payload alike.
        LoginUserInfo userInfo = thirdPartyLoginRet == null ? null : thirdPartyLoginRet.getData();
        // Any status other than 200 fails even with a payload; e.g. status 500 with a message
        // shows that message.
        if (userInfo == null || thirdPartyLoginRet.getStatus() != 200) {
            // A null reply yields no payload and is reported here like any other failure. With no
            // message, the handler's code 108 path reports the
            // failure.
            if (thirdPartyLoginRet == null || TextUtils.isEmpty(thirdPartyLoginRet.getMessage())) {
                this.activity.handler.sendEmptyMessage(108);
            } else {
                this.activity.showToast(thirdPartyLoginRet.getMessage());
                // The tracked value joins status and message, e.g. status 403 with message
                // "denied" gives "status:403 msg:denied".
                AnalyticsHelper.trackEventWithParam(this.activity.getApplicationContext(), "bbs_login_error", this.activity.statusKey, "status:" + thirdPartyLoginRet.getStatus() + " msg:" + thirdPartyLoginRet.getMessage());
            }
        } else if (TextUtils.isEmpty(userInfo.getTokenId())) {
            this.activity.handler.sendEmptyMessage(108);
        } else {
            // The user is saved and set globally before the broadcast and handler message go out.
            UserManager.getInstance(this.activity.getApplicationContext()).saveUserInfo(userInfo.getUserId(), userInfo.getNickname(), userInfo.getPortrait(), userInfo.getBirthday(), userInfo.getTokenId(), userInfo.getMobile(), userInfo.getCity());
            GlobalConfig.setLoginUserInfo(userInfo);
            LocalBroadcastManager.getInstance(this.activity.getApplicationContext()).sendBroadcast(new Intent("param_login_success_getuserinfo"));
            this.activity.handler.sendEmptyMessage(100);
            // The login type "kk" is stored, and the same value is returned in the result intent.
            SettingStore.setLoginType(this.activity, "kk");
            // The STATUS extra tells ThirdPartLoginActivity that the login succeeded.
            this.activity.setResult(Activity.RESULT_OK, new Intent().putExtra("STATUS", "kk"));
            this.activity.finish();
        }
    }
}
