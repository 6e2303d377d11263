package com.melravan.norrazo.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Forwards download state and progress messages to the card view.
 */
class DownloadStateHandler extends Handler {
    final DictDownloadCardView owner;

    DownloadStateHandler(DictDownloadCardView owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        // Missing keys read as 0, so a message without data reports state 0 and progress 0.
        int state = data.getInt("state");

        int progress = data.getInt("step");
        owner.setButtonsForState(state, progress);
    }
}
