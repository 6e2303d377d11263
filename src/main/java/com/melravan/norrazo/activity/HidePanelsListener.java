/*
 * Only the end of the slide-out acts: the title and bottom panels become GONE and panelsVisible
 * turns false at that point, so during the slide both panels stay laid out and the flag stays
 * true.
 */
package com.melravan.norrazo.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * Once the player's panels have slid out, removes them and marks them hidden.
 */
class HidePanelsListener implements Animation.AnimationListener {
    final VedioPlayerActivity activity;

    HidePanelsListener(VedioPlayerActivity activity) {
        this.activity = activity;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        this.activity.titlePanel.setVisibility(View.GONE);
        this.activity.bottomPanel.setVisibility(View.GONE);
        this.activity.panelsVisible = false;
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
