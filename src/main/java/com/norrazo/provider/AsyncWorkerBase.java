/*
 * Base for objects that do work on a background thread and post the results back to the thread
 * that built them. A subclass defines a QueueWorker, enqueues WorkItems on its queue, and
 * implements process. Process calls reply, which wraps the result in a ReplyPayload and sends it
 * to the shared ReplyHandler.
 */
package com.norrazo.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 异步Worker基础类
 */
public abstract class AsyncWorkerBase {

    protected static final int MSG_REPLY = 0;

    protected Handler replyHandler;

    protected Context appContext;

    protected AsyncWorkerBase(Context context) {
        // Only the application context is kept, so a long-lived worker does not hold on to an
        // Activity passed in.
        appContext = context.getApplicationContext();
        // The default Handler binds to the looper of the constructing thread, so a thread without
        // a looper cannot build this object.
        replyHandler = new ReplyHandler(this);
    }

    protected abstract class QueueWorker extends Thread {

        protected BlockingQueue<WorkItem> queue = null;

        protected QueueWorker(String name) {
            super(name);
            queue = new LinkedBlockingQueue<WorkItem>();
        }

        /**
         * The queue is unbounded, so add neither blocks nor rejects.
         */
        protected void enqueue(int code, Object arg, Object callback) {
            WorkItem work = new WorkItem(code, arg, callback);
            queue.add(work);
        }

        protected void reply(int code, Object callback, Object obj) {
            ReplyPayload replyPayload = new ReplyPayload();
            replyPayload.code = code;
            replyPayload.callback = callback;
            replyPayload.result = obj;
            Message msg = new Message();
            msg.what = MSG_REPLY;
            msg.obj = replyPayload;
            replyHandler.sendMessage(msg);
        }

        @Override
        public void run() {
            // !!Note: 此时当前线程为 QueueWorker线程
            while (true) {
                try {
                    // take blocks until an item arrives, and items are processed one at a time in
                    // FIFO order; an interrupt while waiting ends the loop and the thread.
                    WorkItem work = queue.take();
                    process(work);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

        abstract protected void process(WorkItem item);
    }

    /**
     * code selects the command, arg carries its parameters, and extra carries the callback passed
     * to reply.
     */
    protected static class WorkItem {


        int code;

        Object arg;

        Object extra;

        WorkItem(int code, Object arg, Object extra) {
            this.code = code;
            this.arg = arg;
            this.extra = extra;
        }
    }

    protected static class ReplyPayload {
        int code;
        Object callback;
        Object result;
    }

    public interface ResultCallback {

        void onResult(int code, Object result);
    }

}
