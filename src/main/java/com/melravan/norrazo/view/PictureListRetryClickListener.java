/*
 * On any click of its view, runs the picture list's loadContent again, without checking whether a
 * load is already in progress.
 */
package com.melravan.norrazo.view;

import android.view.View;

/**
 * Reloads the picture list content on click.
 */
class PictureListRetryClickListener implements View.OnClickListener {

    final StudyFragmentPictureListView fragmentView;

    PictureListRetryClickListener(StudyFragmentPictureListView v) {
        fragmentView = v;
    }

    @Override
    public void onClick(View v) {
        fragmentView.loadContent();
    }
}
