/*
 * When a picture list request fails, hides the loading indicator, clears isLoading and calls
 * onLoadComplete; pageIndex and the item lists are left as they were.
 */
package com.melravan.norrazo.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Ends loading when the whole-resource or the grade 3 request fails.
 */
class PictureListLoadErrorListener implements Response.ErrorListener {

    final StudyFragmentPictureListView fragmentView;

    PictureListLoadErrorListener(StudyFragmentPictureListView v) {
        fragmentView = v;
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
        fragmentView.hideLoading();
        fragmentView.isLoading = false;
        fragmentView.onLoadComplete();
    }
}
