/*
 * Forwards the delayed startup message to the application, asking it to start the work service for
 * any message and reporting the message as handled.
 */
package com.melravan.norrazo;

import android.os.Handler;
import android.os.Message;

class StartHandlerCallback implements Handler.Callback {

    final DictApplication app;

    StartHandlerCallback(DictApplication app) {
        this.app = app;
    }

    @Override
    public boolean handleMessage(Message message) {
        app.startWorkServiceIfNeeded();
        return true;
    }
}
