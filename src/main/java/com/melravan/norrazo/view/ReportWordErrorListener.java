/*
 * Volley error callback for a word report from the Chinese detail view; its handler does nothing,
 * so the view stays unreported.
 */
package com.melravan.norrazo.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ReportWordErrorListener implements Response.ErrorListener {

    final WordChineseDetailView view;

    ReportWordErrorListener(WordChineseDetailView detailView) {
        view = detailView;
    }

    public void onErrorResponse(VolleyError error) {
    }
}
