/*
 * Logs the user out after confirmation. It closes the dialog, deletes the cached portrait image,
 * clears the user session, broadcasts broadcast_logout and finishes the user info screen.
 */
package com.melravan.norrazo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.net.login.ThirdPartyLoginRet;
import com.melravan.norrazo.utils.net.login.UserManager;
import com.melravan.norrazo.view.ConfirmDialog;

import java.io.File;

class LogoutClickListener implements View.OnClickListener {
    ConfirmDialog dialog;
    UserInfoActivity activity;

    LogoutClickListener(UserInfoActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View arg0) {
        dialog.dismiss();
        if (GlobalConfig.getLoginUserInfo() != null) {
            String portrait = GlobalConfig.getLoginUserInfo().getPortrait();
            // The cached image path is the cache path's image folder plus FileUtils3.toFileName
            // applied to the portrait string's bytes.
            String imgPath = GlobalConfig.getCachePath() + "image/"
                    + FileUtils3.toFileName(portrait.getBytes());
            File file = new File(imgPath);
            if (file.exists()) {
                file.delete();
            }
        }
        UserManager.getInstance(activity.getApplicationContext()).logout();
        // The global user is cleared after UserManager.logout and before the broadcast, so
        // receivers reading GlobalConfig find no logged-in user.
        GlobalConfig.setLoginUserInfo((ThirdPartyLoginRet.LoginUserInfo) null);
        Intent intent = new Intent("broadcast_logout");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.finish();
    }
}
