/*
 * When a picture list request fails, hides the loading indicator, clears isLoading and calls
 * onLoadComplete. Its effect matches PictureListLoadErrorListener, and pageIndex is left
 * unchanged.
 */
package com.melravan.norrazo.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Ends loading when the grade 3 request fails.
 */
class PictureListMoreErrorListener implements Response.ErrorListener {

    final StudyFragmentPictureListView fragmentView;

    PictureListMoreErrorListener(StudyFragmentPictureListView v) {
        fragmentView = v;
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
        fragmentView.hideLoading();
        fragmentView.isLoading = false;
        fragmentView.onLoadComplete();
    }
}
