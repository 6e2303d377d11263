/*
 * On each volume change, forwards the value to the controller's own listener first. It then shows
 * the volume icon when the music volume is low, if showOnChange allows, or hides the icon
 * otherwise.
 */
package com.melravan.norrazo.view;

import com.melravan.norrazo.utils.VolumeMonitor;

class VolumeChangeListener implements VolumeMonitor.OnVolumeChangeListener {
    final VolumeHintController owner;
	@Override
	public void onVolumeChanged(int i) {
		owner.listener.onVolumeChanged(i);
		if (owner.isLowVolume()) {
			owner.showVolumeIcon(owner.showOnChange);
		} else {
			owner.hideVolumeIcon();
		}

	}

    VolumeChangeListener(VolumeHintController volumehintcontroller) {
        owner = volumehintcontroller;
    }
}
