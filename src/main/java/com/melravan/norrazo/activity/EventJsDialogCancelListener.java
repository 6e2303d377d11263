/*
 * Dialog cancel listener that answers the pending JsResult with cancel() once the MessageDialog is
 * cancelled, so the page's dialog call does not stay waiting.
 */
package com.melravan.norrazo.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

class EventJsDialogCancelListener implements DialogInterface.OnCancelListener {
    final EventActivity.JsWebChromeClient chromeClient;
    final JsResult result;

    EventJsDialogCancelListener(EventActivity.JsWebChromeClient jsWebChromeClient, JsResult jsResult) {
        this.chromeClient = jsWebChromeClient;
        this.result = jsResult;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.result.cancel();
    }
}
