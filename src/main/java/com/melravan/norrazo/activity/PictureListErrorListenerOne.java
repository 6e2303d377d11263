package com.melravan.norrazo.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Whole-list or grade 3 load failed: clears the shared whole/grade 3 flag so another load can start.
 */
class PictureListErrorListenerOne implements Response.ErrorListener {
    final PictureListActivity activity;

    PictureListErrorListenerOne(PictureListActivity activity) {
        this.activity = activity;
    }

    public void onErrorResponse(VolleyError error) {
        this.activity.hideLoading();
        this.activity.isLoadingWholeOrGrade3 = false;
        this.activity.onLoadComplete();
    }
}
