/*
 * Error handler that hides the loading indicator, clears isLoadingGrade6 and calls onLoadComplete,
 * leaving the pictures already loaded untouched.
 */
package com.melravan.norrazo.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class PictureListErrorListenerTwo implements Response.ErrorListener {
    final PictureListActivity activity;

    PictureListErrorListenerTwo(PictureListActivity activity) {
        this.activity = activity;
    }

    public void onErrorResponse(VolleyError error) {
        this.activity.hideLoading();
        this.activity.isLoadingGrade6 = false;
        this.activity.onLoadComplete();
    }
}
