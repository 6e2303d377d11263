/*
 * Volley error handler that hides the loading indicator, clears isLoadingWholeOrGrade3 so another
 * load may start, and then calls onLoadComplete.
 */
package com.melravan.norrazo.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class PictureListErrorListenerThree implements Response.ErrorListener {
    final PictureListActivity activity;

    PictureListErrorListenerThree(PictureListActivity activity) {
        this.activity = activity;
    }

    public void onErrorResponse(VolleyError error) {
        this.activity.hideLoading();
        this.activity.isLoadingWholeOrGrade3 = false;
        this.activity.onLoadComplete();
    }
}
