/*
 * Session entry points. logout clears Tracker cookies and state, the current user and the
 * logged-in flag. registerUser posts user details to the union index URL and lets RegisterCallback
 * update state and notify the caller.
 */
package com.youzan.sdk.user;

import android.content.Context;

import com.youzan.sdk.Callback;
import com.youzan.sdk.UserInfo;
import com.youzan.sdk.c.constant.ApiConstants;
import com.youzan.sdk.c.http.ActionCallback;
import com.youzan.sdk.internal.Tracker;

public final class UserAuth {
    public static void logout(Context appContext) {
        Tracker.clearCookies(appContext);
        Tracker.reset();

        SessionHolder.getInstance().setCurrentUser(null);
        // Clearing loggedIn makes the next registerUser call send a request again.
        AppConfig.getInstance().loggedIn = false;
    }

    /*
     * registers the user unless already logged in; the listener is notified
     * first, otherwise the callback
     */
    public static void registerUser(Context context, UserInfo user, Callback listener, ActionCallback callback) {
        // When already logged in, no request is sent; if both listener and callback are null,
        // nothing is notified either.
        if (AppConfig.getInstance().loggedIn) {
            if (listener != null) {
                listener.onComplete();
            } else if (callback != null) {
                callback.onSuccess();
            }
        } else {
            // user is dereferenced only on this branch. The params travel as the POST body. No API
            // method is set, so the appId/appSecret check in buildUrl does not apply.
            RegisterRequest request = new RegisterRequest();
            request.setUrl(ApiConstants.UNION_INDEX_URL)
                    .putParam("user_id", user.getUserId())
                    .putParam("user_name", user.getUserName())
                    .putParam("telephone", user.getTelephone())
                    .putParam("avatar", user.getAvatar())
                    .putParam("gender", user.getGender())
                    .putParam("nick_name", user.getNickName())
                    .putParam("customer_type", user.getCustomerType())
                    .post(new RegisterCallback(listener, callback, context));
        }
    }
}
