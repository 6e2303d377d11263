/*
 * Sends analytics events to two reporting APIs in turn, MobclickAgent.onEvent first and
 * UMADplus.track second, so both receive the same event name and attributes. The helpers differ
 * only in how many key/value attributes they attach. trackVersionedEvent builds its single value
 * from a source location, a constant label and an error text, which the catch blocks of the
 * download classes supply.
 */
package com.melravan.download;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.dplus.UMADplus;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件上报
 */
public class AnalyticsHelper {

    public static void trackEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
        UMADplus.track(context, event);
    }

    public static void trackEventWithValue(Context context, String event, String key, String value) {
        // Two maps are built because MobclickAgent takes Map<String, String> while UMADplus takes
        // Map<String, Object>; each gets the same single entry.
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        MobclickAgent.onEvent(context, event, map);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put(key, value);
        UMADplus.track(context, event, map2);
    }

    /**
     * 上报带库版本号的错误信息
     */
    public static void trackVersionedEvent(Context context, String fileInfo, String error, String event,
            String key) {
        // Both raw maps get the same value: fileInfo, a fixed label and the error text joined.
        // Callers pass fileInfo as "FileName.java:line".
        Map map = new HashMap();
        map.put(key, fileInfo + " 1.0.0(R1): " + error);
        MobclickAgent.onEvent(context, event, map);
        Map map2 = new HashMap();
        map2.put(key, fileInfo + " 1.0.0(R1): " + error);
        UMADplus.track(context, event, map2);
    }
    
    public static void trackEventWithTwoValues(Context context, String event, String key1, String value1, String key2, String value2) {
        Map<String, String> map = new HashMap<String, String>();
        // Equal keys collapse: if key2 equals key1, value2 replaces value1 and only one attribute
        // is sent.
        map.put(key1, value1);
        map.put(key2, value2);
        MobclickAgent.onEvent(context, event, map);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put(key1, value1);
        map2.put(key2, value2);
        UMADplus.track(context, event, map2);
    }
    
    public static void trackEventWithThreeValues(Context context, String event, String key1, String value1, String key2, String value2, String key3, String value3) {
        Map<String, String> map = new HashMap<String, String>();
        // The same overwrite rule holds here, so three distinct keys are needed to send three
        // attributes.
        map.put(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
        MobclickAgent.onEvent(context, event, map);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put(key1, value1);
        map2.put(key2, value2);
        map2.put(key3, value3);
        UMADplus.track(context, event, map2);
    }
}
