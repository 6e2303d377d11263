/*
 * Writes SDK messages to the Android log under a single tag, but only while a static flag is set;
 * setEnabled is package-private, so the flag is switched from inside the package, as
 * SdkManager.setDebugMode does. Each level method drops the message when logging is off or the
 * message is empty or null, then buildMessage prefixes it with the caller's file, line and method
 * taken from the current stack trace.
 */
package com.youzan.sdk;

import android.text.TextUtils;
import android.util.Log;

/**
 * SDK logger.
 * Logs only when debug mode is enabled
 */
@SuppressWarnings("unused")
public final class Logger {
    private static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    private static final String TAG = "YzSDK";

    private static final String EMPTY_CONTENT_MESSAGE = "CONTENT IS NONE";

    public static void info(String msg) {
        if (isEnabled()) {
            if (!TextUtils.isEmpty(msg))
                Log.i(TAG, buildMessage(msg));
        }
    }

    public static void debug(String msg) {
        if (isEnabled()) {
            if (!TextUtils.isEmpty(msg))
                Log.d(TAG, buildMessage(msg));
        }
    }

    public static void warn(String msg) {
        if (isEnabled()) {
            if (!TextUtils.isEmpty(msg))
                Log.w(TAG, buildMessage(msg));
        }
    }

    public static void error(Object msg) {
        if (isEnabled()) {
            if (msg != null)
                Log.e(TAG, buildMessage(msg));
        }
    }

    private static String buildMessage(Object msg) {
        String message = EMPTY_CONTENT_MESSAGE;

        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        // Index 4 skips the stack walk itself, buildMessage and the level method to reach the code
        // that called Logger; a shorter stack yields the placeholder text instead.
        if (sts.length > 4) {
            String filePath = sts[4].getFileName();
            String methodName = sts[4].getMethodName();
            methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
            int lineNumber = sts[4].getLineNumber();

            StringBuilder rs = new StringBuilder(24);
            // Produces, for example, "(Main.java:42)->OnCreate : hello".
            rs.append("(")
                    .append(filePath)
                    .append(':')
                    .append(lineNumber)
                    .append(")->")
                    .append(methodName)
                    .append(" : ")
                    .append(msg == null ? EMPTY_CONTENT_MESSAGE : msg.toString());

            message = rs.toString();
        }

        return message;
    }
}
