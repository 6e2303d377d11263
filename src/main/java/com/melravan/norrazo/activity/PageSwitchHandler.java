package com.melravan.norrazo.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Handler on the activity that repositions playback. What 1 restarts the A-B loop from its earlier
 * point; what 2 replays the current record after a pause.
 */
class PageSwitchHandler extends Handler {
    TouchReadActivity activity;

    PageSwitchHandler(TouchReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:// 显示首句
                // After the swap in setAbRepeatAnchor, abEndRecord is the earlier point, where the
                // loop begins. The current record and index are set first, so the reload plays
                // that record.
                activity.currentRecord = activity.abEndRecord;
                activity.currentRecordIndex = activity.indexOfRecord(activity.abEndRecord);
                activity.startPlaybackFromRecord();
                activity.seekToRecord(activity.abEndRecord);
                break;
            case 2:
                // The play type is reapplied before seeking so the seek uses the current mode.
                activity.player.setPlayType(activity.playMode);
                activity.currentRecordIndex = activity.indexOfRecord(activity.currentRecord);
                activity.seekToRecord(activity.currentRecord);
                activity.playRecord(activity.currentRecord);
                break;

        }
    }
}
