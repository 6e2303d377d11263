/*
 * Runs after the volume icon's first layout pass. It first removes itself from the observer, so
 * later layouts don't recenter the icon, and then has the controller center the icon from its
 * measured size.
 */
package com.melravan.norrazo.view;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

class VolumeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final VolumeHintController owner;
    final ImageView icon;
    final ViewGroup container;

	@Override
	public void onGlobalLayout() {
		icon.getViewTreeObserver().removeGlobalOnLayoutListener(
				this);
		owner.centerIcon(icon, container);
	}

    VolumeLayoutListener(VolumeHintController volumehintcontroller, ImageView iv, ViewGroup v) {
        owner = volumehintcontroller;
        icon = iv;
        container = v;
    }
}
