package com.melravan.norrazo.service;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melravan.norrazo.utils.Logger;

/**
 * A failed book query keeps the rows of the last one; the query runs again on the next day.
 */
class BookInfoErrorListener implements Response.ErrorListener {

    final WorkService service;

    BookInfoErrorListener(WorkService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only logged: nothing is retried here, and the stored rows are left as they were.
        Logger.warn("book info query failed: " + error);
    }
}
