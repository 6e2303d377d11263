/*
 * Click handler that only dismisses the ConfirmDialog it was built with; the stored media manager
 * activity is kept as a field, but onClick does not use it.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;

class BaseMediaDismissClickListener implements View.OnClickListener {
    final BaseMeadiaManagerActivity activity;
    final ConfirmDialog dialog;

    BaseMediaDismissClickListener(BaseMeadiaManagerActivity baseMeadiaManagerActivity, ConfirmDialog confirmDialog) {
        this.activity = baseMeadiaManagerActivity;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
