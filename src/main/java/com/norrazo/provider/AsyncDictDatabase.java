/*
 * Runs database reads and writes on one background thread and hands each result back through a
 * ResultCallback on the thread that created the single instance. Each public request packs the
 * caller's code and context, plus a list for the inserts, into an Object array and queues it with
 * a command number. DatabaseWorker takes items in queue order, switches on the command, calls the
 * store, and replies through AsyncWorkerBase.reply. The caller's code is carried through
 * unchanged, so one callback can tell its replies apart.
 */
package com.norrazo.provider;

import android.content.Context;
import android.os.Looper;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.net.BookInfoResp;

import java.util.ArrayList;
import java.util.List;

/**
 * app异步数据库读写，结果回调到创建实例的线程
 */
public class AsyncDictDatabase extends AsyncWorkerBase {
    /**
     * Command numbers only have to be distinct within this class; process switches on them, so a
     * new command needs both a constant and a case there.
     */
    private static final int CMD_GET_SETTING = 1;
    private static final int CMD_GET_DOWNLOAD = 2;
    private static final int CMD_GET_MEDIA = 3;
    private static final int CMD_INSERT_MEDIA = 4;
    private static final int CMD_GET_SEARCH_HISTORY = 5;
    private static final int CMD_INSERT_BOOK_INFO = 6;

    /**
     * Created lazily by getInstance and never cleared, so the worker thread lives for the rest of
     * the process.
     */
    private static AsyncDictDatabase instance;

    private final DatabaseWorker worker = new DatabaseWorker();

    private AsyncDictDatabase(Context context) {
        super(context);
        // The worker is started once, because this constructor runs only while instance is still
        // null.
        worker.start();
    }

    /**
     * The thread check only logs and does not stop the call. The null check has no locking, so two
     * threads calling at once could each build an instance with its own worker. The first call
     * also fixes where replies go, because the base constructor creates the reply handler on the
     * calling thread.
     */
    public static AsyncDictDatabase getInstance(Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger.warn("This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new AsyncDictDatabase(context);
        }
        return instance;
    }

    public void requestSetting(int code, Context context, ResultCallback callback) {
        // A null callback makes the request a no-op: nothing is queued. The same rule holds for
        // every request method below.
        if (callback != null) {
            Object[] params = new Object[]{
                    code, context
            };
            worker.enqueue(CMD_GET_SETTING, params, callback);
        }
    }

    public void requestDownload(int code, Context context, ResultCallback callback) {
        if (callback != null) {
            Object[] params = new Object[]{
                    code, context
            };
            worker.enqueue(CMD_GET_DOWNLOAD, params, callback);
        }
    }

    public void requestMedia(int code, Context context, ResultCallback callback) {
        if (callback != null) {
            Object[] params = new Object[]{
                    code, context
            };
            worker.enqueue(CMD_GET_MEDIA, params, callback);
        }
    }

    /**
     * The list goes to the worker as is; the worker passes it to DownloadDao.deleteAll and replies
     * with that boolean.
     */
    public void insertMedia(int code, Context context, List<DownloadDao.DownloadInfo> downloadInfos, ResultCallback callback) {
        if (callback != null) {
            Object[] params = new Object[]{
                    code, context, downloadInfos
            };
            worker.enqueue(CMD_INSERT_MEDIA, params, callback);
        }
    }

    public void requestSearchHistory(int code, Context context, ResultCallback callback) {
        if (callback != null) {
            Object[] params = new Object[]{
                    code, context
            };
            worker.enqueue(CMD_GET_SEARCH_HISTORY, params, callback);
        }
    }

    /**
     * The worker replies false when bookInfos is null, when the store throws, or when
     * insertDownloadInfos returns false, and on success the stored table is replaced rather than
     * merged.
     */
    public void insertBookInfo(int code, Context context, List<BookInfoResp.BookInfo> bookInfos, ResultCallback callback) {
        if (callback != null) {
            Object[] params = new Object[]{
                    code, context, bookInfos
            };
            worker.enqueue(CMD_INSERT_BOOK_INFO, params, callback);
        }
    }

    private class DatabaseWorker extends QueueWorker {
        public DatabaseWorker() {
            super("AsyncDictDatabase WorkHandler");
        }

