/*
 * Unpacks each message's Bundle into its "state" and "step" ints and hands them to
 * PictureCardView.applyState on the handler's thread. A missing key reads as 0.
 */
package com.melravan.norrazo.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class PictureCardHandler extends Handler {
    final PictureCardView pictureCard;

    PictureCardHandler(PictureCardView pictureCard) {
        this.pictureCard = pictureCard;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle b = msg.getData();
        int state = b.getInt("state");
        int progress = b.getInt("step");
        pictureCard.applyState(state, progress);
    }
}
