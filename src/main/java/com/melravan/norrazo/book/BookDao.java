/*
 * Reads rows of the SQLite book table into Book objects, loading only the columns a caller selects
 * with a bit mask. Each query method turns its flag into a column list with columnsFor, always
 * adding the id column, runs one query, and converts each cursor row with toBook using that same
 * column list. Errors are caught inside each query and reported through AnalyticsHelper with a
 * file and line, so callers get an empty list or null instead of an exception. The methods keep no
 * state; the caller supplies the open database.
 */
package com.melravan.norrazo.book;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BookDao {

    /**
     * Holder for one row; a field whose column was not requested keeps its Java default of 0 or
     * null, while a requested text field is never null after toBook.
     */
    public static class Book {
        public int id;
        public String name;
        public int pressId;
        public String stage;
        public int sequence;
        public int grade;
        public int volume;
        public String barcode;// 条形码
        public String resource; // 资源
        public String cover;// 封面资源
    }

    /**
     * Each flag is a distinct bit so callers can OR them together, e.g. FLAG_NAME | FLAG_COVER is
     * 2 | 512 = 514, which selects the name and cover columns.
     */
    public static final long FLAG_ID = 1 << 0;
    public static final long FLAG_NAME = 1 << 1;
    public static final long FLAG_PRESS_ID = 1 << 2;
    public static final long FLAG_STAGE = 1 << 3;
    public static final long FLAG_SEQUENCE = 1 << 4;
    public static final long FLAG_BARCODE = 1 << 5;
    public static final long FLAG_GRADE = 1 << 6;
    public static final long FLAG_VOLUME = 1 << 7;
    public static final long FLAG_RESOURCE = 1 << 8;
    public static final long FLAG_COVER = 1 << 9;
    /**
     * -1 has every bit set, so ANDing it with any flag is nonzero and columnsFor selects all ten
     * columns.
     */
    public static final long FLAG_ALL = -1;

    /**
     * These names must match the book table schema; they serve both as the query projection and as
     * the getColumnIndex lookups in toBook.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_PRESS_ID = "press_id";
    private static final String COLUMN_STAGE = "stage";
    private static final String COLUMN_SEQUENCE = "sequence";
    private static final String COLUMN_GRADE = "grade";
    private static final String COLUMN_VOLUME = "volume";
    private static final String COLUMN_BARCODE = "barcode";
    private static final String COLUMN_RESOURCE = "resource";
    private static final String COLUMN_COVER = "cover";

    private static final String TABLE_BOOK = "book";

    public static final int INT_ONE = 1;
    public static final int INT_TWO = 2;

    /**
     * Builds the projection by testing each flag bit in turn; bits with no matching flag are
     * ignored and a flag of 0 yields an empty list. List order only sets the projection order,
     * since toBook finds columns by name.
     */
    private static List<String> columnsFor(long flag) {
        List<String> columns = new LinkedList<>();
        if ((FLAG_ID & flag) != 0)
            columns.add(COLUMN_ID);

        if ((FLAG_NAME & flag) != 0)
            columns.add(COLUMN_NAME);

        if ((FLAG_PRESS_ID & flag) != 0)
            columns.add(COLUMN_PRESS_ID);

        if ((FLAG_STAGE & flag) != 0)
            columns.add(COLUMN_STAGE);

        if ((FLAG_SEQUENCE & flag) != 0)
            columns.add(COLUMN_SEQUENCE);

        if ((FLAG_GRADE & flag) != 0)
            columns.add(COLUMN_GRADE);

        if ((FLAG_VOLUME & flag) != 0)
            columns.add(COLUMN_VOLUME);

        if ((FLAG_RESOURCE & flag) != 0)
            columns.add(COLUMN_RESOURCE);

        if ((FLAG_COVER & flag) != 0)
            columns.add(COLUMN_COVER);

        if ((FLAG_BARCODE & flag) != 0)
            columns.add(COLUMN_BARCODE);
        return columns;
    }

    /**
     * Fills only the fields whose column is in the list, so it must get the same list the query
     * used, or getColumnIndex returns -1 for a column absent from the cursor. Text columns holding
     * SQL NULL become empty strings, so callers need no null checks on requested strings.
     */
    private static Book toBook(List<String> columns, Cursor cursor) {
        Book book = new Book();
        if (columns.contains(COLUMN_ID))
            book.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        if (columns.contains(COLUMN_NAME)) {
            book.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            if (book.name == null)
                book.name = "";
        }
        if (columns.contains(COLUMN_PRESS_ID))
            book.pressId = cursor.getInt(cursor.getColumnIndex(COLUMN_PRESS_ID));
        if (columns.contains(COLUMN_STAGE)) {
            book.stage = cursor.getString(cursor.getColumnIndex(COLUMN_STAGE));
            if (book.stage == null)
                book.stage = "";
        }
        if (columns.contains(COLUMN_SEQUENCE))
            book.sequence = cursor.getInt(cursor.getColumnIndex(COLUMN_SEQUENCE));
        if (columns.contains(COLUMN_GRADE))
            book.grade = cursor.getInt(cursor.getColumnIndex(COLUMN_GRADE));
        if (columns.contains(COLUMN_VOLUME))
            book.volume = cursor.getInt(cursor.getColumnIndex(COLUMN_VOLUME));
        if (columns.contains(COLUMN_BARCODE)) {
            book.barcode = cursor.getString(cursor.getColumnIndex(COLUMN_BARCODE));
            if (book.barcode == null)
                book.barcode = "";
        }
        if (columns.contains(COLUMN_RESOURCE)) {
            book.resource = cursor.getString(cursor.getColumnIndex(COLUMN_RESOURCE));
            if (book.resource == null)
                book.resource = "";
        }
        // For example a stored cover of "[i]/c/1.png" becomes the image prefix followed by
        // "/c/1.png"; replace swaps every occurrence of each token, not just the first.
        if (columns.contains(COLUMN_COVER)) {
            book.cover = cursor.getString(cursor.getColumnIndex(COLUMN_COVER));
            if (book.cover == null)
                book.cover = "";
            else {
                // expand the host placeholders stored in the cover path
                book.cover = book.cover.replace("[i]", "http://images.example");
                book.cover = book.cover.replace("[a]", "http://audio.example");
            }
        }
        return book;
    }

    static ArrayList<Book> queryAll(final SQLiteDatabase database, long flag) {
        // FLAG_ID is always ORed in, so every returned Book carries its id even when the caller
        // passes a flag of 0.
        List<String> columns = columnsFor(FLAG_ID | flag);
        ArrayList<Book> books = new ArrayList<>(0);
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_BOOK, columns.toArray(new String[0]), null, null, null, null, null);
            // The result starts as an empty zero-capacity list and is replaced only when rows
            // exist, so no rows and a failed query both return an empty, non-null list; the new
            // list is sized once from getCount.
            if (null != cursor && cursor.getCount() > 0) {
                books = new ArrayList<>(cursor.getCount());
                // The cursor starts before the first row, so moveToFirst must come before the
                // do-while, which reads the current row and then advances until moveToNext returns
                // false.
                cursor.moveToFirst();
                do {
                    books.add(toBook(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // The first frame of a fresh Throwable is this method at this line, so the report
            // names the catch block's file and line rather than where the exception arose;
            // ex.toString() carries the exception class and message.
            StackTraceElement location = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(location.getFileName() + ":" + location.getLineNumber(), ex.toString(), "error_report_db", "error_db_key_book");
        } finally {
            // Closing in finally releases the cursor whether the query succeeded or threw.
            if (cursor != null)
                cursor.close();
        }
        return books;
    }

    /**
     * Returns the first matching row, or null when nothing matches or the query fails, so callers
     * must handle null. The integer goes straight into the clause, e.g. id 42 gives "_id=42".
     */
    static Book findById(final SQLiteDatabase database, int id, long flag) {
        List<String> columns = columnsFor(FLAG_ID | flag);
        String where = COLUMN_ID + "=" + id;
        Book book = null;
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_BOOK, columns.toArray(new String[0]), where, null, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                book = toBook(columns, cursor);
            }
        } catch (Exception ex) {
            StackTraceElement location = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(location.getFileName() + ":" + location.getLineNumber(), ex.toString(), "error_report_db", "error_db_key_book");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return book;
    }

    /**
     * Matches on barcode through a bound argument, so the value is compared as text and needs no
     * quoting; if several rows share the barcode, only the first row the cursor returns is used.
     */
    static Book findByBarcode(final SQLiteDatabase database, String barcode, long flag) {
        List<String> columns = columnsFor(FLAG_ID | flag);
        String where = COLUMN_BARCODE + "=?";
        Book book = null;
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_BOOK, columns.toArray(new String[0]), where, new String[]{String.valueOf(barcode)}, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                book = toBook(columns, cursor);
            }
        } catch (Exception ex) {
            StackTraceElement location = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(location.getFileName() + ":" + location.getLineNumber(), ex.toString(), "error_report_db", "error_db_key_book");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return book;
    }

    /**
     * Works like findByBarcode but matches the resource column; it returns null on no match or on
     * a caught failure.
     */
    static Book findByResource(final SQLiteDatabase database, String resource, long flag) {
        List<String> columns = columnsFor(FLAG_ID | flag);
        String where = COLUMN_RESOURCE + "=?";
        Book book = null;
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_BOOK, columns.toArray(new String[0]), where, new String[]{String.valueOf(resource)}, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                book = toBook(columns, cursor);
            }
        } catch (Exception ex) {
            StackTraceElement location = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(location.getFileName() + ":" + location.getLineNumber(), ex.toString(), "error_report_db", "error_db_key_book");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return book;
    }

    /**
     * Returns every book of one press ordered by ascending sequence; an empty list means either no
     * match or a caught failure.
     */
    static List<Book> queryByPress(SQLiteDatabase database, int pressId, long flag) {
        List<String> columns = columnsFor(BookDao.FLAG_ID | flag);
        String where = COLUMN_PRESS_ID + "=" + pressId;
        List<BookDao.Book> books = new ArrayList<>(0);
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_BOOK, columns.toArray(new String[0]), where, null, null, null, COLUMN_SEQUENCE + " ASC");
            if (null != cursor && cursor.getCount() > 0) {
                books = new ArrayList<>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    books.add(toBook(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            StackTraceElement location = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(location.getFileName() + ":" + location.getLineNumber(), ex.toString(), "error_report_db", "error_db_key_book");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return books;
    }

    /**
     * Grouping by press_id collapses this grade's rows to one row per press, so the result holds
     * one book per press. SQLite takes the other column values from one row of each group, and no
     * order is requested.
     */
    static List<Book> queryByGrade(SQLiteDatabase database, int grade, long flag) {
        List<String> columns = columnsFor(FLAG_ID | flag);
        String where = COLUMN_GRADE + "=" + grade;
        List<BookDao.Book> books = new ArrayList<>(0);
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_BOOK, columns.toArray(new String[0]), where, null, COLUMN_PRESS_ID, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                books = new ArrayList<>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    books.add(toBook(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            StackTraceElement location = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(location.getFileName() + ":" + location.getLineNumber(), ex.toString(), "error_report_db", "error_db_key_book");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return books;
    }

    /**
     * Requires both grade and press to match and sorts by sequence ascending, like queryByPress;
     * it returns an ArrayList, but empty and failure cases follow the same rules.
     */
    static ArrayList<Book> queryByGradeAndPress(SQLiteDatabase database, int grade, int pressId, long flag) {
        List<String> columns = columnsFor(FLAG_ID | flag);
        String where = COLUMN_GRADE + "=" + grade + " AND " + COLUMN_PRESS_ID + "=" + pressId;
        ArrayList<Book> books = new ArrayList<>(0);
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_BOOK, columns.toArray(new String[0]), where, null, null, null, COLUMN_SEQUENCE + " ASC");
            if (null != cursor && cursor.getCount() > 0) {
                books = new ArrayList<>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    books.add(toBook(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            StackTraceElement location = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(location.getFileName() + ":" + location.getLineNumber(), ex.toString(), "error_report_db", "error_db_key_book");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return books;
    }

    /**
     * Fetches the books whose ids appear in the list by building an OR chain. Results follow the
     * database's row order, not the order of ids, and an id repeated in the list still yields its
     * row once.
     */
    static List<Book> queryByIds(SQLiteDatabase database, List<Integer> ids, long flag) {
        List<BookDao.Book> books = new ArrayList<>(0);
        // Returning early also keeps the substring below from getting a negative end index on an
        // empty buffer.
        if (ids == null || ids.size() == 0)
            return books;
        List<String> columns = columnsFor(BookDao.FLAG_ID | flag);
        StringBuffer whereBuffer = new StringBuffer();
        // For ids [3, 7] the loop builds "_id=3 OR _id=7 OR ", and cutting the last four
        // characters leaves "_id=3 OR _id=7".
        for (int i = 0, size = ids.size(); i < size; i++) {
            // Unboxing happens outside the try block, so a null element throws
            // NullPointerException to the caller instead of being reported.
            int id = ids.get(i);
            whereBuffer.append("_id").append("=").append(id).append(" OR ");
        }
        // drop the trailing " OR "
        String where = whereBuffer.substring(0, whereBuffer.length() - 4);
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_BOOK, columns.toArray(new String[0]), where, null, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                books = new ArrayList<>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    books.add(toBook(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            StackTraceElement location = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(location.getFileName() + ":" + location.getLineNumber(), ex.toString(), "error_report_db", "error_db_key_book");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return books;
    }
}
