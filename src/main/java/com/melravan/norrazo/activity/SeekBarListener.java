package com.melravan.norrazo.activity;

import android.widget.SeekBar;

/**
 * Keeps the position the user drags the player's seek bar to, and seeks there on release.
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * The player screen that owns the pending seek position and the video view.
     */
    final VedioPlayerActivity activity;

    SeekBarListener(VedioPlayerActivity activity) {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by the poller is not a seek.
        if (fromUser) {
            this.activity.seekProgress = progress;
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // If the drag changed nothing, seekProgress keeps its previous value and the seek goes
        // there.
        this.activity.videoView.seekTo(this.activity.seekProgress);
    }
}
