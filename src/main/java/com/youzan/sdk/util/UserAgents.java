package com.youzan.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.youzan.sdk.internal.AppUtils;

/**
 * The SDK's user agent: the app's ("App/{package}_v{version}") followed by the shop app name,
 * e.g. "App/com.example_v1.2 kdtUnion_abc".
 */
public final class UserAgents {

    public static String build(Context context, String appName) {
        // A null context drops the app part, leaving only appName.
        final String app = context == null ? null : AppUtils.getUserAgent(context);
        if (TextUtils.isEmpty(app)) {
            return appName;
        }
        // When both parts are empty, appName itself is returned, whether null or "".
        return TextUtils.isEmpty(appName) ? app : app + " " + appName;
    }
}
