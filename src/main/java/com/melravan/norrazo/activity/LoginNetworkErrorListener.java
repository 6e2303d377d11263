/*
 * Volley error handler for a login request that hides the loading view, calls setLoading(true) and
 * posts message 101 to the activity's handler.
 */
package com.melravan.norrazo.activity;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;

class LoginNetworkErrorListener implements Response.ErrorListener {
    final KKDictLoginActivity activity;

    LoginNetworkErrorListener(KKDictLoginActivity activity) {
        this.activity = activity;
    }

    public void onErrorResponse(VolleyError error) {
        this.activity.loadingView.setVisibility(View.GONE);
        this.activity.setLoading(true);
        this.activity.handler.sendEmptyMessage(101);
        // Only errors carrying an HTTP response are tracked, with the status code as text under
        // the activity's networkKey; errors without a response skip tracking.
        if (error != null && error.networkResponse != null) {
            AnalyticsHelper.trackEventWithParam(this.activity.getApplicationContext(), "bbs_login_error", this.activity.networkKey, String.valueOf(error.networkResponse.statusCode));
        }
    }
}
