package com.melravan.norrazo.view;

import android.app.Activity;

/**
 * Tells the reading screen's pager whether a touch belongs to a popup: while a dialog or popup
 * window holds the focus, the activity's window does not, and the touch is consumed.
 */
public class PopupHelper {

	private final Activity activity;

	public PopupHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Also true whenever the activity window lacks focus for any other reason.
	 */
	public boolean consumeTouch() {
		return !activity.hasWindowFocus();
	}
}
