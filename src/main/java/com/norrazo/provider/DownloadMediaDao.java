/*
 * Reads and writes rows of the download_media table through the content resolver at
 * DictProvider.DOWNLOAD_MEDIA_URI, never opening SQLite directly. Rows are handled by
 * download_url: lookups, progress and flag updates, and deletes all select on it, and
 * DownloadMediaItem equality uses it too. Progress is judged by comparing local_downloaded_size
 * with resource_size. text_2 and text_3 hold either the string "true" or null as flags, and a
 * non-null text_3 counts a row as unfinished. Most methods catch exceptions, report them to
 * analytics and fall back to false, 0, null, an empty list or an empty item.
 */
package com.norrazo.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;

import java.util.LinkedList;
import java.util.List;

public class DownloadMediaDao {

    /**
     * DictDatabaseHelper's version 1 upgrade step also creates a table under this name, with the
     * same columns as CREATE_TABLE_SQL.
     */
    public static final String TABLE_NAME = "download_media";

    // Create Table Statements
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS \""
                    + TABLE_NAME
                    + "\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_name TEXT, download_url TEXT, resource_size INTEGER, local_downloaded_size INTEGER, icon blob, text_2 TEXT, text_3 TEXT, text_4 TEXT, text_5 TEXT, int_1 INTEGER, int_2 INTEGER, int_3 INTEGER, int_4 INTEGER, int_5 INTEGER)";

    /**
     * Column names used in the selections and ContentValues below; they must match the columns in
     * CREATE_TABLE_SQL.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_RESOURCE_NAME = "resource_name";
    private static final String COLUMN_DOWNLOAD_URL = "download_url";
    private static final String COLUMN_RESOURCE_SIZE = "resource_size";
    private static final String COLUMN_LOCAL_DOWNLOADED_SIZE = "local_downloaded_size";
    private static final String COLUMN_ICON = "icon";
    private static final String COLUMN_TEXT_2 = "text_2";
    private static final String COLUMN_TEXT_3 = "text_3";
    private static final String COLUMN_TEXT_4 = "text_4";
    private static final String COLUMN_TEXT_5 = "text_5";
    private static final String COLUMN_INT_1 = "int_1";
    private static final String COLUMN_INT_2 = "int_2";
    private static final String COLUMN_INT_3 = "int_3";
    private static final String COLUMN_INT_4 = "int_4";
    private static final String COLUMN_INT_5 = "int_5";

    /**
     * Each URL is deleted by its own provider call, and the results are dropped. An exception from
     * any delete stops the loop and reaches the caller, with the earlier deletions already done.
     */
    public static void deleteByUrls(Context context, String[] urls) {
        for (String url : urls) {
            deleteByUrl(context, url);
        }
    }

    /**
     * Returns true when at least one row matched the URL; unlike most methods here it does not
     * catch exceptions.
     */
    public static boolean deleteByUrl(Context context, String downloadUrl) {
        boolean success = false;
        int count =
                context.getContentResolver().delete(
                        DictProvider.DOWNLOAD_MEDIA_URI,
                        COLUMN_DOWNLOAD_URL + " = ?",
                        new String[]{downloadUrl});
        if (count > 0) {
            success = true;
        }
        return success;
    }

    /**
     * Sums resource_size over the rows that getUnfinishedItems would return, and returns 0 when
     * there are none or the query fails.
     */
    public static int getTotalResourceSize(Context context) {
        Cursor c = null;
        int totalSize = 0;
        try {
            String[] projection = new String[]{COLUMN_RESOURCE_SIZE};
            String sortOrder = null;
            // SQL reads this as (local_downloaded_size < resource_size) or text_3 not null.
            // Example: rows with size 100 and 40 downloaded with text_3 null, 200 of 200 with
            // text_3 null, and 50 of 50 with text_3 "true" give 100 + 50 = 150.
            String selection = COLUMN_LOCAL_DOWNLOADED_SIZE + " < " + COLUMN_RESOURCE_SIZE + " or " + COLUMN_TEXT_3 + " is not null ";
            c = context.getContentResolver().query(DictProvider.DOWNLOAD_MEDIA_URI, projection, selection, null, sortOrder);
            // A null cursor or an empty result leaves the total at 0; the do-while below relies on
            // moveToFirst having placed the cursor on a row.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                int resourceSizeIndex = c.getColumnIndex(COLUMN_RESOURCE_SIZE);
                do {
                    // The sizes are added in an int, so a total past Integer.MAX_VALUE wraps
                    // around.
                    totalSize += c.getInt(resourceSizeIndex);
                } while (c.moveToNext());
            }
        } catch (Exception e1) {
            StackTraceElement[] traceElements = new Throwable().getStackTrace();
            String location = traceElements[0].getFileName() + ":" + traceElements[0].getLineNumber();
            AnalyticsHelper.trackErrorReport(location, e1.toString(), "error_report_provider", "error_provider_key_download");

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return totalSize;
    }

