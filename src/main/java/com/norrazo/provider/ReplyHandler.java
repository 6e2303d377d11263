/*
 * Delivers worker results on the thread whose looper this handler was created on. It unpacks each
 * ReplyPayload and calls its ResultCallback with the original code and result.
 */
package com.norrazo.provider;

import android.os.Handler;
import android.os.Message;

import com.melravan.norrazo.utils.Logger;

/**
 * 异步回调Handler
 */
class ReplyHandler extends Handler {
    final AsyncWorkerBase owner;

    ReplyHandler(AsyncWorkerBase worker) {
        owner = worker;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case AsyncWorkerBase.MSG_REPLY:
                AsyncWorkerBase.ReplyPayload reply = (AsyncWorkerBase.ReplyPayload) msg.obj;
                // A reply without a callback is dropped, and the result, possibly null, is passed
                // on unchanged; a callback that is not a ResultCallback fails the cast on this
                // thread.
                if (reply.callback != null) {
                    int code = reply.code;
                    AsyncWorkerBase.ResultCallback callback = (AsyncWorkerBase.ResultCallback) reply.callback;
                    Object obj = (reply.result != null) ? reply.result : null;
                    callback.onResult(code, obj);
                }
                break;
            default:
                // Other message types are not expected and are only logged.
                Logger.logUnexpected(msg.what);
                break;
        }
    }

}
