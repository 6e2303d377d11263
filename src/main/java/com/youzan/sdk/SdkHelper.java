package com.youzan.sdk;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.youzan.sdk.internal.ActivityLauncher;
import com.youzan.sdk.internal.Tracker;
import com.youzan.sdk.internal.WebBridge;
import com.youzan.sdk.internal.WebViewHelper;

/**
 * SDK helper methods
 */
public final class SdkHelper {
    /**
     * Delegates to ActivityLauncher; the meaning of storeFront and of the returned flag is decided
     * there.
     */
    public static boolean openUrl(Activity activity, String url, boolean storeFront) {
        return ActivityLauncher.openUrl(activity, url, storeFront);
    }

    /**
     * Pass user info to JS bridge
     */
    public static void passUserInfo(WebView webView, UserInfo userInfo) {
        // Pushes the user to the page only; unlike SdkManager.bindWebView this does not update the
        // current session user.
        WebBridge.passUserInfoToJs(webView, userInfo);
    }

    /**
     * Share page
     */
    public static void sharePage(WebView webView) {
        WebViewHelper.triggerShare(webView);
    }

    /**
     * Initialize the tracker
     */
    public static void initTracker(Context context) {
        Tracker.initTracker(context);
    }

    /**
     * Submit tracked data immediately
     */
    public static void flushTracker() {
        Tracker.flushTracker();
    }

    /**
     * Determine whether the url is supported
     */
    public static boolean isSupportedUrl(String url) {
        return WebViewHelper.isSupportedUrl(url);
    }
}
