/*
 * Handles a download prompt button. It writes the current time to setText5, prepares the given
 * download, starts prefetching the unit's audio and dismisses the dialog, with the time written
 * before the download is prepared.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.view.DownloadAlertDialog;

class StringArgDismissClickListener implements View.OnClickListener {
    TouchReadActivity activity;
    String download;
    DownloadAlertDialog dialog;

    StringArgDismissClickListener(TouchReadActivity activity, String download, DownloadAlertDialog dialog) {
        this.activity = activity;
        this.download = download;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SettingStore.setText5(activity, System.currentTimeMillis());
        activity.prepareDownload(download);
        activity.prefetchUnitAudio();
        dialog.dismiss();
    }
}
