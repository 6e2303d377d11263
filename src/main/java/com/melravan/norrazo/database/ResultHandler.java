/*
 * Receives Result messages from WorkerBase.deliver on the Looper of the thread that constructed
 * the worker and calls the listener's onResult with the request code and value; other message
 * types are logged and ignored.
 */
package com.melravan.norrazo.database;

import android.os.Handler;
import android.os.Message;

import com.melravan.norrazo.utils.Logger;

class ResultHandler extends Handler {

    final WorkerBase owner;

    ResultHandler(WorkerBase owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {

            case WorkerBase.MSG_RESULT:
                WorkerBase.Result result = (WorkerBase.Result) msg.obj;
                // A null listener is skipped; a null value is passed on as null.
                if (result.listener != null) {
                    final int code = result.code;
                    final Object value = result.value != null ? result.value : null;
                    ((WorkerBase.ResultListener) result.listener).onResult(code, value);
                }
                break;

            default:
                Logger.logUnexpected(msg.what);
                break;
        }
    }
}
