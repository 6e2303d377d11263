/*
 * Provides one pool of background threads shared by all worker subclasses, plus a route back to
 * each worker's creating thread. post wraps the arguments and listener in a Task on a single
 * unbounded queue. A worker thread takes the Task and calls its TaskHandler, which calls deliver;
 * deliver sends a Result message to this worker's ResultHandler. Tasks run concurrently, so
 * results can arrive out of order and callers match them by code.
 */
package com.melravan.norrazo.database;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class WorkerBase {
    private static final int MAX_THREADS = 4;

    private static BlockingQueue<Task> taskQueue = null;

    static {
        int cores = Runtime.getRuntime().availableProcessors();

        // Thread count is min(4, cores): 8 cores give 4 threads, 2 cores give 2; the threads start
        // once, when the class loads.
        int threadCount = Math.min(MAX_THREADS, cores);

        taskQueue = new LinkedBlockingQueue<Task>();

        WorkerThread[] threads = new WorkerThread[threadCount];

        for (int i = 0; i < threads.length; i++) {
            threads[i] = new WorkerThread(taskQueue, "DictWorkThread: "
                    + i);
            threads[i].start();
        }

    }

    protected static class WorkerThread extends Thread {

        protected WorkerThread(BlockingQueue<Task> q, String name) {
            super(name);

            queue = q;
        }

        @Override
        public void run() {
            // Loops until interrupted; take blocks while the queue is empty.
            for (; ; ) {
                try {
                    final Task task = queue.take();

                    task.callback.handle(task);

                    // Drops the listener reference after handling, once deliver has already copied
                    // it into the Result.
                    task.target = null;
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

        protected BlockingQueue<Task> queue;
    }

    protected interface TaskHandler {
        void handle(Task task);
    }

    protected static class Task {
        int type;

        TaskHandler callback;

        Object args;

        Object target;

        Task(int type, TaskHandler callback, Object args,
             Object target) {
            this.type = type;
            this.callback = callback;
            this.args = args;
            this.target = target;
        }
    }

    protected static class Result {

        int code;

        Object value;

        Object listener;
    }

    /**
     * Created during construction, so results go to the Looper of the thread that constructs the
     * subclass, which must have a Looper.
     */
    private Handler handler = new ResultHandler(this);

    protected WorkerBase() {
    }

    protected void post(int type, TaskHandler callback,
                        Object args, Object target) {

        Task task = new Task(type, callback, args, target);

        taskQueue.add(task);
    }

    protected void deliver(int code, Object target, Object value) {

        Result result = new Result();

        result.code = code;
        result.value = value;
        result.listener = target;

        Message msg = new Message();

        msg.what = MSG_RESULT;

        msg.obj = result;

        handler.sendMessage(msg);
    }

    protected static final int MSG_RESULT = 1;

    public interface ResultListener {
        void onResult(int code, Object value);
    }
}
