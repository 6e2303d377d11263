/*
 * Dismisses the activity's completion dialog and then stops its playback when the dialog is
 * cancelled.
 */
package com.melravan.norrazo.activity;

import android.content.DialogInterface;

class BookWordCancelListener implements DialogInterface.OnCancelListener {

  final BookWordActivity activity;

  BookWordCancelListener(BookWordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    activity.completeDialog.dismiss();
    activity.stopPlayback();
  }

}
