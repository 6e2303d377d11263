/*
 * Turns the outcome of the registration request into SDK state and caller notifications. Success
 * saves cookies through Tracker and marks the app logged in; failure marks it logged out. In both
 * cases the Callback listener, when present, is the only one notified; otherwise the
 * ActionCallback is.
 */
package com.youzan.sdk.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.youzan.sdk.Callback;
import com.youzan.sdk.Logger;
import com.youzan.sdk.c.http.ActionCallback;
import com.youzan.sdk.c.http.ApiError;
import com.youzan.sdk.c.http.ResponseCallback;
import com.youzan.sdk.internal.Tracker;

final class RegisterCallback implements ResponseCallback {
    final Callback listener;
    final ActionCallback callback;
    final Context context;

    RegisterCallback(final Callback listener, final ActionCallback callback, final Context context) {
        this.listener = listener;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onSuccess(Object data) {
        // The raw type makes this cast unchecked. RequestTask passes only non-null results here.
        handleRegister((RegisterResult) data);
    }

    @Override
    public void onError(ApiError errorMsg) {
        Log.e("YzSDK", errorMsg.getErrorMessage());
        AppConfig.getInstance().loggedIn = false;
        if (listener != null) {
            listener.onComplete();
        } else if (callback != null) {
            // Only code 10500 reaches the ActionCallback as an error. Every other failure code is
            // reported to it as success.
            if (10500 == errorMsg.getCode()) {
                callback.onError(new ApiError(errorMsg.getErrorMessage()));
            } else {
                callback.onSuccess();
            }
        } else {
            Logger.info("register youzan user callback is null");
        }
    }

    public void handleRegister(RegisterResult result) {
        // An empty id, which optString yields when youzan_user_id is absent, skips the user-id
        // cookie. The header cookies are saved either way.
        if (!TextUtils.isEmpty(result.youzanUserId)) {
            Tracker.saveCookie(context, Tracker.buildCookie(result.youzanUserId));
        }

        AppConfig.getInstance().loggedIn = true;
        Tracker.saveCookie(context, result.cookies);

        if (listener != null) {
            listener.onComplete();
        } else if (callback != null) {
            callback.onSuccess();
        } else {
            Logger.info("register youzan user callback is null");
        }
    }

}
