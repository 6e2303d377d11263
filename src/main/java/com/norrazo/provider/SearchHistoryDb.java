/*
 * Stores and reads search history rows through DictProvider.SEARCH_HISTORY_URI using static
 * helpers. saveHistory first prunes the table, removing rows past the size limit and earlier
 * copies of the same query and type, then inserts a timestamped row. loadHistory returns rows
 * newest first by that timestamp. The reading, counting, saving and pruning helpers catch any
 * exception, report the catching method's file and line with the message to analytics, and fall
 * back to an empty list, zero or false; removeHistory and clearHistory have no such handling.
 */
package com.norrazo.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;

import java.util.ArrayList;

/**
 * 查询历史数据库表
 */
public class SearchHistoryDb {
    public static final String DICT_TABLE_NAME = "search_history";

    public static final String COLUMN_STRING = "string";
    public static final String COLUMN_DETAIL = "detail";
    public static final String COLUMN_TYPE = "type";
    private static final String COLUMN_ID = "_id";
    public static final String COLUMN_TIME = "time";

    /**
     * Yields CREATE TABLE IF NOT EXISTS "search_history"( _id INTEGER PRIMARY KEY AUTOINCREMENT,
     * string TEXT, detail TEXT, type INTEGER, time INTEGER); time holds the save time in
     * milliseconds and is used for ordering.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS \""
            + DICT_TABLE_NAME
            + "\"( "
            + COLUMN_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_STRING
            + " TEXT, "
            + COLUMN_DETAIL
            + " TEXT, "
            + COLUMN_TYPE
            + " INTEGER, "
            + COLUMN_TIME + " INTEGER)";

    /**
     * After a successful prune at most 14 rows remain, so the insert leaves at most 15. For
     * example, 20 rows lose positions 15 to 20, then the new row makes 15.
     */
    private static final int MAX_HISTORY_COUNT = 15;

    public static final int TYPE_DICT = 1;
    public static final int TYPE_TRANSLATE = 2;

    /**
     * A plain holder; type is whatever int the caller saved and is not checked against TYPE_DICT
     * or TYPE_TRANSLATE.
     */
    public static class HistoryItem {
        public String query;
        public String detail;
        public int type;
    }

