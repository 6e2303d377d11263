/*
 * Finishes a profile update request by re-enabling the inputs and hiding the loading view. On
 * success, it copies the new nickname, birthday, city and mobile into the global user and saves
 * them through UserManager. It then broadcasts the name update and shows a success toast.
 */
package com.melravan.norrazo.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.utils.net.login.AsyncHttpBase;
import com.melravan.norrazo.utils.net.login.ThirdPartyLoginRet;
import com.melravan.norrazo.utils.net.login.UserManager;

class UserInfoUpdateCallback implements AsyncHttpBase.OnHttpRequestFinished {
    UserInfoActivity activity;
    String nickname;
    String birthday;
    String city;

    UserInfoUpdateCallback(UserInfoActivity activity, String nickname, String birthday, String city, String mobile) {
        this.activity = activity;
        this.nickname = nickname;
        this.birthday = birthday;
        this.city = city;
        this.mobile = mobile;
    }

    /**
     * Declared after the constructor, but set there like the other three values.
     */
    String mobile;

    @Override
    public void onHttpRequestBack(int rid, Object result) {
        activity.setInputsEnabled(true);
        activity.loadingView.setVisibility(View.GONE);
        // Only request id 15000 with a true result counts as success; other ids or a false result
        // change nothing beyond the inputs and loading view.
        if (rid == 15000 && (Boolean) result) {
            ThirdPartyLoginRet.LoginUserInfo userInfo = GlobalConfig.getLoginUserInfo();
            if (userInfo != null) {
                userInfo.setNickname(nickname);
                userInfo.setBirthday(birthday);
                userInfo.setCity(city);
                userInfo.setMobile(mobile);
                // Mobile and city are read back from userInfo after the setters, so they equal the
                // values passed in.
                UserManager.getInstance(activity.getApplicationContext()).saveUserInfo(
                        userInfo.getUserId(),
                        nickname,
                        userInfo.getPortrait(),
                        birthday, userInfo.getTokenId(), userInfo.getMobile(), userInfo.getCity());
                Intent intent = new Intent("com.melravan.norrazo.action_broadcast_update_uname");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                UiUtil.showShortToastRes(activity.getApplicationContext(), R.string.update_user_info_success);
            } else {
                // A successful request with no logged-in user shows the failure toast.
                Toast.makeText(activity, R.string.update_user_info_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
