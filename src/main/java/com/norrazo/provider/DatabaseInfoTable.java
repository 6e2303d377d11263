/*
 * Reads and writes the download book info table through the app's content provider rather than
 * opening the database directly. Rows hold a book id, two version numbers and a resource size;
 * this class never fills the spare text and int columns. Each public method catches exceptions,
 * reports them to analytics tagged with its own file and line, and returns a fallback: null, an
 * empty list or false. insertDownloadInfos replaces the whole table by clearing it before the bulk
 * insert.
 */
package com.norrazo.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.Logger;

import java.util.ArrayList;

/**
 * download_book_info 表的读写辅助类。
 * book_id INTEGER
 * support_version INTEGER
 * service_version INTEGER
 * resource_size INTEGER
 * text_1 ~ text_5 TEXT
 * int_1 ~ int_5 INTEGER
 */
public class DatabaseInfoTable {

    public static final String TABLE_NAME = "download_book_info";
    /**
     * IF NOT EXISTS makes running this statement again harmless; _id is autoincremented, so
     * nothing here ever sets it.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS \"" + TABLE_NAME + "\""
            + "( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT "
            + ", book_id INTEGER "
            + ", support_version INTEGER"
            + ", service_version INTEGER"
            + ", resource_size INTEGER"
            + ",text_1 TEXT"
            + ", text_2 TEXT"
            + ", text_3 TEXT"
            + ", text_4 TEXT"
            + ", text_5 TEXT"
            + ", int_1 INTEGER"
            + ", int_2 INTEGER"
            + ", int_3 INTEGER"
            + ", int_4 INTEGER"
            + ", int_5 INTEGER"
            + ")";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_BOOK_ID = "book_id";
    private static final String COLUMN_SUPPORT_VERSION = "support_version";
    private static final String COLUMN_SERVICE_VERSION = "service_version";
    private static final String COLUMN_RESOURCE_SIZE = "resource_size";
    private static final String COLUMN_TEXT_1 = "text_1";
    private static final String COLUMN_TEXT_2 = "text_2";
    private static final String COLUMN_TEXT_3 = "text_3";
    private static final String COLUMN_TEXT_4 = "text_4";
    private static final String COLUMN_TEXT_5 = "text_5";
    private static final String COLUMN_INT_1 = "int_1";
    private static final String COLUMN_INT_2 = "int_2";
    private static final String COLUMN_INT_3 = "int_3";
    private static final String COLUMN_INT_4 = "int_4";
    private static final String COLUMN_INT_5 = "int_5";

    private static boolean hasColumn(Context context, String columnName) {
        Cursor cursor = null;
        boolean hasColumn = false;
        try {
            cursor = context.getContentResolver().query(DictProvider.DOWNLOAD_BOOK_INFO_URI,
                    null,
                    null,
                    null,
                    COLUMN_BOOK_ID + " ASC " + "limit 1 offset 0");

            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(columnName);
                if (columnIndex != -1) {
                    hasColumn = true;
                }
            }
        } catch (Exception e) {
            StackTraceElement tag = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(tag.getFileName() + ":" + tag.getLineNumber(), e.toString(), "error_report_provider", "error_provider_key_download");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hasColumn;
    }


    /**
     * 按书籍ID、支持版本查询服务端版本更高的记录
     *
     * @param context 上下文
     * @param bookId  书籍ID
     */
    public static DownloadBookInfo queryDownloadInfo(Context context, int bookId, int supportVersion, int serviceVersion) {
        // Returns null when no row matches or the query fails. Only the first row is read, and no
        // sort order is given, so with several matches the provider decides which row comes back.
        Cursor cursor = null;
        DownloadBookInfo info = null;
        try {

            String[] params = {
                    COLUMN_BOOK_ID, COLUMN_SERVICE_VERSION, COLUMN_SUPPORT_VERSION, COLUMN_RESOURCE_SIZE
            };
            // The ints are joined straight into the where clause. Example: bookId 12,
            // supportVersion 3 and serviceVersion 5 give "book_id = 12 and support_version = 3 and
            // service_version > 5", which matches a row with service_version 6 but not one with 5.
            String selection = COLUMN_BOOK_ID + " = " + bookId + " and " + COLUMN_SUPPORT_VERSION + " = " + supportVersion + " and " + COLUMN_SERVICE_VERSION + " > " + serviceVersion;

            cursor = context.getContentResolver().query(DictProvider.DOWNLOAD_BOOK_INFO_URI,
                    params,
                    selection,
                    null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                int bookIdIndex, resourceSizeIndex;
                // A new cursor sits before its first row, so it has to be moved before reading.
                cursor.moveToFirst();
                info = new DownloadBookInfo();

                bookIdIndex = cursor.getColumnIndex(COLUMN_BOOK_ID);
                resourceSizeIndex = cursor.getColumnIndex(COLUMN_RESOURCE_SIZE);
                int supportVersionIndex = cursor.getColumnIndex(COLUMN_SUPPORT_VERSION);
                int serviceVersionIndex = cursor.getColumnIndex(COLUMN_SERVICE_VERSION);

                info.bookId = cursor.getInt(bookIdIndex);
                info.resourceSize = cursor.getLong(resourceSizeIndex);
                info.supportVersion = cursor.getInt(supportVersionIndex);
                info.serviceVersion = cursor.getInt(serviceVersionIndex);

                Log.i("HLyingyu100", "DatabaseInfoTable[" + (new Throwable().getStackTrace()[0]).getLineNumber() + "] queryDownloadInfoByBookId() " + " mBookId:" + info.bookId + " mResourceSize:" + info.resourceSize
                        + " mSupportVersion:" + info.supportVersion + " mServiceSupportVersion:" + info.serviceVersion
                );
            }
        } catch (Exception e) {
            StackTraceElement tag = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(tag.getFileName() + ":" + tag.getLineNumber(), e.toString(), "error_report_provider", "error_provider_key_download");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return info;
    }


    /**
     * 查询所有记录的书籍ID与资源大小
     *
     * @param context 上下文
     */
    public static ArrayList<DownloadBookInfo> queryAllDownloadInfos(Context context) {
        // The list is created first, so the method never returns null: no rows and a failure both
        // give an empty list.
        ArrayList<DownloadBookInfo> infos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only book id and size are requested, so supportVersion and serviceVersion stay 0 in
            // the returned objects.
            String[] params = {
                    COLUMN_BOOK_ID, COLUMN_RESOURCE_SIZE
            };
            cursor = context.getContentResolver().query(DictProvider.DOWNLOAD_BOOK_INFO_URI,
                    params,
                    null,
                    null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                int resourceSizeIndex, bookIdIndex;
                cursor.moveToFirst();
                bookIdIndex = cursor.getColumnIndex(COLUMN_BOOK_ID);
                resourceSizeIndex = cursor.getColumnIndex(COLUMN_RESOURCE_SIZE);
                // A do-while is fine here because the count check above guarantees a first row.
                do {
                    DownloadBookInfo info = new DownloadBookInfo();
                    info.resourceSize = cursor.getLong(resourceSizeIndex);
                    info.bookId = cursor.getInt(bookIdIndex);
                    infos.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement tag = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(tag.getFileName() + ":" + tag.getLineNumber(), e.toString(), "error_report_provider", "error_provider_key_download");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infos;
    }

    /**
     * 按书籍ID删除记录
     *
     * @param context 上下文
     * @param info    表对应Bean文件
     */
    public static boolean deleteDownloadInfo(Context context, DownloadBookInfo info) {
        // True only if at least one row was deleted. An id that is not in the table gives false,
        // and so does a null info, whose NullPointerException is caught; errors here use a
        // different analytics key from the query methods.
        boolean result = false;
        try {
            ContentResolver cr = context.getContentResolver();
            // 移除条件
            String tWhere = COLUMN_BOOK_ID + "=" + info.bookId;
            // 移除操作
            int deleNum = cr.delete(DictProvider.DOWNLOAD_BOOK_INFO_URI, tWhere, null);
            if (deleNum > 0) {
                result = true;
            }
        } catch (Exception e) {
            StackTraceElement tag = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(tag.getFileName() + ":" + tag.getLineNumber(), e.toString(), "error_report_provider", "error_provider_key");
        }
        return result;
    }

    /**
     * 清空表
     *
     * @param context 上下文
     */
    public static boolean clearDownloadInfos(Context context) {
        boolean result = false;
        try {
            ContentResolver cr = context.getContentResolver();
            // A null selection deletes every row. False comes back both on failure and when the
            // table was already empty, so false is not always an error.
            int deleNum = cr.delete(DictProvider.DOWNLOAD_BOOK_INFO_URI, null, null);
            if (deleNum > 0) {
                result = true;
            }
        } catch (Exception e) {
            StackTraceElement tag = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(tag.getFileName() + ":" + tag.getLineNumber(), e.toString(), "error_report_provider", "error_provider_key");
        }
        return result;
    }

    public static boolean insertDownloadInfos(Context context, ArrayList<DownloadBookInfo> infos) {
        boolean result = false;
        // Null and empty input return false before the table is touched, so the old rows survive.
        if (infos != null) {
            if (infos.size() == 0) {
                Logger.warnEmpty();
                return false;
            }
        } else {
            Logger.warnEmpty();
            return false;
        }
        try {
            int blukSize = infos.size();
            // All ContentValues are built before clearing, so an exception while converting an
            // entry leaves the old rows in place.
            ContentValues[] values = new ContentValues[blukSize];
            for (int i = 0; i < blukSize; i++) {
                values[i] = toContentValues(infos.get(i));
            }
            // 先清空旧记录再整体写入
            clearDownloadInfos(context);

            // The old rows are already gone by the time bulkInsert runs, so a failure here does
            // not bring them back. The result of the clear is ignored, so an already empty table
            // does not block the insert; success means at least one row was inserted.
            int insertNum = context.getContentResolver().bulkInsert(DictProvider.DOWNLOAD_BOOK_INFO_URI, values);
            if (insertNum > 0) {
                result = true;
            }
        } catch (Exception e) {
            StackTraceElement tag = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(tag.getFileName() + ":" + tag.getLineNumber(), e.toString(), "error_report_provider", "error_provider_key_download");
        }
        return result;
    }


    /**
     * _id is left out so the table assigns it, and the spare text and int columns stay null.
     */
    private static ContentValues toContentValues(DownloadBookInfo info) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SUPPORT_VERSION, info.supportVersion);
        values.put(COLUMN_SERVICE_VERSION, info.serviceVersion);
        values.put(COLUMN_RESOURCE_SIZE, info.resourceSize);
        values.put(COLUMN_BOOK_ID, info.bookId);
        return values;
    }


    /**
     * 表对应的Bean文件
     */
    public static class DownloadBookInfo {
        /**
         * These four fields are the only columns toContentValues writes.
         */
        public int bookId;
        public int supportVersion;
        public int serviceVersion;
        public long resourceSize;

        public DownloadBookInfo() {
        }

        /**
         * resourceSize is taken as an int and widened to the long field, so this constructor
         * cannot take sizes above Integer.MAX_VALUE.
         */
        public DownloadBookInfo(int book_id, int supportVersion, int serviceVersion, int resourceSize) {
            this.bookId = book_id;
            this.supportVersion = supportVersion;
            this.serviceVersion = serviceVersion;
            this.resourceSize = resourceSize;
        }

    }

}
