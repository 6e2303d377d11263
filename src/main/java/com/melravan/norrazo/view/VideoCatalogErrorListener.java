package com.melravan.norrazo.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Shows the continue button when the video catalog request fails.
 */
class VideoCatalogErrorListener implements Response.ErrorListener {
    final StudyFragmentVedioView fragmentView;

    VideoCatalogErrorListener(StudyFragmentVedioView v) {
        fragmentView = v;
    }

    /**
     * A failure is treated like an empty catalog, except that the loading indicator is not hidden.
     */
    @Override
    public void onErrorResponse(VolleyError arg0) {
        fragmentView.showContinueButton();
    }
}
