package com.melravan.norrazo.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the slide to cover shooting ends, the spacer moves from the right of the mode buttons to
 * the left, so they stay where the slide left them.
 */
class CoverAnimationListener implements Animation.AnimationListener {
    final CameraActivity activity;

    CoverAnimationListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This mirrors the bar-code swap. Both spacers change in one step so exactly one stays
        // visible and the buttons keep their place.
        activity.seatRightText.setVisibility(View.GONE);
        activity.seatLeftText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
