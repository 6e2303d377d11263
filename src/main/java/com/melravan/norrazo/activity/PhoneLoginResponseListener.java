/*
 * Volley success handler for a phone login reply that resets the loading state and view, then
 * branches on the reply's status code.
 */
package com.melravan.norrazo.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.net.login.PhoneResp;

class PhoneLoginResponseListener implements Response.Listener<PhoneResp> {
    final KKDictLoginActivity activity;

    PhoneLoginResponseListener(KKDictLoginActivity activity) {
        this.activity = activity;
    }

    public void onResponse(PhoneResp phoneResp) {
        handlePhoneLoginResponse(phoneResp);
    }

    public void handlePhoneLoginResponse(PhoneResp phoneResp) {
        this.activity.setLoading(true);
        this.activity.loadingView.setVisibility(View.GONE);
        // A null reply maps to status 0, which falls to the generic network-error toast, so no
        // getter is called on null.
        int status = phoneResp == null ? 0 : phoneResp.getStatus();
        if (status == 200) {
            this.activity.loginWithAccessToken(phoneResp.getData());
        } else if (status == -200 || status == -400 || status == -305 || status == -404) {
            Toast.makeText(this.activity, phoneResp.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        }
    }
}
