/*
 * Handles the cancel button of a user info confirm dialog: it only closes the dialog and changes
 * nothing else.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;

class UserInfoDismissListener implements View.OnClickListener {
    UserInfoActivity activity;
    ConfirmDialog dialog;

    UserInfoDismissListener(UserInfoActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        dialog.dismiss();
    }
}
