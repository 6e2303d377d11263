/*
 * Rewinds the finished MediaPlayer to position 0 when playback completes, so the next start()
 * plays the sound from its beginning.
 */
package com.melravan.norrazo.activity;

import android.media.MediaPlayer;

class CameraPlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final CameraActivity activity;

    CameraPlaybackCompletionListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(0);
    }
}