    /**
     * Returns the icon blob stored for the URL, or null when no row matches or the query fails.
     */
    public static byte[] getIcon(Context context, String downloadUrl) {
        Cursor c = null;
        byte[] icon = null;
        try {
            String[] projection = new String[]{COLUMN_ICON};
            String sortOrder = null;
            String selection = COLUMN_DOWNLOAD_URL + " = ?";
            String[] args = new String[]{downloadUrl};
            c = context.getContentResolver().query(DictProvider.DOWNLOAD_MEDIA_URI, projection, selection, args, sortOrder);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                int iconIndex = c.getColumnIndex(COLUMN_ICON);
                // When several rows share the URL, each pass overwrites icon, so the last row's
                // blob is returned.
                do {
                    icon = c.getBlob(iconIndex);
                } while (c.moveToNext());
            }
        } catch (Exception e1) {
            StackTraceElement[] traceElements = new Throwable().getStackTrace();
            String location = traceElements[0].getFileName() + ":" + traceElements[0].getLineNumber();
            AnalyticsHelper.trackErrorReport(location, e1.toString(), "error_report_provider", "error_provider_key_download");
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return icon;
    }

    /**
     * Covers rows still downloading or flagged by text_3; the selection matches getIncompleteItems
     * apart from a trailing space.
     */
    public static List<DownloadMediaItem> getUnfinishedItems(Context context) {
        String selection = COLUMN_LOCAL_DOWNLOADED_SIZE + " < " + COLUMN_RESOURCE_SIZE + " or " + COLUMN_TEXT_3 + " is not null ";
        return queryItems(context, selection, null);
    }

    /**
     * Shared reader for the list methods: it runs the selection with no arguments and no sort
     * order and maps each row to a DownloadMediaItem. icon is not in the projection, so the items
     * carry a null icon, and getIcon reads that column instead. If reading fails partway, the
     * items built so far are returned.
     */
    private static List<DownloadMediaItem> queryItems(Context context, String selection, String sortOrder) {
        Cursor c = null;
        List<DownloadMediaItem> items = new LinkedList<DownloadMediaItem>();
        try {
            String[] projection =
                    new String[]{
                            COLUMN_RESOURCE_NAME,
                            COLUMN_DOWNLOAD_URL,
                            COLUMN_RESOURCE_SIZE,
                            COLUMN_LOCAL_DOWNLOADED_SIZE,
                            COLUMN_TEXT_2,
                            COLUMN_TEXT_3,
                            COLUMN_TEXT_4
                    };
            c = context.getContentResolver().query(DictProvider.DOWNLOAD_MEDIA_URI, projection, selection, null, sortOrder);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // Indexes are looked up once before the loop, since the projection is the same for
                // every row.
                int resourceNameIndex = c.getColumnIndex(COLUMN_RESOURCE_NAME);
                int downloadUrlIndex = c.getColumnIndex(COLUMN_DOWNLOAD_URL);
                int resourceSizeIndex = c.getColumnIndex(COLUMN_RESOURCE_SIZE);
                int localDownloadedSizeIndex = c.getColumnIndex(COLUMN_LOCAL_DOWNLOADED_SIZE);
                int text2Index = c.getColumnIndex(COLUMN_TEXT_2);
                int text3Index = c.getColumnIndex(COLUMN_TEXT_3);
                int text4Index = c.getColumnIndex(COLUMN_TEXT_4);
                do {
                    DownloadMediaItem item = new DownloadMediaItem();
                    item.resourceName = c.getString(resourceNameIndex);
                    item.downloadUrl = c.getString(downloadUrlIndex);
                    item.resourceSize = c.getInt(resourceSizeIndex);
                    item.localDownloadedSize = c.getInt(localDownloadedSizeIndex);
                    item.text4 = c.getString(text4Index);
                    // Only whether text_2 and text_3 are null is kept, so any non-null string, not
                    // just "true", sets the flag.
                    if (c.getString(text2Index) != null) {
                        item.hasText2 = true;
                    }
                    if (c.getString(text3Index) != null) {
                        item.hasText3 = true;
                    }

                    items.add(item);
                } while (c.moveToNext());
            }
        } catch (Exception e1) {
            StackTraceElement[] traceElements = new Throwable().getStackTrace();
            String location = traceElements[0].getFileName() + ":" + traceElements[0].getLineNumber();
            AnalyticsHelper.trackErrorReport(location, e1.toString(), "error_report_provider", "error_provider_key_download");
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return items;
    }

