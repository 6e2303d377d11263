package com.melravan.norrazo.view;

import android.view.View;

/**
 * Click handler for the overlay, built with or without a scale; does nothing.
 */
class OverlayClickListener implements View.OnClickListener {
    final GuideOverlayView owner;
	@Override
	public void onClick(View v) {
	}

    OverlayClickListener(GuideOverlayView guideoverlayview) {
        owner = guideoverlayview;
    }
}
