/*
 * Sends app lifecycle, page and custom events to two analytics clients, MobclickAgent and
 * UMADplus, once initAnalytics has configured MobclickAgent with the key and the channel from
 * FileUtils3. Every tracking method does nothing while Logger.isDebug() returns true. The event
 * methods build one map per client holding the same pairs: String values for MobclickAgent and
 * Object values for UMADplus. trackErrorReport packs the app version and the error location into a
 * single value. The resume and pause helpers also record a matching custom event through
 * trackEvent.
 */
package com.melravan.norrazo.diagnostics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.dplus.UMADplus;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.FileUtils3;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {

    /**
     * Key passed to the MobclickAgent configuration in initAnalytics.
     */
    public static final String APP_KEY = "YOUR_UMENG_APP_KEY";

    public static void initAnalytics(Application app) {
        // Unlike the other methods, initialization does not check Logger.isDebug(), so the agent
        // is configured in debug builds too.
        String channel = FileUtils3.getChannel(app);
        MobclickAgent.startWithConfigure(
                new MobclickAgent.UMAnalyticsConfig(app, APP_KEY, channel));
        MobclickAgent.openActivityDurationTrack(false);
    }

    public static void onActivityResumed(Activity activity) {
        if (!Logger.isDebug()) {
            MobclickAgent.onResume(activity);
            trackEvent(activity, "activity_resume");
        }
    }

    public static void onActivityPaused(Activity activity) {
        if (!Logger.isDebug()) {
            MobclickAgent.onPause(activity);
            trackEvent(activity, "activity_pause");
        }
    }

    /**
     * Makes the same two calls as onActivityResumed: MobclickAgent.onResume plus an
     * "activity_resume" event.
     */
    public static void onActivityResumeTracked(Activity activity) {
        if (!Logger.isDebug()) {
            MobclickAgent.onResume(activity);
            trackEvent(activity, "activity_resume");
        }
    }

    /**
     * Makes the same two calls as onActivityPaused: MobclickAgent.onPause plus an "activity_pause"
     * event.
     */
    public static void onActivityPauseTracked(Activity activity) {
        if (!Logger.isDebug()) {
            MobclickAgent.onPause(activity);
            trackEvent(activity, "activity_pause");
        }
    }

    public static void trackPageStart(String activityName) {
        if (!Logger.isDebug()) {
            MobclickAgent.onPageStart(activityName);
        }
    }

    public static void trackPageEnd(String activityName) {
        if (!Logger.isDebug()) {
            MobclickAgent.onPageEnd(activityName);
        }
    }

    // no parameter event behaviour
    public static void trackEvent(Context context, String eventId) {
        if (!Logger.isDebug()) {
            MobclickAgent.onEvent(context, eventId);
            UMADplus.track(context, eventId);
        }
    }

    // one parameter event behaviour
    public static void trackEventWithParam(Context context, String eventId, String key, String value) {
        if (!Logger.isDebug()) {
            // Each client gets its own map because MobclickAgent takes String values and UMADplus
            // takes Object values.
            Map<String, String> map = new HashMap<String, String>();
            map.put(key, value);
            MobclickAgent.onEvent(context, eventId, map);
            Map<String, Object> map_adTrack = new HashMap<String, Object>();
            map_adTrack.put(key, value);
            UMADplus.track(context, eventId, map_adTrack);
        }
    }

    // two parameters event behaviour
    public static void trackEventWithTwoParams(Context context, String eventId, String key1, String value1, String key2, String value2) {
        if (!Logger.isDebug()) {
            Map<String, String> map = new HashMap<String, String>();
            // If key2 equals key1, HashMap keeps only value2, so the event carries a single pair.
            map.put(key1, value1);
            map.put(key2, value2);
            MobclickAgent.onEvent(context, eventId, map);
            Map<String, Object> map_adTrack = new HashMap<String, Object>();
            map_adTrack.put(key1, value1);
            map_adTrack.put(key2, value2);
            UMADplus.track(context, eventId, map_adTrack);
        }
    }

    // three tracking parameters behaviour
    public static void trackEventWithThreeParams(Context context, String eventId, String key1, String value1, String key2, String value2, String key3, String value3) {
        if (!Logger.isDebug()) {
            // Later puts overwrite earlier ones under an equal key; if key3 equals key1, the event
            // carries value3 under that key.
            Map<String, String> map = new HashMap<String, String>();
            map.put(key1, value1);
            map.put(key2, value2);
            map.put(key3, value3);
            MobclickAgent.onEvent(context, eventId, map);
            Map<String, Object> map_adTrack = new HashMap<String, Object>();
            map_adTrack.put(key1, value1);
            map_adTrack.put(key2, value2);
            map_adTrack.put(key3, value3);
            UMADplus.track(context, eventId, map_adTrack);
        }
    }

    //error report
    public static void trackErrorReport(String classNameLine, String cause, String eventId, String key) {
        if (!Logger.isDebug()) {
            // Example: version name 2.1 and code 15 give "2.1(R15)", so the stored value reads
            // "Foo.java:40 2.1(R15): " followed by the cause, all under the one caller-given key.
            String versionName = GlobalConfig.getVersionName() + "(R" + GlobalConfig.getVersionCode() + ")";
            Map map1 = new HashMap();
            map1.put(key, classNameLine + " " + versionName + ": " + cause);
            // Sends with the static GlobalConfig.context instead of a caller-supplied context.
            MobclickAgent.onEvent(GlobalConfig.context, eventId, map1);
            Map map3 = new HashMap();
            map3.put(key, classNameLine + " " + versionName + ": " + cause);
            UMADplus.track(GlobalConfig.context, eventId, map3);
        }
    }

}
