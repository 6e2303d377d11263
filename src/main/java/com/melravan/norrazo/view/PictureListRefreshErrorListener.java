/*
 * When the grade 6 request fails, hides the loading indicator, clears isLoadingGrade6 (not
 * isLoading) and calls onLoadComplete; pageIndex and the item lists are left untouched.
 */
package com.melravan.norrazo.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Ends loading when the grade 6 request fails.
 */
class PictureListRefreshErrorListener implements Response.ErrorListener {
    final StudyFragmentPictureListView fragmentView;

    PictureListRefreshErrorListener(StudyFragmentPictureListView v) {
        fragmentView = v;
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
        fragmentView.hideLoading();
        fragmentView.isLoadingGrade6 = false;
        fragmentView.onLoadComplete();
    }
}
