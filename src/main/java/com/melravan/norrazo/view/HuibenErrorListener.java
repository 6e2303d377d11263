/*
 * When the picture book request fails, sets the fragment view's background to the same drawable
 * that HuibenResponseListener uses when a response has no list; the error object is not inspected.
 */
package com.melravan.norrazo.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melravan.norrazo.R;

/**
 * Shows the fallback background when the picture book request fails.
 */
class HuibenErrorListener implements Response.ErrorListener {

    final StudyFragmentHuibenView fragmentView;

    HuibenErrorListener(StudyFragmentHuibenView v) {
        fragmentView = v;
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
        fragmentView.setBackgroundResource(R.drawable.en_dict);
    }
}
