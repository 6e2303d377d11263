/*
 * Turns touch gestures into wheel movement: drags move the wheel directly, and flings start the
 * wheel's scroller, whose steps WheelScrollHandler then applies.
 */
package com.melravan.norrazo.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {

    final WheelView wheel;

    WheelGestureListener(WheelView wheelView) {
        super();
        wheel = wheelView;
    }

    /**
     * A touch during scrolling stops the scroller, drops queued steps and is consumed; otherwise
     * the method returns false.
     */
    public boolean onDown(MotionEvent event) {
        if (wheel.isScrollingPerformed) {
            wheel.scroller.forceFinished(true);
            wheel.clearMessages();
            return true;
        } else {
            return false;
        }
    }

    public boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX, float distanceY) {
        wheel.startScrolling();
        // distanceY is the previous position minus the current one, so negating it moves the wheel
        // the way the finger went.
        WheelView.doScroll(wheel, (int) (-distanceY));
        return true;
    }

    public boolean onFling(MotionEvent event, MotionEvent event2, float velocityX, float velocityY) {
        wheel.lastScrollY = wheel.currentItem * wheel.getItemHeight() + wheel.scrollingOffset;
        // a cyclic wheel flings without bounds
        int bounds[] = new int[4];
        // bounds[1] and bounds[2] become the fling's min and max y: a cyclic wheel gets plus or
        // minus Integer.MAX_VALUE, otherwise 0 to item count times height, so 10 items of 50 px
        // give 0 to 500.
        bounds[2] = bounds[1] = (wheel.isCyclic ? 0x7fffffff : wheel.adapter.getItemsCount() * wheel.getItemHeight());
        bounds[3] = bounds[1];
        bounds[1] = (wheel.isCyclic ? -bounds[2] : 0);
        wheel.scroller.fling(0, wheel.lastScrollY, 0, (int) (-velocityY) / 2, 0, 0, bounds[1], bounds[2]);
        // Message 0 makes WheelScrollHandler justify the wheel once the fling ends.
        wheel.setNextMessage(0);
        return true;
    }
}
