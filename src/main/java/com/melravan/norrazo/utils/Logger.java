/*
 * Formats log lines and filters them by priority in print(), which prefixes the caller found by
 * caller() and writes under TAG. The debug flag gates both the lines below WARN and the toasts, so
 * init must run first: before it, DEBUG and INFO lines are dropped and no toast shows. The public
 * methods differ only in priority and fixed text.
 */
package com.melravan.norrazo.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * The app's log. Each logging method writes one line through android.util.Log under TAG,
 * prefixed with the calling class, method and line. Lines below WARN are written only in a
 * debuggable app, and dialog/showDebugText show their text as a toast only there.
 */
public class Logger {

	private static final String TAG = "norrazo";
	/**
	 * Written by init, read by print and toast.
	 */
	private static boolean debug;

	/** Reads the debuggable flag of the app; until then isDebug() is false. */
	public static void init(Context context) {
		debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static void log() {
		// An empty message still writes the caller's class, method and line, marking that
		// execution got here.
		print(Log.DEBUG, "");
	}

	public static void log(String message) {
		print(Log.DEBUG, message);
	}

	public static void log(int value) {
		print(Log.DEBUG, String.valueOf(value));
	}

	/** Logs the current stack. */
	public static void trace() {
		// The stack string begins with trace() itself, since the Throwable is made here.
		print(Log.DEBUG, Log.getStackTraceString(new Throwable()));
	}

	public static void logMessage(String message) {
		// INFO is below WARN, so this line is dropped in a non-debuggable app as well.
		print(Log.INFO, message);
	}

	public static void logCode(int code) {
		print(Log.DEBUG, "code " + code);
	}

	public static void logStatus() {
		print(Log.DEBUG, "status");
	}

	public static void logDebug(Context context, int resId, String detail) {
		// The resource text and detail are joined with no separator.
		print(Log.DEBUG, context.getString(resId) + detail);
	}

	public static void showDebugText(Context context, int resId, String detail) {
		String text = context.getString(resId) + detail;
		print(Log.DEBUG, text);
		// In a non-debuggable app both the DEBUG line and the toast are skipped, so this does
		// nothing.
		toast(context, text);
	}

	public static void warn() {
		print(Log.WARN, "");
	}

	public static void warn(String message) {
		print(Log.WARN, message);
	}

	public static void warnEmpty() {
		print(Log.WARN, "empty");
	}

	public static void logNullArgument() {
		print(Log.WARN, "null argument");
	}

	public static void logEmptyResult() {
		print(Log.WARN, "empty result");
	}

	public static void logEmptyState() {
		print(Log.WARN, "empty state");
	}

	public static void logUnexpected() {
		print(Log.WARN, "unexpected");
	}

	public static void logUnexpected(int value) {
		print(Log.WARN, "unexpected " + value);
	}

	public static void logUnexpectedCode(int code) {
		print(Log.WARN, "unexpected code " + code);
	}

	public static void logUnexpectedState() {
		print(Log.WARN, "unexpected state");
	}

	public static void logUnhandledResult(int type) {
		print(Log.WARN, "unhandled result " + type);
	}

	public static void logUnknown() {
		print(Log.WARN, "unknown");
	}

	public static void logUnknownType(int type) {
		print(Log.WARN, "unknown type " + type);
	}

	public static void logUnknownState(int state) {
		print(Log.WARN, "unknown state " + state);
	}

	public static void logUnknownVersion(int version) {
		print(Log.WARN, "unknown version " + version);
	}

	public static void logUnknownWhat(int what) {
		print(Log.WARN, "unknown what " + what);
	}

	public static void logUnknownLoginType(String loginType) {
		print(Log.WARN, "unknown login type " + loginType);
	}

	public static void reportNullLoginType() {
		print(Log.ERROR, "null login type");
	}

	public static void reportInvalidLoginType(String loginType) {
		print(Log.ERROR, "invalid login type " + loginType);
	}

	public static void error(String message) {
		print(Log.ERROR, message);
	}

	public static void error(int value) {
		print(Log.ERROR, "error " + value);
	}

	public static void logError() {
		print(Log.ERROR, "error");
	}

	public static void logError(String message) {
		print(Log.ERROR, message);
	}

	public static void logError(Context context, int resId, String detail) {
		print(Log.ERROR, context.getString(resId) + detail);
	}

	public static void failWithCode(int code) {
		print(Log.ERROR, "failed with code " + code);
	}

	public static void logUnreachable() {
		print(Log.ERROR, "unreachable");
	}

	public static void assertUnreachable() {
		// Only logs at ERROR; it throws nothing and returns normally.
		print(Log.ERROR, "unreachable");
	}

	/** Logs the message and, in a debuggable app, shows it as a toast on GlobalConfig.context. */
	public static void dialog(String message) {
		// Written at ERROR, so the line appears in every build; the toast appears only in a
		// debuggable one.
		print(Log.ERROR, message);
		toast(GlobalConfig.context, message);
	}

	private static void print(int priority, String message) {
		// Log priorities rise from VERBOSE (2) to ERROR (6); for example INFO (4) is below WARN
		// (5) and is dropped unless debug is set.
		if (priority < Log.WARN && !debug) {
			return;
		}
		Log.println(priority, TAG, caller() + " " + message);
	}

	/** The first stack frame outside this class, e.g. "a.B.run(B.java:12)". */
	private static String caller() {
		// Frame 0 is caller(), followed by print and the public method; startsWith also skips
		// nested classes such as Logger$1, so the first other frame is the code that called
		// Logger.
		for (StackTraceElement element : new Throwable().getStackTrace()) {
			if (!element.getClassName().startsWith(Logger.class.getName())) {
				return element.toString();
			}
		}
		// Reached only if every frame belongs to Logger; the line then starts with a space.
		return "";
	}

	/** Posted to the main looper, as callers may be on worker threads. */
	private static void toast(final Context context, final String text) {
		// A null context or a non-debuggable app skips the toast before any Handler is made.
		if (!debug || context == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}
}
