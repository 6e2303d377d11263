package com.melravan.norrazo.activity;

import android.view.animation.Animation;

/**
 * Once the picture book's header has slid in, starts the countdown that hides it again.
 */
class ShowHeaderAnimationListener implements Animation.AnimationListener {
    /**
     * The picture book screen whose countdown restarts after each slide-in.
     */
    final PictureBookActivity activity;

    ShowHeaderAnimationListener(PictureBookActivity activity) {
        this.activity = activity;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // Runs only once the slide-in has ended, so the countdown never starts while the header is
        // still moving.
        this.activity.restartAutoPlay();
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
