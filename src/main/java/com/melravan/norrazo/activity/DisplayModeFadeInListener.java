/*
 * Chains the display-mode screen's two animations: when the fade-in ends, startFadeOutAnimation
 * begins the fade-out, whose own end closes the screen through DisplayModeFadeOutListener.
 */
package com.melravan.norrazo.activity;

import android.view.animation.Animation;

/**
 * Once the display-mode picture has faded in, starts fading it out.
 */
class DisplayModeFadeInListener implements Animation.AnimationListener {
    final DisplayModeAnimationActivity activity;

    DisplayModeFadeInListener(DisplayModeAnimationActivity activity) {
        this.activity = activity;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        this.activity.startFadeOutAnimation();
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
