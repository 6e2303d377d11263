package com.melravan.norrazo.view;

import android.view.View;

/**
 * Hides the continue button and reloads the video catalog.
 */
class VideoListHideClickListener implements View.OnClickListener {
    final StudyFragmentVedioView fragmentView;

    VideoListHideClickListener(StudyFragmentVedioView v) {
        fragmentView = v;
    }

    @Override
    public void onClick(View v) {
        // The button is hidden before reloading so it only comes back if the reload fails or
        // returns empty.
        fragmentView.continueButton.setVisibility(View.GONE);
        fragmentView.initGradeAndLoad();
    }
}
