package com.melravan.norrazo.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * Once the picture book's header has slid out, removes it and allows the next hide.
 */
class HideHeaderAnimationListener implements Animation.AnimationListener {
    final PictureBookActivity activity;

    HideHeaderAnimationListener(PictureBookActivity activity) {
        this.activity = activity;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        this.activity.headerLine.setVisibility(View.GONE);
        // The flag clears only when the slide ends, so another hide cannot start while this one is
        // running.
        this.activity.headerHiding = false;
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