    /**
     * Selects rows whose downloaded size equals a non-zero resource size: 200 of 200 is included,
     * while 0 of 0 is left out by the != 0 test. text_3 is not checked, so a full row with text_3
     * set shows up both here and in the unfinished lists.
     */
    public static List<DownloadMediaItem> getFinishedItems(Context context) {
        String selection = COLUMN_LOCAL_DOWNLOADED_SIZE + " = " + COLUMN_RESOURCE_SIZE + " and " + COLUMN_RESOURCE_SIZE + " != " + 0;
        return queryItems(context, selection, null);
    }

    public static List<DownloadMediaItem> getIncompleteItems(Context context) {
        String selection = COLUMN_LOCAL_DOWNLOADED_SIZE + " < " + COLUMN_RESOURCE_SIZE + " or " + COLUMN_TEXT_3 + " is not null";
        return queryItems(context, selection, null);
    }

    /**
     * With no selection every row comes back, finished or not.
     */
    public static List<DownloadMediaItem> getAllItems(Context context) {
        return queryItems(context, null, null);
    }

    /**
     * Never returns null: with no match or a failed query the result is a new item with null
     * strings and zero sizes. Its flags and icon are never filled in here, whatever the row holds.
     */
    public static DownloadMediaItem getItemByUrl(Context context, String downloadUrl) {
        Cursor c = null;
        DownloadMediaItem item = new DownloadMediaItem();
        try {
            String[] projection =
                    new String[]{
                            COLUMN_RESOURCE_NAME,
                            COLUMN_DOWNLOAD_URL,
                            COLUMN_RESOURCE_SIZE,
                            COLUMN_LOCAL_DOWNLOADED_SIZE,
                            COLUMN_TEXT_4
                    };
            String selection = COLUMN_DOWNLOAD_URL + " = ?";
            String[] args = new String[]{downloadUrl};
            String sortOrder = null;
            c = context.getContentResolver().query(DictProvider.DOWNLOAD_MEDIA_URI, projection, selection, args, sortOrder);

            // Only the first matching row is read.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                int resourceNameIndex = c.getColumnIndex(COLUMN_RESOURCE_NAME);
                int downloadUrlIndex = c.getColumnIndex(COLUMN_DOWNLOAD_URL);
                int resourceSizeIndex = c.getColumnIndex(COLUMN_RESOURCE_SIZE);
                int localDownloadedSizeIndex = c.getColumnIndex(COLUMN_LOCAL_DOWNLOADED_SIZE);
                int text4Index = c.getColumnIndex(COLUMN_TEXT_4);
                item.resourceName = c.getString(resourceNameIndex);
                item.downloadUrl = c.getString(downloadUrlIndex);
                item.resourceSize = c.getInt(resourceSizeIndex);
                item.localDownloadedSize = c.getInt(localDownloadedSizeIndex);
                item.text4 = c.getString(text4Index);
            }
        } catch (Exception e1) {
            StackTraceElement[] traceElements = new Throwable().getStackTrace();
            String location = traceElements[0].getFileName() + ":" + traceElements[0].getLineNumber();
            AnalyticsHelper.trackErrorReport(location, e1.toString(), "error_report_provider", "error_provider_key_download");
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return item;
    }

    /**
     * Writes both flags on every row with this URL; false stores SQL NULL rather than "false",
     * because readers test only for null. Returns true when at least one row was updated.
     */
    public static boolean updateFlags(Context context, String downloadUrl, boolean text2, boolean text3) {
        boolean success = false;
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(COLUMN_TEXT_2, text2 ? "true" : null);
            values.put(COLUMN_TEXT_3, text3 ? "true" : null);
            String where = COLUMN_DOWNLOAD_URL + "= ?";
            String[] whereArgs = new String[]{downloadUrl};

            int count = resolver.update(DictProvider.DOWNLOAD_MEDIA_URI, values, where, whereArgs);
            if (count > 0) {
                success = true;
            }
        } catch (Exception e) {
            StackTraceElement[] traceElements = new Throwable().getStackTrace();
            String location = traceElements[0].getFileName() + ":" + traceElements[0].getLineNumber();
            AnalyticsHelper.trackErrorReport(location, e.toString(), "error_report_provider", "error_provider_key_download");
        }

