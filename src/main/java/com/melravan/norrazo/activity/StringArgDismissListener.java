/*
 * Handles a download prompt button with the same steps as the other download handler, in a
 * different order. The given download is prepared first, then setText5 gets the current time, the
 * unit's audio prefetch starts and the dialog closes.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.view.DownloadAlertDialog;

class StringArgDismissListener implements View.OnClickListener {
    TouchReadActivity activity;
    String download;
    DownloadAlertDialog dialog;

    StringArgDismissListener(TouchReadActivity activity, String download, DownloadAlertDialog dialog) {
        this.activity = activity;
        this.download = download;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.prepareDownload(download);
        SettingStore.setText5(activity, System.currentTimeMillis());
        activity.prefetchUnitAudio();
        dialog.dismiss();
    }
}
