package com.melravan.norrazo.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the slide back to barcode scanning ends, the spacer moves from the left of the mode
 * buttons to the right, as setupViewsForMode lays them out for BAR_CODE.
 */
class BarCodeAnimationListener implements Animation.AnimationListener {
    final CameraActivity activity;

    BarCodeAnimationListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The left spacer is hidden and the right one shown in the same step, so exactly one is
        // visible and the buttons' total width is unchanged.
        activity.seatLeftText.setVisibility(View.GONE);
        activity.seatRightText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
