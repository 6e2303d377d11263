/*
 * Turns a third-party login response into an outcome for the login activity. Success needs status
 * 200, user data and a non-empty token; it saves and publishes the user, posts message 100, stores
 * the login source, broadcasts param_login_success_getuserinfo and finishes. Most failures post
 * message 108, but a server message is shown as a toast instead.
 */
package com.melravan.norrazo.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.net.login.ThirdPartyLoginRet;

class ThirdPartLoginResponse implements Response.Listener {
   ThirdPartLoginActivity activity;
   /**
    * source is the login type string passed to SettingStore.setLoginType after a successful login.
    */
   String source;   ThirdPartLoginResponse(ThirdPartLoginActivity activity,String source){
       this.activity = activity;
       this.source = source;
   }

    @Override
    public void onResponse(Object response) {
        handleLoginResult((ThirdPartyLoginRet) response);
    }

    public void handleLoginResult(ThirdPartyLoginRet ret){
        if(ret == null){
            activity.handler.sendEmptyMessage(108);
            return;
        }
        ThirdPartyLoginRet.LoginUserInfo userInfo = ret.getData();
        if (userInfo != null && ret.getStatus() == 200) {
            // A 200 response with user data but no token is handled like a missing response,
            // posting message 108.
            if (TextUtils.isEmpty(userInfo.getTokenId())) {
                //tokenid null
                activity.handler.sendEmptyMessage(108);
                return;
            }
            activity.userManager.saveUserInfo(userInfo.getUserId(), userInfo.getNickname(), userInfo.getPortrait(),
                    userInfo.getBirthday(), userInfo.getTokenId(), userInfo.getMobile(), userInfo.getCity());
            GlobalConfig.setLoginUserInfo(userInfo);
            activity.handler.sendEmptyMessage(100);

            SettingStore.setLoginType(activity, source);
            Intent intent = new Intent("param_login_success_getuserinfo");
            LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);

            activity.finish();
        } else {
            // A failure that carries a server message is toasted, sets isClicking to false, and is
            // logged with status and message, for example status:403 msg:denied.
            if (ret != null && !TextUtils.isEmpty(ret.getMessage())){
                activity.showToast(ret.getMessage());
                activity.isClicking = false;
                AnalyticsHelper.trackEventWithParam(activity.getApplicationContext(), "bbs_login_error", "status", "status:" +ret.getStatus() + " msg:" + ret.getMessage());
            } else {
                activity.handler.sendEmptyMessage(108);
            }
        }
    }
}
