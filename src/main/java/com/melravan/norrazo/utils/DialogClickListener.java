/*
 * Click handler for the positive button of the confirm dialog built in UiUtil: it always opens
 * SettingActivity from the given activity, then runs the optional extra listener, then dismisses
 * the dialog.
 */
package com.melravan.norrazo.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melravan.norrazo.activity.SettingActivity;
import com.melravan.norrazo.view.ConfirmDialog;

final class DialogClickListener implements View.OnClickListener {
	final Activity activity;
	final View.OnClickListener listener;
	final ConfirmDialog dialog;

	DialogClickListener(Activity activity, View.OnClickListener listener, ConfirmDialog dialog) {
		this.activity = activity;
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, SettingActivity.class);
		activity.startActivity(intent);

		if (listener != null) {
			listener.onClick(v);
		}
		// Dismissal comes last, so the extra listener runs while the dialog is still showing.
		dialog.dismiss();
	}
}
