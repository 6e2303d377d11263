/*
 * Only the end of the catalog's slide-out does anything: the mask is set GONE then, so it stays
 * visible for the whole slide and vanishes just as the catalog leaves.
 */
package com.melravan.norrazo.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the mask behind the unit catalog once its slide-out animation ends.
 */
class CatalogHideListener implements Animation.AnimationListener {

    final WordCardsActivity activity;

    CatalogHideListener(WordCardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.catalogMaskLayer.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
