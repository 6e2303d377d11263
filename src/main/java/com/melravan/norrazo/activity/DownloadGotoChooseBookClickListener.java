/*
 * Click handler that dismisses its ConfirmDialog and opens ChooseBookActivity with extra "from"
 * set to 1. The download activity is not finished, so it stays on the back stack.
 */
package com.melravan.norrazo.activity;

import android.content.Intent;
import android.view.View;

import com.melravan.norrazo.view.ConfirmDialog;

class DownloadGotoChooseBookClickListener implements View.OnClickListener {
    final DownloadActivity activity;
    final ConfirmDialog dialog;

    DownloadGotoChooseBookClickListener(DownloadActivity downloadActivity, ConfirmDialog confirmDialog) {
        this.activity = downloadActivity;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        Intent intent = new Intent(this.activity, ChooseBookActivity.class);
        intent.putExtra("from", 1);
        this.activity.startActivity(intent);
    }
}
