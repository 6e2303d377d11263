/*
 * Confirm button for a JavaScript dialog in the event WebView: it confirms the pending JsResult
 * and then dismisses the MessageDialog, which ends the page's waiting dialog call.
 */
package com.melravan.norrazo.activity;

import android.view.View;
import android.webkit.JsResult;

import com.melravan.norrazo.view.MessageDialog;

class EventJsConfirmClickListener implements View.OnClickListener {
    final EventActivity.JsWebChromeClient chromeClient;
    final JsResult result;
    final MessageDialog dialog;

    EventJsConfirmClickListener(EventActivity.JsWebChromeClient jsWebChromeClient, JsResult jsResult, MessageDialog messageDialog) {
        this.chromeClient = jsWebChromeClient;
        this.result = jsResult;
        this.dialog = messageDialog;
    }

    @Override
    public void onClick(View v) {
        this.result.confirm();
        this.dialog.dismiss();
    }
}