    // 读取查询历史记录
    public static ArrayList<HistoryItem> loadHistory(Context context) {
        Cursor cursor = null;
        // The list is never null; it is replaced only when rows exist.
        ArrayList<HistoryItem> histories = new ArrayList<HistoryItem>(0);

        String[] columns = new String[]{COLUMN_STRING, COLUMN_TYPE, COLUMN_DETAIL};
        try {
            cursor = context.getContentResolver().query(DictProvider.SEARCH_HISTORY_URI,
                    columns, null, null, COLUMN_TIME + " DESC");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                histories = new ArrayList<HistoryItem>(cursor.getCount());
                // Column indexes are resolved once before the loop and reused for every row.
                int historyIndex = cursor.getColumnIndex(COLUMN_STRING);
                int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
                int detailIndex = cursor.getColumnIndex(COLUMN_DETAIL);
                do {
                    HistoryItem item = new HistoryItem();
                    item.query = cursor.getString(historyIndex);
                    item.type = cursor.getInt(typeIndex);
                    item.detail = cursor.getString(detailIndex);
                    histories.add(item);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // Element 0 of a new Throwable's trace is this method's own frame, so the report names
            // this file and the line of that statement.
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(e1.getFileName()
                            + ":" + e1.getLineNumber(),
                    e.toString(),
                    "error_report_provider",
                    "error_provider_key");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return histories;
    }

    // 读取查询历史记录总数
    public static int countHistory(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DictProvider.SEARCH_HISTORY_URI,
                    null, null, null, null);
            if (cursor != null) {
                // Counts every row by querying with no projection; the finally block still closes
                // the cursor after this return.
                return cursor.getCount();
            }
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(e1.getFileName()
                            + ":" + e1.getLineNumber(),
                    e.toString(),
                    "error_report_provider",
                    "error_provider_key");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    // 保存查询历史记录
    public static boolean saveHistory(Context context, String query,
                                      String detail, int type) {
        // A null or empty query is not saved and returns false.
        if (!TextUtils.isEmpty(query)) {
            try {
                ContentResolver resolver = context.getContentResolver();
                // Pruning runs before the insert, so the new row is never counted or deleted by it
                // and lands as the newest entry.
                pruneHistory(resolver, query, type);

                ContentValues values = new ContentValues();
                values.put(COLUMN_STRING, query);
                values.put(COLUMN_TYPE, type);
                values.put(COLUMN_DETAIL, detail);
                values.put(COLUMN_TIME, System.currentTimeMillis());
                Uri uri = resolver.insert(DictProvider.SEARCH_HISTORY_URI, values);
                // Returns true when the provider gave back a row uri, false when it returned null.
                return uri != null;
            } catch (Exception e) {
                StackTraceElement e1 = new Throwable().getStackTrace()[0];
                AnalyticsHelper.trackErrorReport(e1.getFileName()
                                + ":" + e1.getLineNumber(),
                        e.toString(),
                        "error_report_provider",
                        "error_provider_key");
            }
        }
        return false;
    }

    // 删除查询历史记录
    public static void removeHistory(Context context, String query) {
        ContentResolver resolver = context.getContentResolver();
        // Single quotes are doubled for the SQL literal, e.g. it's becomes 'it''s'. Every row with
        // that text is deleted whatever its type, and query must be non-null.
        if (query.contains("'")) {
            query = query.replace("'", "''");
        }
        String selection = COLUMN_STRING + "=" + "'" + query + "'";
        resolver.delete(DictProvider.SEARCH_HISTORY_URI, selection, null);
    }

    // 删除所有的查询历史记录
    public static void clearHistory(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // With no selection, the delete covers every row of the history uri.
        resolver.delete(DictProvider.SEARCH_HISTORY_URI, null, null);
    }

    // 删除超出上限的记录以及与本次查询重复的记录
    private static void pruneHistory(ContentResolver resolver, String query,
                                     int type) {
        Cursor cursor = null;
        String[] columns = new String[]{COLUMN_STRING, COLUMN_TYPE};
        try {
            cursor = resolver.query(DictProvider.SEARCH_HISTORY_URI, columns, null, null,
                    COLUMN_TIME + " DESC");
            if (cursor == null) {
                return;
            }
            if (cursor.getCount() == 0) {
                return;
            }
            String queryItem;
            ArrayList<String> needPrune = new ArrayList<String>();
            ArrayList<String> queryExists = new ArrayList<String>();
            cursor.moveToFirst();
            int historyIndex = cursor.getColumnIndex(COLUMN_STRING);
            int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
            // count is the 1-based position in newest-first order.
            int count = 0;
            do {
                count++;
                queryItem = cursor.getString(historyIndex);
                // Rows from position 15 on are marked for deletion; only the first 14 are checked
                // for a match on both text and type.
                if (count >= MAX_HISTORY_COUNT) {
                    needPrune.add(queryItem);
                } else {
                    int typeItem = cursor.getInt(typeIndex);
                    if (queryItem.equals(query) && typeItem == type) {
                        queryExists.add(queryItem);
                    }
                }
            } while (cursor.moveToNext());

            for (String history : needPrune) {
                if (history.contains("'")) {
                    history = history.replace("'", "''");
                }
                // Deletes by text alone, so a newer row with the same text and any type is removed
                // too.
                String selection = COLUMN_STRING + "=" + "'" + history + "'";
                resolver.delete(DictProvider.SEARCH_HISTORY_URI, selection, null);
            }
            for (String history : queryExists) {
                if (history.contains("'")) {
                    history = history.replace("'", "''");
                }
                // Duplicates are deleted by text and type together, so the same text under another
                // type stays; repeated matches just repeat the delete.
                String selection = COLUMN_STRING + "=" + "'" + history + "'"
                        + " AND " + COLUMN_TYPE + " = " + type;
                resolver.delete(DictProvider.SEARCH_HISTORY_URI, selection, null);
            }

        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(e1.getFileName()
                            + ":" + e1.getLineNumber(),
                    e.toString(),
                    "error_report_provider",
                    "error_provider_key");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
