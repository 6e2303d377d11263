/*
 * Handles a click on a confirm dialog's download button. If the device reports a network
 * connection, it starts an APK download from a fixed address; otherwise it shows a short
 * no-network toast. Either way it then closes the dialog and clears the activity's isLoading flag.
 */
package com.melravan.norrazo.activity;

import android.view.View;
import android.widget.Toast;

import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.NetworkUtils;
import com.melravan.norrazo.view.ConfirmDialog;

class ChooseBookYingyuDownloadClickListener implements View.OnClickListener {
    final ChooseBookActivity activity;
    final ConfirmDialog dialog;

    ChooseBookYingyuDownloadClickListener(ChooseBookActivity chooseBookActivity, ConfirmDialog confirmDialog) {
        this.activity = chooseBookActivity;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        if (NetworkUtils.isNetworkAvailable(this.activity)) {
            FileUtils3.downloadApk(this.activity, "https://upgrade-one.example/client/dispatch.do?app=kkcpub&resource=kkyingyu100&channel=official&versionCode=1");
        } else {
            Toast.makeText(this.activity, R.string.trade_download_without_network, Toast.LENGTH_SHORT).show();
        }
        // This runs after both branches, so the dialog closes and the loading state resets even
        // when no download began.
        this.dialog.dismiss();
        this.activity.isLoading = false;
    }
}