        return success;
    }

    /**
     * Returns true when the provider gives back a URI. text_2 is never written, so the item's
     * hasText2 is ignored, and text_3 is set only when hasText3 is true. The table defines no
     * unique key on download_url and no check is made here, so inserting the same URL twice can
     * give two rows.
     */
    public static boolean insertItem(Context context, DownloadMediaItem item) {
        boolean success = false;
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(COLUMN_RESOURCE_NAME, item.resourceName);
            values.put(COLUMN_DOWNLOAD_URL, item.downloadUrl);
            values.put(COLUMN_RESOURCE_SIZE, item.resourceSize);
            values.put(COLUMN_LOCAL_DOWNLOADED_SIZE, item.localDownloadedSize);
            values.put(COLUMN_ICON, item.icon);
            values.put(COLUMN_TEXT_4, item.text4);

            if (item.hasText3) {
                values.put(COLUMN_TEXT_3, "true");
            }

            Uri uri = resolver.insert(DictProvider.DOWNLOAD_MEDIA_URI, values);
            if (uri != null) {
                success = true;
            }
        } catch (Exception e) {
            StackTraceElement[] traceElements = new Throwable().getStackTrace();
            String location = traceElements[0].getFileName() + ":" + traceElements[0].getLineNumber();
            AnalyticsHelper.trackErrorReport(location, e.toString(), "error_report_provider", "error_provider_key_download");
        }

        return success;
    }

    /**
     * Sets local_downloaded_size and both flags in one update on every row with this URL. Passing
     * false clears a flag to NULL, so callers must pass the current value of any flag they mean to
     * keep.
     */
    public static boolean updateProgress(Context context, String downloadUrl, int downloadedSize, boolean text2, boolean text3) {
        boolean success = false;
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(COLUMN_LOCAL_DOWNLOADED_SIZE, downloadedSize);
            values.put(COLUMN_TEXT_2, text2 ? "true" : null);
            values.put(COLUMN_TEXT_3, text3 ? "true" : null);

            String where = COLUMN_DOWNLOAD_URL + "= ?";
            String[] whereArgs = new String[]{downloadUrl};

            int count = resolver.update(DictProvider.DOWNLOAD_MEDIA_URI, values, where, whereArgs);
            if (count > 0) {
                success = true;
            }
        } catch (Exception e) {
            StackTraceElement[] traceElements = new Throwable().getStackTrace();
            String location = traceElements[0].getFileName() + ":" + traceElements[0].getLineNumber();
            AnalyticsHelper.trackErrorReport(location, e.toString(), "error_report_provider", "error_provider_key_download");
        }
        return success;
    }

    /**
     * Runs the same delete as deleteByUrl but catches and reports exceptions, returning false
     * instead of throwing.
     */
    public static boolean deleteItemByUrl(Context context, String downloadUrl) {
        boolean success = false;
        try {
            ContentResolver resolver = context.getContentResolver();
            String where = COLUMN_DOWNLOAD_URL + "= ?";
            String[] selectionArgs = new String[]{downloadUrl};

            int count = resolver.delete(DictProvider.DOWNLOAD_MEDIA_URI, where, selectionArgs);
            if (count > 0) {
                success = true;
            }
        } catch (Exception e) {
            StackTraceElement[] traceElements = new Throwable().getStackTrace();
            String location = traceElements[0].getFileName() + ":" + traceElements[0].getLineNumber();
            AnalyticsHelper.trackErrorReport(location, e.toString(), "error_report_provider", "error_provider_key_download");
        }
        return success;
    }

    /**
     * Holder for one row; which fields are filled depends on the method that built it, as noted on
     * each reader.
     */
    public static class DownloadMediaItem {
        public String resourceName;
        public String downloadUrl;
        public int resourceSize;
        public int localDownloadedSize;
        public byte[] icon;
        /**
         * Set when the column was non-null at read time; insertItem writes text_3 from hasText3
         * but never writes text_2.
         */
        public boolean hasText2;
        public boolean hasText3;
        public String text4;

        /**
         * Two items are equal when their download URLs match, whatever their other fields hold. If
         * this item's URL is null, it is first set to the empty string, so the item then matches
         * only an item whose URL is the empty string.
         */
        @Override
        public boolean equals(Object o) {
            boolean equal = false;
            if (o != null && o instanceof DownloadMediaItem) {
                DownloadMediaItem item = (DownloadMediaItem) o;
                downloadUrl = downloadUrl == null ? "" : downloadUrl;
                equal = downloadUrl.equals(item.downloadUrl);
            }

            return equal;
        }

        @Override
        public int hashCode() {
            return downloadUrl == null ? 0 : downloadUrl.hashCode();
        }
    }
}
