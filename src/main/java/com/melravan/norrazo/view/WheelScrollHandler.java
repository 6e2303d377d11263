/*
 * Runs a wheel's scroll animation one message at a time: each message advances the scroller and
 * scrolls the wheel by the change since the previous step.
 */
package com.melravan.norrazo.view;

import android.os.Handler;
import android.os.Message;

class WheelScrollHandler extends Handler {

    final WheelView wheel;

    WheelScrollHandler(WheelView wheelView) {
        super();
        wheel = wheelView;
    }

    public void handleMessage(Message message) {
        wheel.scroller.computeScrollOffset();
        int currY = wheel.scroller.getCurrY();
        // For example, lastScrollY 500 and currY 480 give a delta of 20.
        int delta = wheel.lastScrollY - currY;
        wheel.lastScrollY = currY;
        if (delta != 0) {
            WheelView.doScroll(wheel, delta);
        }
        // Within one pixel of the end, the scroller is forced to finish.
        if (Math.abs(currY - wheel.scroller.getFinalY()) < 1) {
            currY = wheel.scroller.getFinalY();
            wheel.scroller.forceFinished(true);
        }
        // While the scroller runs, the same message is reposted; when it is done, what 0 justifies
        // the wheel and any other value finishes scrolling.
        if (!wheel.scroller.isFinished()) {
            wheel.animationHandler.sendEmptyMessage(message.what);
        } else if (message.what == 0) {
            wheel.justify();
        } else {
            wheel.finishScrolling();
        }
    }
}
