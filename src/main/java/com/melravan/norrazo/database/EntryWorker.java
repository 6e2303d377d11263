/*
 * Runs word lookups against DictionaryDatabase on the shared WorkerBase threads. queryEntry posts
 * the text and mask, Dispatcher queries the database off the UI thread, and the WordResult goes
 * back with the caller's code to the listener on the worker's handler thread.
 */
package com.melravan.norrazo.database;

import android.os.Looper;

import com.melravan.norrazo.dict.db.DictionaryDatabase;
import com.melravan.norrazo.dict.db.WordResult;
import com.melravan.norrazo.utils.Logger;

public class EntryWorker extends WorkerBase {

    private static final int TYPE_ENTRY = 1;

    private static EntryWorker instance = null;

    /**
     * Calls from another thread are logged, not refused; the first call binds result delivery to
     * that thread's Looper.
     */
    public static EntryWorker getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger.logError(
                    "This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new EntryWorker();
        }

        return instance;
    }

    private final Dispatcher dispatcher = new Dispatcher();

    /**
     * A null listener drops the request silently; mask is passed unchanged to
     * DictionaryDatabase.query.
     */
    public void queryEntry(int code, String text, long mask, ResultListener listener) {
        if (listener != null) {
            post(TYPE_ENTRY, dispatcher,
                    new Object[]{code, text, mask}, listener);
        }
    }

    private EntryWorker() {

    }

    private class Dispatcher implements TaskHandler {

        @Override
        public void handle(Task task) {
            switch (task.type) {
                case TYPE_ENTRY:
                    handleEntry(task);
                    break;

                default:
                    Logger.logUnexpected(task.type);
                    break;
            }
        }

        private void handleEntry(Task task) {
            Object[] param = (Object[]) task.args;
            final int code = (int) param[0];
            String text = (String) param[1];
            long mask = (long) param[2];
            // The WordResult is delivered as returned, null included.
            WordResult result = DictionaryDatabase.getInstance().query(text, mask);
            deliver(code, task.target, result);
        }
    }
}
