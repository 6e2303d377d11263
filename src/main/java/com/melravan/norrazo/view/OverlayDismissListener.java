/*
 * Click handler that holds its GuideOverlayView owner; its onClick body is empty, so clicks have
 * no effect.
 */
package com.melravan.norrazo.view;

import android.view.View;

class OverlayDismissListener implements View.OnClickListener {
    final GuideOverlayView owner;
	@Override
	public void onClick(View v) {
	}

    OverlayDismissListener(GuideOverlayView guideoverlayview) {
        owner = guideoverlayview;
    }
}
