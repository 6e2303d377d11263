package com.youzan.sdk;

import android.content.Context;
import android.webkit.WebView;

import com.youzan.sdk.internal.AppUtils;
import com.youzan.sdk.internal.WebBridge;
import com.youzan.sdk.internal.WebViewHelper;
import com.youzan.sdk.c.http.ActionCallback;
import com.youzan.sdk.user.AppConfig;
import com.youzan.sdk.user.SessionHolder;
import com.youzan.sdk.user.UserAuth;

/**
 * SDK manager
 */
@SuppressWarnings("unused")
public final class SdkManager {
    private static Context appContext;
    public static boolean initialized = false;

    /**
     * Initialize the SDK
     *
     * @param clientId client id
     */
    public static void init(Context context, String clientId) {
        // The convenience entry always passes true for debug.
        initSdk(context, clientId, true);
    }

    /**
     * Non-main processes skip AppConfig setup and never set appContext, yet initialized still
     * becomes true, so the open methods will pass their check there with a null context. Any
     * failure is printed and swallowed, leaving initialized false.
     */
    public static void initSdk(Context context, String clientId, boolean isDebug) {
        try {
            if (AppUtils.isMainProcess(context)) {
                AppConfig.getInstance().init(context, clientId, isDebug);
                Context ac = context.getApplicationContext();
                if (ac != null) {
                    appContext = ac;
                } else {
                    appContext = context;
                }
            }
            // Set even when the main-process branch did not run.
            initialized = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * You can set mobile clientId
     *
     * @param clientId client id
     */
    public static void setClientId(String clientId) {
        AppConfig.getInstance().appId = clientId;
    }

    /**
     * You can set mobile customerId
     *
     * @param customerId customer id
     */
    public static void setCustomerId(String customerId) {
        AppConfig.getInstance().appSecret = customerId;
    }

    /**
     * Register user to the server.
     *
     * @param userInfo user to register
     */
    public static void openPage(UserInfo userInfo) {
        // Either condition passes, so initialized alone is enough and appContext may still be null
        // when handed to registerUser. A null userInfo is silently ignored rather than rejected.
        if (appContext != null || initialized) {
            if (userInfo != null) {
                // The customer type always comes from AppConfig's appName, overwriting anything
                // set earlier; it must be set before the user is stored and registered.
                userInfo.setCustomerType(AppConfig.getInstance().appName);
                SessionHolder.getInstance().setCurrentUser(userInfo);
                UserAuth.registerUser(appContext, userInfo, null, null);
            }
        } else {
            throw new IllegalArgumentException("You should invoke \"YouzanSDK.init()\" at first");
        }
    }

    /**
     * Register user to the server.
     *
     * @param userInfo user to register
     */
    public static void openPageWithActionCallback(UserInfo userInfo, ActionCallback actionCallback) {
        // Same flow as openPage, but the result is reported through ActionCallback and the plain
        // Callback stays null.
        if (appContext != null || initialized) {
            if (userInfo != null) {
                userInfo.setCustomerType(AppConfig.getInstance().appName);
                SessionHolder.getInstance().setCurrentUser(userInfo);
                UserAuth.registerUser(appContext, userInfo, null, actionCallback);
            }
        } else {
            throw new IllegalArgumentException("You should invoke \"YouzanSDK.init()\" at first");
        }
    }

    /**
     * Register user to the server.
     *
     * @param userInfo user to register
     */
    public static void openPageWithCallback(UserInfo userInfo, Callback callback) {
        // Same flow as openPage, but the result is reported through Callback and the
        // ActionCallback stays null.
        if (appContext != null || initialized) {
            if (userInfo != null) {
                userInfo.setCustomerType(AppConfig.getInstance().appName);
                SessionHolder.getInstance().setCurrentUser(userInfo);
                UserAuth.registerUser(appContext, userInfo, callback, null);
            }
        } else {
            throw new IllegalArgumentException("You should invoke \"YouzanSDK.init()\" at first");
        }
    }

    /**
     * Share user info to the page's JsBridge
     *
     * @param userInfo user to share
     */
    public static void bindWebView(WebView webView, UserInfo userInfo) {
        // Both arguments must be non-null, otherwise nothing happens, including no session update.
        if (webView != null && userInfo != null) {
            WebBridge.passUserInfoToJs(webView, userInfo);
            SessionHolder.getInstance().setCurrentUser(userInfo);
        }
    }

    /**
     * Switch this mode you can easy debugging
     *
     * @param debug true to enable debugging
     */
    public static void setDebugMode(boolean debug) {
        // Toggles both SDK logging and WebView debugging together.
        Logger.setEnabled(debug);
        WebViewHelper.setDebugMode(debug);
    }

    /**
     * Logs out the current user
     *
     * @param context Context
     */
    public static void prepare(Context context) {
        UserAuth.logout(context);
    }
}
