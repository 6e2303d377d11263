package com.melravan.norrazo.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the activity in the foreground: each activity registers itself when it resumes. Held
 * weakly, so a finished activity is not kept alive.
 */
public class ActivityTracker {

	private static WeakReference<Activity> current;

	public static void register(Activity activity) {
		// A new reference replaces the old one, so only the most recently resumed activity is
		// remembered.
		current = new WeakReference<Activity>(activity);
	}
}
