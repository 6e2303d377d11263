/*
 * Error handler for the video catalog request that hides the loading view and shows the reload
 * button; the error itself is not inspected.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class VideoCatalogErrorListener implements Response.ErrorListener {
    final MoreVideoActivity activity;

    VideoCatalogErrorListener(MoreVideoActivity activity) {
        this.activity = activity;
    }

    public void onErrorResponse(VolleyError error) {
        this.activity.loadingView.setVisibility(View.GONE);
        this.activity.reloadButton.setVisibility(View.VISIBLE);
    }
}
