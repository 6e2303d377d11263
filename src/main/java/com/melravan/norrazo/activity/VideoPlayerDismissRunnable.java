/*
 * Runnable that, each time it runs, calls hidePanels on the VedioPlayerActivity it was built with.
 */
package com.melravan.norrazo.activity;

class VideoPlayerDismissRunnable
  implements Runnable
{
  final VedioPlayerActivity activity;

  VideoPlayerDismissRunnable(VedioPlayerActivity paramVedioPlayerActivity)
  {
    activity = paramVedioPlayerActivity;
  }

  @Override
  public void run()
  {
    activity.hidePanels();
  }
}
