/*
 * Volley success callback for the book-info request: a reply with status 200 has its data handed
 * to AsyncDictDatabase.insertBookInfo, and the write's result comes back later on a callback that
 * only logs a failure.
 */
package com.melravan.norrazo.service;

import android.content.Context;

import com.android.volley.Response;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.net.BookInfoResp;
import com.norrazo.provider.AsyncDictDatabase;
import com.norrazo.provider.AsyncWorkerBase;

/**
 * Stores the book packages of the daily book query (ids, sizes, package and support versions) in
 * download_book_info, replacing the rows of the previous query.
 */
class BookInfoSuccessListener implements Response.Listener<BookInfoResp> {

    final WorkService service;

    BookInfoSuccessListener(WorkService service) {
        this.service = service;
    }

    @Override
    public void onResponse(BookInfoResp resp) {
        // A null reply is logged as code 0 and any other status by its value; in both cases
        // nothing is stored.
        if (resp == null || resp.getStatus() != 200) {
            Logger.logUnexpectedCode(resp == null ? 0 : resp.getStatus());
            return;
        }
        Context context = service.getApplicationContext();
        AsyncDictDatabase.getInstance(context).insertBookInfo(0, context, resp.getData(),
                new AsyncWorkerBase.ResultCallback() {
                    @Override
                    public void onResult(int code, Object result) {
                        // Anything but Boolean.TRUE, null included, counts as not saved.
                        if (!Boolean.TRUE.equals(result)) {
                            Logger.warn("book info not saved");
                        }
                    }
                });
    }
}