        /**
         * Runs on the worker thread; arg is the params array and extra is the callback, so the
         * handlers read params at the positions the request methods used: 0 the code, 1 the
         * context, 2 the list.
         */
        @Override
        protected void process(WorkItem item) {
            switch (item.code) {
                case CMD_GET_SETTING:
                    handleGetSetting(item.arg, item.extra);
                    break;
                case CMD_GET_DOWNLOAD:
                    handleGetDownload(item.arg, item.extra);
                    break;
                case CMD_GET_MEDIA:
                    handleGetMedia(item.arg, item.extra);
                    break;
                case CMD_INSERT_MEDIA:
                    handleInsertMedia(item.arg, item.extra);
                    break;
                case CMD_GET_SEARCH_HISTORY:
                    handleGetSearchHistory(item.arg, item.extra);
                    break;
                case CMD_INSERT_BOOK_INFO:
                    handleInsertBookInfos(item.arg, item.extra);
                    break;
                default:
                    // An unknown command is only logged and gets no reply, so its callback is
                    // never called.
                    Logger.logUnexpected(item.code);
            }
        }

        private void handleInsertBookInfos(Object obj, Object callback) {
            Object[] params = (Object[]) obj;
            int code = (int) params[0];
            Context context = (Context) params[1];
            List<BookInfoResp.BookInfo> bookInfos = (List<BookInfoResp.BookInfo>) params[2];
            boolean isSucc;
            if (bookInfos != null) {
                ArrayList<DatabaseInfoTable.DownloadBookInfo> infos = new ArrayList<>();
                for (BookInfoResp.BookInfo bookInfo : bookInfos) {
                    // Each BookInfo is copied field by field into a row object, and its size is
                    // stored in the long resourceSize field.
                    DatabaseInfoTable.DownloadBookInfo downloadBookInfo = new DatabaseInfoTable.DownloadBookInfo();
                    downloadBookInfo.bookId = bookInfo.getBookId();
                    downloadBookInfo.resourceSize = bookInfo.getSize();
                    downloadBookInfo.serviceVersion = bookInfo.getVersion();
                    downloadBookInfo.supportVersion = bookInfo.getSupportVersion();
                    if (infos.contains(downloadBookInfo) == false) {
                        infos.add(downloadBookInfo);
                    }
                }
                try {
                    isSucc = DatabaseInfoTable.insertDownloadInfos(context, infos);
                } catch (Exception e) {
                    isSucc = false;
                    // The top frame of a fresh Throwable is this method, so the report is tagged
                    // with this file name and line.
                    StackTraceElement tag = new Throwable().getStackTrace()[0];
                    AnalyticsHelper.trackErrorReport(tag.getFileName() + ":" + tag.getLineNumber(), e.toString(), "error_report_provider", "error_provider_key_download");
                }
            } else {
                isSucc = false;
            }
            // Every branch above sets isSucc, so a valid request always gets exactly one reply.
            reply(code, callback, isSucc);
        }

        private void handleGetSearchHistory(Object obj, Object callback) {
            Object[] params = (Object[]) obj;
            int code = (int) params[0];
            Context context = (Context) params[1];
            // Whatever loadHistory returns, null included, is passed to the callback unchanged.
            reply(code, callback, SearchHistoryDb.loadHistory(context));
        }

        private void handleInsertMedia(Object obj, Object callback) {
            Object[] params = (Object[]) obj;
            int code = (int) params[0];
            Context context = (Context) params[1];
            List<DownloadDao.DownloadInfo> infos = (List<DownloadDao.DownloadInfo>) params[2];
            boolean result = DownloadDao.deleteAll(context, infos);
            reply(code, callback, result);
        }

        private void handleGetSetting(Object obj, Object callback) {
            Object[] params = (Object[]) obj;
            int code = (int) params[0];
            Context context = (Context) params[1];
            // The stored book id is boxed to an Integer as the reply result.
            int bookid = SettingStore.getBookId(context);
            reply(code, callback, bookid);
        }

        private void handleGetDownload(Object obj, Object callback) {
            Object[] params = (Object[]) obj;
            int code = (int) params[0];
            Context context = (Context) params[1];
            // Unfinished pictures are queried here, and handleGetMedia queries the finished ones.
            reply(code, callback, DownloadDao.queryUnfinishedPictures(context));
        }

        private void handleGetMedia(Object obj, Object callback) {
            Object[] params = (Object[]) obj;
            int code = (int) params[0];
            Context context = (Context) params[1];
            reply(code, callback, DownloadDao.queryFinishedPictures(context));
        }
    }
}
