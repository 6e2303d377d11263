package com.melravan.norrazo.activity;

import android.view.animation.Animation;

/**
 * Once the player's panels have slid in, marks them shown and, unless playback is paused, starts
 * the delayed hide.
 */
class ShowPanelsListener implements Animation.AnimationListener {
    final VedioPlayerActivity activity;

    ShowPanelsListener(VedioPlayerActivity activity) {
        this.activity = activity;
    }

    public void onAnimationStart(Animation animation) {
    }

    /**
     * Panels count as visible only once the slide-in has finished. While paused, no hide is
     * scheduled, so they stay up.
     */
    public void onAnimationEnd(Animation animation) {
        this.activity.panelsVisible = true;
        if (!this.activity.paused) {
            this.activity.scheduleHidePanels();
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
