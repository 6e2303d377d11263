/*
 * Loads rows from the picture_page table with only the columns whose flag bits are set, always
 * including _id, and turns each row into a PageItem. queryPages returns every page in sequence
 * order, and queryPage returns one page by id. Both build the column list with buildColumns and
 * hand each cursor row to readPage, which decodes the img blob into a Bitmap. If decoding the
 * pages runs out of memory, queryPages frees the bitmaps made so far and calls itself again
 * without FLAG_IMAGE, so the caller gets ids with null images.
 */
package com.melravan.norrazo.picturebook.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.Logger;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PageTable {

    private static final String TABLE_NAME = "picture_page";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_BOOK_ID = "book_id";
    private static final String COLUMN_SEQUENCE = "sequence";
    private static final String COLUMN_IMG = "img";

    public static class PageRecord {

        public int id;
        public int bookId;
        public int sequence;
        public int width;
        public int height;
    }

    public static class PageItem {

        public int id;
        public int bookId;
        public Bitmap image;
    }

    /**
     * Bits a caller ORs together to pick columns; for example, FLAG_BOOK_ID | FLAG_IMAGE is 6.
     */
    public static final long FLAG_ID = 0x00000001;
    public static final long FLAG_BOOK_ID = 0x00000002;
    public static final long FLAG_IMAGE = 0x00000004;

    /**
     * Returns every page ordered by sequence ascending, or an empty list when the table is empty
     * or a query error is caught. FLAG_ID is forced on, so flags of 4 become 5 and select _id and
     * img.
     */
    static List<PageItem> queryPages(SQLiteDatabase database, long flags) {
        flags |= FLAG_ID;
        List<String> columns = buildColumns(flags);
        List<PageItem> list = new ArrayList<>(0);
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, columns.toArray(new String[0]), null, null, null, null, COLUMN_SEQUENCE + " ASC");

            if (cursor != null && cursor.getCount() > 0) {
                // Replaced before any row is read, so on an OutOfMemoryError this list already
                // holds the pages decoded so far and their bitmaps can be freed.
                list = new ArrayList<>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    list.add(readPage(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            StackTraceElement fileMarker = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(fileMarker.getFileName() + ":" + fileMarker.getLineNumber(), ex.toString() + " database:" + database.getPath(), "error_report_db", "error_db_key_book");
        } catch (OutOfMemoryError ex) {
            StackTraceElement fileMarker = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(fileMarker.getFileName() + ":" + fileMarker.getLineNumber(), ex.toString() + " database:" + database.getPath(), "error_report_db", "error_db_key_book");

            // Frees each bitmap decoded so far before the retry, so the retry does not start with
            // that memory still held.
            for (PageItem data : list) {
                if (data.image != null) {
                    data.image.recycle();
                    data.image = null;
                }
            }
            list.clear();
            System.gc();

            // Retry without the page images
            list = queryPages(database, flags & ~FLAG_IMAGE);
        } finally {
            // The first cursor stays open during the retry above and is closed here only after the
            // retry returns.
            if (cursor != null) cursor.close();
        }

        // An empty result is reported to analytics but still returned to the caller.
        if (list.size() == 0) {

            StackTraceElement fileMarker = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(fileMarker.getFileName() + ":" + fileMarker.getLineNumber(), "list size is  zero 。", "error_report_db", "error_db_key_zero");
        }

        return list;
    }

    /**
     * Looks up one page by its integer id. Returns null when no row matches, or when a query or
     * memory error is caught and logged.
     */
    static PageItem queryPage(SQLiteDatabase database, int pageID, long flags) {
        flags |= FLAG_ID;
        List<String> columns = buildColumns(flags);
        String where = COLUMN_ID + "=" + pageID;
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, columns.toArray(new String[0]), where, null, null, null, null);
            PageItem page = null;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                page = readPage(columns, cursor);
            }
            return page;
        } catch (Exception ex) {
            StackTraceElement fileMarker = new Throwable().getStackTrace()[0];
            String errorLog = fileMarker.getFileName() + ":" + fileMarker.getLineNumber();
            String message = ex.toString() + " database:" + database.getPath();
            AnalyticsHelper.trackErrorReport(errorLog, message, "error_report_db", "error_db_key_book");
            Logger.error(message);

        } catch (OutOfMemoryError ex) {
            StackTraceElement fileMarker = new Throwable().getStackTrace()[0];
            String errorLog = fileMarker.getFileName() + ":" + fileMarker.getLineNumber();
            String message = ex.toString() + " database:" + database.getPath();
            AnalyticsHelper.trackErrorReport(errorLog, message, "error_report_db", "error_db_key_book");
            PageItem data = null;
            if (data != null && data.image != null) {
                data.image.recycle();
                data.image = null;
            }

            Logger.error(message);

        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    /**
     * Fills only the fields whose columns were selected; the others keep 0 or null. Columns are
     * found by name, so their order in the list does not matter. A null img blob, or bytes
     * BitmapFactory cannot decode, leave image null.
     */
    private static PageItem readPage(List<String> columns, Cursor cursor) {
        PageItem item = new PageItem();

        if (columns.contains(COLUMN_ID)) {
            item.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        }

        if (columns.contains(COLUMN_BOOK_ID)) {
            item.bookId = cursor.getInt(cursor.getColumnIndex(COLUMN_BOOK_ID));
        }

        if (columns.contains(COLUMN_IMG)) {
            byte[] bytes = cursor.getBlob(cursor.getColumnIndex(COLUMN_IMG));
            if (bytes != null) {
                ByteArrayInputStream input = new ByteArrayInputStream(bytes);
                item.image = BitmapFactory.decodeStream(input);
            }
        }

        return item;
    }

    /**
     * Maps each set flag bit to its column name, in the order _id, book_id, img.
     */
    private static List<String> buildColumns(long flags) {
        List<String> columns = new LinkedList<>();
        if ((FLAG_ID & flags) != 0) {
            columns.add(COLUMN_ID);
        }
        if ((FLAG_BOOK_ID & flags) != 0) {
            columns.add(COLUMN_BOOK_ID);
        }
        if ((FLAG_IMAGE & flags) != 0) {
            columns.add(COLUMN_IMG);
        }
        return columns;
    }
}
