/*
 * Volley error handler for a login request that hides the loading view, calls setLoading(true) on
 * the activity and shows a short network-error toast; the error's details are not inspected.
 */
package com.melravan.norrazo.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melravan.norrazo.R;

class LoginErrorListener implements Response.ErrorListener {
    final KKDictLoginActivity activity;

    LoginErrorListener(KKDictLoginActivity activity) {
        this.activity = activity;
    }

    public void onErrorResponse(VolleyError error) {
        this.activity.loadingView.setVisibility(View.GONE);
        this.activity.setLoading(true);
        Toast.makeText(this.activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
    }
}
