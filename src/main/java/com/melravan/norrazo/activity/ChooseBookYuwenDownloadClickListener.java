/*
 * Follows the same flow as the other dialog download listener, differing only in the address it
 * requests. It downloads the APK when a network is reported, or shows a no-network toast when none
 * is, then dismisses the dialog and clears isLoading.
 */
package com.melravan.norrazo.activity;

import android.view.View;
import android.widget.Toast;

import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.NetworkUtils;
import com.melravan.norrazo.view.ConfirmDialog;

class ChooseBookYuwenDownloadClickListener implements View.OnClickListener {
    final ChooseBookActivity activity;
    final ConfirmDialog dialog;

    ChooseBookYuwenDownloadClickListener(ChooseBookActivity chooseBookActivity, ConfirmDialog confirmDialog) {
        this.activity = chooseBookActivity;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        if (NetworkUtils.isNetworkAvailable(this.activity)) {
            FileUtils3.downloadApk(this.activity, "https://upgrade-two.example/client/dispatch.do?app=kkcpub&resource=kkyuwen&channel=Ggao&versionCode=1");
        } else {
            Toast.makeText(this.activity, R.string.trade_download_without_network, Toast.LENGTH_SHORT).show();
        }
        this.dialog.dismiss();
        // Cleared last on every click, so the activity is never left marked as loading, whether or
        // not the download was started.
        this.activity.isLoading = false;
    }
}
