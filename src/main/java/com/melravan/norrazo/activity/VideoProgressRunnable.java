/*
 * Reads the player position on each run and posts activity.progressRunnable to progressHandler
 * again 500 ms later, so the check repeats until those posts are removed.
 */
package com.melravan.norrazo.activity;

import android.view.View;

class VideoProgressRunnable
  implements Runnable
{
  final VedioPlayerActivity activity;

  VideoProgressRunnable(VedioPlayerActivity paramVedioPlayerActivity)
  {
    activity = paramVedioPlayerActivity;
  }

  @Override
  public void run()
  {
    int i = activity.videoView.getCurrentPosition();
    // Position unchanged while playing means the video is buffering
    if ((activity.playbackStatus == i) && (activity.videoView.isPlaying()))
      activity.loadingView.setVisibility(View.VISIBLE);
    else
      activity.loadingView.setVisibility(View.GONE);
    // Keeps this run's position so that the next run can compare against it.
    activity.playbackStatus = i;
    activity.progressHandler.postDelayed(activity.progressRunnable, 500L);
  }
}
