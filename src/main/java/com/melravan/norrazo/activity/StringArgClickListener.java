/*
 * Click handler that starts online playback of the stream URL given at construction; unlike the
 * two-argument variant, it prepares no download.
 */
package com.melravan.norrazo.activity;

import android.view.View;

class StringArgClickListener implements View.OnClickListener {
    TouchReadActivity activity;
    String streamMp3;

    StringArgClickListener(TouchReadActivity activity, String streamMp3) {
        this.activity = activity;
        this.streamMp3 = streamMp3;
    }

    @Override
    public void onClick(View v) {
        activity.playOnline(streamMp3);
    }
}
