/*
 * Runs book content lookups (page bitmaps and cached audio text) on the shared WorkerBase threads.
 * Each query method packs its arguments into an Object[] in a fixed order and posts it with a type
 * code. The inner Dispatcher switches on that code on a worker thread, unpacks the arguments by
 * position and calls BookDownloadItem for the named book. It then delivers the value with the
 * caller's code to the listener on the worker's handler thread.
 */
package com.melravan.norrazo.database;

import android.graphics.Bitmap;
import android.os.Looper;

import com.melravan.norrazo.book.BookDownloadItem;
import com.melravan.norrazo.utils.Logger;

public class ContentWorker extends WorkerBase {

    private static final int TYPE_BITMAP = 1;
    private static final int TYPE_TEXT = 2;
    private static final int TYPE_TEXT_FLAG = 3;

    private static ContentWorker instance = null;

    /**
     * Off the UI thread this only logs and still returns the instance; creation is unsynchronized
     * and relies on UI-thread callers, and the first call fixes the Looper that receives results.
     */
    public static ContentWorker getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger.logError(
                    "This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new ContentWorker();
        }

        return instance;
    }

    private final Dispatcher dispatcher = new Dispatcher();

    /**
     * A null listener is logged and the request dropped; a, b and c arrive in handleBitmap as
     * flags, width and height.
     */
    public void queryBitmap(int code, String rootBookName, int a, int b, int c, ResultListener listener) {
        if (listener == null) {
            Logger.logNullArgument();
            return;
        }
        post(TYPE_BITMAP, dispatcher, new Object[]{code, rootBookName, a, b, c}, listener);
    }

    public void queryText(int code, String rootBookName, int flags, ResultListener listener) {
        if (listener == null) {
            Logger.logNullArgument();
            return;
        }
        post(TYPE_TEXT, dispatcher, new Object[]{code, rootBookName, flags}, listener);
    }

    public void queryTextFlag(int code, String rootBookName, int flag, boolean markDelete, ResultListener listener) {
        if (listener == null) {
            Logger.logNullArgument();
            return;
        }
        // Argument order must match the casts in handleTextFlag: code, book name, flag,
        // markDelete.
        post(TYPE_TEXT_FLAG, dispatcher, new Object[]{code, rootBookName, flag, markDelete}, listener);
    }

    public void queryTextDefault(int code, String rootBookName, int flag, ResultListener listener) {
        // Same request as queryTextFlag with markDelete fixed to true.
        queryTextFlag(code, rootBookName, flag, true, listener);
    }

    private ContentWorker() {

    }

    private class Dispatcher implements TaskHandler {

        @Override
        public void handle(Task task) {
            // An unknown type is logged and nothing is delivered, so its listener is never called.
            switch (task.type) {
                case TYPE_BITMAP:
                    handleBitmap(task);
                    break;

                case TYPE_TEXT:
                    handleText(task);
                    break;

                case TYPE_TEXT_FLAG:
                    handleTextFlag(task);
                    break;

                default:
                    Logger.logUnexpected(task.type);
                    break;
            }
        }

        private void handleTextFlag(Task task) {
            Object[] param = (Object[]) task.args;

            final int code = (int) param[0];
            String rootBookName = (String) param[1];
            int flag = (int) param[2];
            boolean markDelete = (boolean) param[3];
            // The returned string is delivered as is; a null value still reaches onResult.
            String text = BookDownloadItem.getInstance(rootBookName).cacheAudio(flag, markDelete);
            deliver(code, task.target, text);
        }

        private void handleText(Task task) {
            Object[] param = (Object[]) task.args;
            final int code = (int) param[0];
            String rootBookName = (String) param[1];
            int flag = (int) param[2];
            String text = BookDownloadItem.getInstance(rootBookName).getCacheAudioFiles(flag);
            deliver(code, task.target, text);
        }

        private void handleBitmap(Task task) {
            Object[] param = (Object[]) task.args;

            final int code = (int) param[0];
            String rootBookName = (String) param[1];
            int flags = (int) param[2];
            int width = (int) param[3];
            int height = (int) param[4];

            Bitmap bitmap = BookDownloadItem.getInstance(rootBookName).getPageImage(flags, width, height);
            deliver(code, task.target, bitmap);
        }
    }
}
