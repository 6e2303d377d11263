package com.melravan.norrazo.utils;

import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;

/**
 * Closes the dialog when the primary or secondary button is pressed.
 */
final class PrimaryClickListener implements View.OnClickListener {
	final ConfirmDialog target;

	PrimaryClickListener(ConfirmDialog dig) {
		this.target = dig;
	}

	@Override
	public void onClick(View v) {
		target.dismiss();
	}
}
