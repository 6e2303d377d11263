/*
 * Last link of the display-mode animation: when the fade-out ends, finish() closes
 * DisplayModeAnimationActivity, which MainActivity opens when the display mode is toggled.
 */
package com.melravan.norrazo.activity;

import android.view.animation.Animation;

/**
 * Once the display-mode picture has faded out, closes the screen.
 */
class DisplayModeFadeOutListener implements Animation.AnimationListener {
    final DisplayModeAnimationActivity activity;

    DisplayModeFadeOutListener(DisplayModeAnimationActivity activity) {
        this.activity = activity;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        this.activity.finish();
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
