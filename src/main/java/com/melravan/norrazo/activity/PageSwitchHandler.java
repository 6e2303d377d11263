package com.melravan.norrazo.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Handler on the activity that repositions playback. What 1 starts from the A-B start record; what
 * 2 resumes from the current record.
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
                // Sets the current record and index from the start record before seeking, so later
                // steps use the same record.
                activity.startPlaybackFromRecord(activity.abStartRecord);
                activity.currentRecord = activity.abStartRecord;
                activity.currentRecordIndex = activity.indexOfRecord(activity.abStartRecord);
                activity.seekToRecord(activity.abStartRecord);
                break;
            case 2:
                // The play type is reapplied before seeking so the seek uses the current mode.
                activity.player.setPlayType(activity.playMode);
                activity.currentRecordIndex = activity.indexOfRecord(activity.currentRecord);
                activity.seekToRecord(activity.currentRecord);
                break;

        }
    }
}
