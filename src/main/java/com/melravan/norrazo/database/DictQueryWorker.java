/*
 * Runs book, press, catalogue, word-record and page lookups against the BookDownloadItem named
 * norrazo_inner on the shared WorkerBase threads. Each public query method silently drops a
 * request whose listener is null; otherwise it posts a type code and an Object[] of arguments.
 * Dispatcher maps the code to a handler, which unpacks the arguments by position, runs the lookups
 * and sometimes reshapes rows into view or activity item types. The handler then delivers the
 * value with the caller's code to the listener on the worker's handler thread.
 */
package com.melravan.norrazo.database;

import android.os.Looper;
import android.util.SparseArray;

import com.melravan.norrazo.activity.CameraActivity;
import com.melravan.norrazo.activity.OfflinePackageActivity;
import com.melravan.norrazo.book.BookDao;
import com.melravan.norrazo.book.BookDownloadItem;
import com.melravan.norrazo.book.CatalogQuery;
import com.melravan.norrazo.book.PageDao;
import com.melravan.norrazo.book.PressDao;
import com.melravan.norrazo.book.WordBookQuery;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.view.ChooseBookView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DictQueryWorker extends WorkerBase {

    /**
     * These codes link the query methods to Dispatcher.handle and must stay distinct; queryListAlt
     * and queryListWithExtra post each other's code.
     */
    private static final int QUERY_BOOK_LIST = 1;
    private static final int QUERY_BY_NAME = 2;
    private static final int QUERY_ENTRIES = 3;
    private static final int QUERY_DETAIL = 4;
    private static final int QUERY_ITEM = 5;
    private static final int QUERY_BY_KEY = 6;
    private static final int QUERY_PACKAGES = 7;
    private static final int QUERY_DETAIL_BY_ITEM = 8;
    private static final int QUERY_OFFLINE = 9;
    private static final int QUERY_SPARSE = 10;
    private static final int QUERY_ENTRY = 11;
    private static final int QUERY_RANGE = 12;
    private static final int QUERY_LIST_WITH_EXTRA = 13;
    private static final int QUERY_LIST_ALT = 14;

    private static DictQueryWorker instance = null;

    /**
     * Calls off the UI thread are logged, not refused; creation is unsynchronized, and the first
     * call binds result delivery to the calling thread's Looper.
     */
    public static DictQueryWorker getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger.logError(
                    "This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new DictQueryWorker();
        }

        return instance;
    }

    private final Dispatcher dispatcher = new Dispatcher();

    /**
     * 获取指定图书包含的出版社列表
     */
    public void queryBookList(int code, int bookType, ResultListener listener) {
        // Unlike ContentWorker, a null listener is ignored without logging, and the request never
        // runs.
        if (listener != null) {
            post(QUERY_BOOK_LIST, dispatcher, new Object[]{code, bookType}, listener);
        }
    }

    /**
     * 根据出版社名字查询
     */
    public void queryByName(int code, int bookType, String name, ResultListener listener) {
        // Arguments are code, book type, then the short name passed to getPressesByShortName.
        if (listener != null) {
            post(QUERY_BY_NAME, dispatcher, new Object[]{code, bookType, name}, listener);
        }
    }

    /**
     * 获取出版社的目录
     */
    public void queryEntries(int code, int bookType, ResultListener listener) {
        // The value named bookType here is passed by handleEntries to getCatalogByBook.
        if (listener != null) {
            post(QUERY_ENTRIES, dispatcher, new Object[]{code, bookType}, listener);
        }
    }

    /**
     * Posts QUERY_LIST_WITH_EXTRA, which runs handleListWithExtra (the catalogue items of the
     * book's word units), not the unit-ID list the method name suggests.
     */
    public void queryListAlt(int code, int bookType, ResultListener listener) {
        if (listener != null) {
            post(QUERY_LIST_WITH_EXTRA, dispatcher, new Object[]{code, bookType}, listener);
        }
    }

    /**
     * Posts QUERY_LIST_ALT, which runs handleListAlt and so delivers unit IDs only.
     */
    public void queryListWithExtra(int code, int bookType, ResultListener listener) {
        if (listener != null) {
            post(QUERY_LIST_ALT, dispatcher, new Object[]{code, bookType}, listener);
        }
    }

    /**
     * 获取指定id的出版社信息
     */
    public void queryDetail(int code, int pressId, ResultListener listener) {
        if (listener != null) {
            post(QUERY_DETAIL, dispatcher, new Object[]{code, pressId}, listener);
        }
    }

    public void queryItem(int code, int bookId, ResultListener listener) {
        if (listener != null) {
            post(QUERY_ITEM, dispatcher, new Object[]{code, bookId}, listener);
        }
    }

    /**
     * uid is passed through unchanged as the second argument of getBookByBarcode.
     */
    public void queryByKey(int code, String key, long uid, ResultListener listener) {
        if (listener != null) {
            post(QUERY_BY_KEY, dispatcher, new Object[]{code, key, uid}, listener);
        }
    }

    public void queryPackages(int code, int bookId, ResultListener listener) {
        if (listener != null) {
            post(QUERY_PACKAGES, dispatcher, new Object[]{code, bookId}, listener);
        }
    }

    public void queryDetailByItem(int code, int bookId, ResultListener listener) {
        if (listener != null) {
            post(QUERY_DETAIL_BY_ITEM, dispatcher, new Object[]{code, bookId}, listener);
        }
    }

    public void queryOffline(int code, int bookId, ResultListener listener) {
        if (listener != null) {
            post(QUERY_OFFLINE, dispatcher, new Object[]{code, bookId}, listener);
        }
    }

    /**
     * idList must be non-null because handleSparse iterates it directly, and it is shared with the
     * worker thread rather than copied, so it should stay unchanged until the result arrives.
     */
    public void querySparse(int code, List<Integer> idList, ResultListener listener) {
        if (listener != null) {
            post(QUERY_SPARSE, dispatcher, new Object[]{code, idList}, listener);
        }
    }

    public void queryEntry(int code, int itemId, ResultListener listener) {
        if (listener != null) {
            post(QUERY_ENTRY, dispatcher, new Object[]{code, itemId}, listener);
        }
    }

    /**
     * selected is boxed as a Long, which matches the long cast in handleRange.
     */
    public void queryRange(int code, int bookId, long selected, ResultListener listener) {
        if (listener != null) {
            post(QUERY_RANGE, dispatcher, new Object[]{code, bookId, selected}, listener);
        }
    }

    private DictQueryWorker() {

    }

    /**
     * Runs on worker threads; each handler reads the caller's code from param[0] and delivers
     * under it so callers can match replies to requests.
     */
    private class Dispatcher implements TaskHandler {

        @Override
        public void handle(Task task) {
            // An unknown type is logged and no result is delivered.
            switch (task.type) {
                case QUERY_BOOK_LIST:
                    handleBookList(task);
                    break;

                case QUERY_BY_NAME:
                    handleByName(task);
                    break;

                case QUERY_ENTRIES:
                    handleEntries(task);
                    break;

                case QUERY_DETAIL:
                    handleDetail(task);
                    break;

                case QUERY_ITEM:
                    handleItem(task);
                    break;

                case QUERY_BY_KEY:
                    handleByKey(task);
                    break;

                case QUERY_PACKAGES:
                    handlePackages(task);
                    break;

                case QUERY_DETAIL_BY_ITEM:
                    handleDetailByItem(task);
                    break;

                case QUERY_OFFLINE:
                    handleOffline(task);
                    break;

                case QUERY_SPARSE:
                    handleSparse(task);
                    break;

                case QUERY_ENTRY:
                    handleEntry(task);
                    break;

                case QUERY_RANGE:
                    handleRange(task);
                    break;

                case QUERY_LIST_WITH_EXTRA:
                    handleListWithExtra(task);
                    break;

                case QUERY_LIST_ALT:
                    handleListAlt(task);
                    break;

                default:
                    Logger.logUnexpected(task.type);
                    break;
            }
        }

        private void handleListAlt(Task task) {
            Object[] param = (Object[]) task.args;
            int code = (int) param[0];
            int bookType = (int) param[1];
            // The unit ID list is delivered exactly as returned, null included.
            List<Integer> pressIds = BookDownloadItem.getInstance("norrazo_inner").getUnitIds(bookType);
            deliver(code, task.target, pressIds);
        }

        private void handleListWithExtra(Task task) {
            Object[] param = (Object[]) task.args;
            int code = (int) param[0];
            int bookType = (int) param[1];
            List<Integer> presses = BookDownloadItem.getInstance("norrazo_inner").getUnitIds(bookType);

            List<CatalogQuery.CatalogItem> mAudioList = null;
            if (presses != null) {
                // Units are looked up only when unit IDs were found; otherwise null is delivered.
                mAudioList = BookDownloadItem.getInstance("norrazo_inner").getCatalogByIds(presses, 21L);
            }
            deliver(code, task.target, mAudioList);
        }

        private void handleRange(Task task) {
            Object[] param = (Object[]) task.args;
            int code = (int) param[0];
            int bookId = (int) param[1];
            long selected = (long) param[2];
            List<WordBookQuery.WordRecord> list = BookDownloadItem.getInstance("norrazo_inner").getWordRecords(bookId, selected);
            deliver(code, task.target, list);
        }

        private void handleOffline(Task task) {
            Object[] param = (Object[]) task.args;
            int code = (int) param[0];
            int bookType = (int) param[1];

            // Each book is wrapped in a DownloadItem; when the lookup returns null, an empty list
            // rather than null is delivered.
            List<BookDao.Book> list = BookDownloadItem.getInstance("norrazo_inner").getBooksByPress(bookType, 455L);

            List<OfflinePackageActivity.DownloadItem> result = new LinkedList<>();
            if (list != null) {
                for (BookDao.Book book : list) {
                    result.add(new OfflinePackageActivity.DownloadItem(book));
                }
            }
            deliver(code, task.target, result);
        }

        private void handleDetailByItem(Task task) {
            Object[] param = (Object[]) task.args;
            int code = (int) param[0];
            int bookId = (int) param[1];

            // Two-step lookup: the book by id, then its press through book.pressId; a missing book
            // yields a null result.
            BookDao.Book book = BookDownloadItem.getInstance("norrazo_inner").getBookById(bookId, 4L);
            PressDao.Press detail = null;
            if (book != null) {
                detail = BookDownloadItem.getInstance("norrazo_inner").getPressById(book.pressId);
            }
            deliver(code, task.target, detail);
        }

        private void handleEntry(Task task) {
            Object[] param = (Object[]) task.args;
            int code = (int) param[0];
            int itemId = (int) param[1];

            CatalogQuery.CatalogItem item = BookDownloadItem.getInstance("norrazo_inner").getCatalogById(itemId, 831L);
            deliver(code, task.target, item);
        }

        private void handleSparse(Task task) {
            Object[] param = (Object[]) task.args;
            int code = (int) param[0];
            List<Integer> idList = (List<Integer>) param[1];

            // Maps each requested id to its child catalogue items; for example ids [3, 5] give
            // keys 3 and 5, each holding that id's children.
            SparseArray<List<CatalogQuery.CatalogItem>> result = new SparseArray<>();
            for (Integer id : idList) {
                List<CatalogQuery.CatalogItem> list = BookDownloadItem.getInstance("norrazo_inner").getChildCatalog(id, 1663L);
                CatalogQuery.CatalogItem lesson = BookDownloadItem.getInstance("norrazo_inner").getCatalogById(id, 320L);
                // Children take the parent lesson's audioUri, replacing their own, only when both
                // lookups succeed; the items are changed in place.
                if (list != null && lesson != null) {
                    for (CatalogQuery.CatalogItem item : list) {
                        item.audioUri = lesson.audioUri;
                    }
                }
                // A null child list is still stored, so every requested id has a key.
                result.put(id, list);
            }
            deliver(code, task.target, result);
        }

        public void handleDetail(Task task) {
            Object[] param = (Object[]) task.args;
            int code = (int) param[0];
            int pressId = (int) param[1];

            PressDao.Press detail = BookDownloadItem.getInstance("norrazo_inner").getPressById(pressId);

            deliver(code, task.target, detail);
        }

        private void handleItem(Task task) {
            Object[] param = (Object[]) task.args;
            int code = (int) param[0];
            int bookId = (int) param[1];

            BookDao.Book book = BookDownloadItem.getInstance("norrazo_inner").getBookById(bookId, 967L);

            deliver(code, task.target, book);
        }

        private void handleEntries(Task task) {
            Object[] param = (Object[]) task.args;
            int code = (int) param[0];
            // This value arrives from queryEntries as its bookType argument.
            int pressId = (int) param[1];

            List<CatalogQuery.CatalogItem> list = BookDownloadItem.getInstance("norrazo_inner").getCatalogByBook(pressId, 1343L);

            deliver(code, task.target, list);
        }

        private void handleByName(Task task) {
            Object[] param = (Object[]) task.args;
            int code = (int) param[0];
            int bookType = (int) param[1];
            String name = (String) param[2];

            List<ChooseBookView.PressBooks> list = new ArrayList<>();
            // Presses with no books of the given type are left out, so the delivered list may be
            // empty but is not null.
            List<PressDao.Press> pressList = BookDownloadItem.getInstance("norrazo_inner").getPressesByShortName(name, -1L);

            for (int i = 0; i < pressList.size(); ++i) {
                PressDao.Press press = pressList.get(i);
                List<BookDao.Book> books = BookDownloadItem.getInstance("norrazo_inner").getBooksByGradeAndPress(bookType, press.id);

                if (books != null && books.size() > 0) {
                    ArrayList<ChooseBookView.BookItem> items = new ArrayList<>();

                    for (BookDao.Book book : books) {
                        ChooseBookView.BookItem item = new ChooseBookView.BookItem(book);
                        items.add(item);
                    }

                    list.add(new ChooseBookView.PressBooks(press, items));
                }
            }

            deliver(code, task.target, list);
        }

        private void handleBookList(Task task) {
            Object[] param = (Object[]) task.args;
            int code = (int) param[0];
            int bookType = (int) param[1];

            // When the first lookup is null or empty it is repeated once with the same arguments.
            List<BookDao.Book> list = BookDownloadItem.getInstance("norrazo_inner").getBooksByGrade(bookType, -1L);
            if (list == null || list.size() == 0) {
                list = BookDownloadItem.getInstance("norrazo_inner").getBooksByGrade(bookType, -1L);
            }
            if (list != null && list.size() > 0) {
                List<PressDao.Press> pressList = null;

                // One press id per book, in book order; books sharing a press add the same id
                // again.
                List<Integer> ids = new ArrayList<>();

                for (BookDao.Book book : list) {
                    ids.add(book.pressId);
                }

                pressList = BookDownloadItem.getInstance("norrazo_inner").getPressesByIds(ids, -1L);

                deliver(code, task.target, pressList);
            } else {
                // A null or empty book list is delivered as null and then reported to analytics
                // with a file:line location.
                deliver(code, task.target, null);
                // Frame 0 of a new Throwable is the current method, so the report names
                // handleBookList's file and line.
                StackTraceElement element = new Throwable().getStackTrace()[0];
                AnalyticsHelper.trackErrorReport(element.getFileName() + ":" + element.getLineNumber(), "query result null; ",
                        "error_report_db", "error_db_key_null");
            }
        }

        private void handleByKey(Task task) {
            Object[] param = (Object[]) task.args;
            final int code = (int) param[0];
            String key = (String) param[1];
            long uid = (long) param[2];
            BookDao.Book book = BookDownloadItem.getInstance("norrazo_inner").getBookByBarcode(key, uid);
            // The list holds at most one ResultItem pairing the book with its press; a barcode
            // with no match gives an empty list.
            List<CameraActivity.ResultItem> data = new ArrayList<>();
            if (book != null) {
                PressDao.Press press = BookDownloadItem.getInstance("norrazo_inner").getPressById(book.pressId);

                data.add(new CameraActivity.ResultItem(1, book, press));
            }
            deliver(code, task.target, data);
        }

        private void handlePackages(Task task) {
            Object[] param = (Object[]) task.args;
            int code = (int) param[0];
            int bookId = (int) param[1];
            List<PageDao.Page> pageList = BookDownloadItem.getInstance("norrazo_inner").getPagesByBook(bookId);
            // When no pages come back nothing is delivered, so the listener is never called for
            // this request.
            if (pageList != null) {
                deliver(code, task.target, pageList);
            }
        }
    }
}
