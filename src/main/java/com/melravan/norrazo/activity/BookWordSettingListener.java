/*
 * Ties the reading-settings panel's show and hide animations to the activity's mask layer: the
 * mask becomes visible while the panel shows and is removed from layout (GONE) when it hides.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.melravan.norrazo.view.ReadSettingView;

class BookWordSettingListener implements ReadSettingView.AnimationCallback {

  final BookWordActivity activity;

  BookWordSettingListener(BookWordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onShow() {
    activity.maskLayer.setVisibility(View.VISIBLE);

  }

  @Override
  public void onHide() {
    activity.maskLayer.setVisibility(View.GONE);

  }

}
