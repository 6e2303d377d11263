/*
 * Calls close on the ConfirmDialog given at construction whenever the attached view is clicked.
 */
package com.melravan.norrazo.utils;

import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;

final class SecondaryClickListener implements View.OnClickListener {
	final ConfirmDialog target;

	SecondaryClickListener(ConfirmDialog dig) {
		this.target = dig;
	}

	@Override
	public void onClick(View v) {
		target.close();
	}
}
