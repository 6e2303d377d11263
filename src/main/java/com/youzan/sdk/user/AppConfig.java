/*
 * Process-wide configuration read by the HTTP layer. init sets the app name and the user agent
 * derived from it, then loads the app id and secret from the application's manifest meta-data.
 * ApiRequest reads appId, appSecret and userAgent from the instance returned by getInstance.
 * Registration and logout set loggedIn.
 */
package com.youzan.sdk.user;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.youzan.sdk.util.UserAgents;

public final class AppConfig {
    private static final String APP_ID_KEY = "YZ_APP_ID";
    private static final String APP_SECRET_KEY = "YZ_APP_SECRET";
    private static final String UNION_PREFIX = "kdtUnion_";

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static AppConfig instance = null;

    public String appId;
    public String appSecret;
    public String userAgent;
    public String appName;

    /**
     * Set to true after a successful registration, and to false on a registration error or on
     * logout. UserAuth.registerUser skips the request while it is true.
     */
    public boolean loggedIn;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }

        return instance;
    }

    /*
     * base init, set app name and load meta data such as app_id and app_secret
     * does not interact with UI
     */
    public void init(Context context, String appName, boolean uaSwitch) {
        setAppName(context, appName, uaSwitch);
        // The boolean from loadMetaData is dropped. Missing credentials surface later as error 106
        // on requests that have an API method.
        loadMetaData(context);
    }

    //set app name and replace userAgent
    private void setAppName(Context context, final String name, final boolean prefix) {
        // A null name leaves appName and userAgent as they were. Without a name, userAgent stays
        // null and no User-agent header is sent.
        if (name == null) {
            return;
        }

        // The prefix check ignores case. With prefix on, "Shop" becomes "kdtUnion_Shop", while
        // "KDTUNION_Shop" is kept unchanged.
        if (prefix && !name.toLowerCase().startsWith(UNION_PREFIX.toLowerCase())) {
            this.appName = UNION_PREFIX + name;
        } else {
            this.appName = name;
        }

        this.userAgent = UserAgents.build(context, this.appName);
    }

    private boolean loadMetaData(Context context) {
        try {
            final PackageManager pm = context.getPackageManager();
            final ApplicationInfo ai =
                    pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            final Bundle metadata = ai.metaData;

            // metaData is null when the manifest declares no meta-data.
            if (metadata == null) {
                Log.e("YzSDK", "Cannot find YouZan APP_ID & APP_SECRET");
                return false;
            }
            // A missing key, or a value that is not a string, reads as null.
            appId = metadata.getString(APP_ID_KEY);
            appSecret = metadata.getString(APP_SECRET_KEY);

            // When either value is null, both fields keep what was read, untrimmed, and the method
            // returns false.
            if (appId != null && appSecret != null) {
                appId = appId.trim();
                appSecret = appSecret.trim();
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("YzSDK", "Cannot find YouZan APP_ID & APP_SECRET");
        }

        return false;
    }
}
