package com.youzan.sdk.util;

import android.text.TextUtils;

/**
 * Where open-API methods are sent: every "kdt.*" method goes to one gateway, which reads the
 * method from the signed "method" parameter.
 */
public final class UrlResolver {
    private static final String GATEWAY_URL = "https://open.youzan.example/api/entry";

    /**
     * @return the gateway URL, or null without a method
     */
    public static String resolve(String apiMethod) {
        // The method travels as a parameter, not in the path, so every non-empty method gets the
        // same URL.
        return TextUtils.isEmpty(apiMethod) ? null : GATEWAY_URL;
    }
}
