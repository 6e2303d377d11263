/*
 * Sends a DailyActive analytics event once per local calendar day. checkDailyActive reads the last
 * report time from the daily_active preferences. When none is stored, or now falls on a later
 * date, it saves the current time and sends the event.
 */
package com.melravan.norrazo.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;

import java.util.Calendar;
import java.util.Date;

public class DailyActiveTracker {

    private final Context context;

    private static final String EVENT_NAME = "DailyActive";

    private static final String DAILY_ACTIVE_PREFS = "daily_active";

    private static final String KEY_TIME = "time";

    public DailyActiveTracker(Context context) {
        this.context = context;
    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * 检测日活
     */
    public void checkDailyActive() {

        SharedPreferences sp = context.getSharedPreferences(
                DAILY_ACTIVE_PREFS, Context.MODE_PRIVATE);

        // Zero is the default when nothing is stored, so the first call on a fresh install
        // reports.
        long time = sp.getLong(KEY_TIME, 0);

        if (time == 0) {
            reportDailyActive(sp);
        } else {
            // 比较存在的日期和现在的日期
            Date date = new Date(time);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            Date currDate = new Date(System.currentTimeMillis());
            Calendar c1 = Calendar.getInstance();
            c1.setTime(currDate);

            // Nothing is reported while the clock reads at or before the stored time. Example:
            // stored Mar 31 23:50 and now Apr 1 00:10 gives MONTH 3 > 2 (zero-based), so it
            // reports.
            if (System.currentTimeMillis() > time) {
                if (c1.get(Calendar.YEAR) > c.get(Calendar.YEAR)) {
                    reportDailyActive(sp);
                } else if (c1.get(Calendar.MONTH) > c.get(Calendar.MONTH)) {
                    reportDailyActive(sp);
                } else if (c1.get(Calendar.DAY_OF_MONTH) > c
                        .get(Calendar.DAY_OF_MONTH)) {
                    reportDailyActive(sp);
                }
            }
        }
    }

    private void reportDailyActive(SharedPreferences sp) {
        // The time is saved before the event is sent, so a throw from trackEvent still marks the
        // day as reported.
        saveActiveTime(sp);
        AnalyticsHelper.trackEvent(context, EVENT_NAME);
    }

    private void saveActiveTime(SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_TIME, System.currentTimeMillis());
        editor.commit();
    }
}
