/*
 * Click handler that starts online playback of the stream URL, then prepares a download of the
 * second given file, so playback is requested before the download.
 */
package com.melravan.norrazo.activity;

import android.view.View;

class DualArgClickListener implements View.OnClickListener {
    TouchReadActivity activity;
    String streamMp3;
    String onDownloadFile;

    DualArgClickListener(TouchReadActivity activity, String streamMp3, String onDownloadFile) {
        this.activity = activity;
        this.streamMp3 = streamMp3;
        this.onDownloadFile = onDownloadFile;
    }

    @Override
    public void onClick(View v) {
        activity.playOnline(streamMp3);
        activity.prepareDownload(onDownloadFile);
    }
}
