/*
 * Cancel button for a JavaScript dialog in the event WebView: it cancels the pending JsResult and
 * then dismisses the MessageDialog; the page's dialog call waits until the result is answered.
 */
package com.melravan.norrazo.activity;

import android.view.View;
import android.webkit.JsResult;

import com.melravan.norrazo.view.MessageDialog;

class EventJsCancelClickListener implements View.OnClickListener {
    final EventActivity.JsWebChromeClient chromeClient;
    final JsResult result;
    final MessageDialog dialog;

    EventJsCancelClickListener(EventActivity.JsWebChromeClient jsWebChromeClient, JsResult jsResult, MessageDialog messageDialog) {
        this.chromeClient = jsWebChromeClient;
        this.result = jsResult;
        this.dialog = messageDialog;
    }

    @Override
    public void onClick(View v) {
        this.result.cancel();
        this.dialog.dismiss();
    }
}
