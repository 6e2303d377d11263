/*
 * Reads rows of the press table into Press objects, choosing columns from a bit mask of FLAG_
 * constants. The list queries force the id bit, build a column list with columnsFor, run the query
 * ordered by sequence and turn each row into a Press through readPress. readPress fills only the
 * requested fields and turns null text into empty strings. The single-row lookup always reads
 * every mapped column. Exceptions are reported to AnalyticsHelper and produce an empty or partial
 * list, or null for the single lookup.
 */
package com.melravan.norrazo.book;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;

public class PressDao {

    public static final long FLAG_ID = 1;
    public static final long FLAG_NAME = 2;
    public static final long FLAG_SHORT_NAME = 4;
    public static final long FLAG_DESCRIPTION = 8;
    public static final long FLAG_EXTRA = 16;
    /**
     * All bits are set, so every flag test in columnsFor passes and all four mapped columns are
     * selected.
     */
    public static final long FLAG_ALL = -1;

    private static final String PRESS_TABLE = "press";
    private static final String ID_COLUMN = "_id";
    private static final String NAME_COLUMN = "name";
    private static final String SHORT_NAME_COLUMN = "short_name";
    private static final String DESCRIPTION_COLUMN = "description";
    private static final String SEQUENCE_COLUMN = "sequence";

    static List<Press> queryPressesByIds(SQLiteDatabase database, List<Integer> ids, long flags) {
        List<Press> presses = new ArrayList<Press>(0);

        // Null or empty ids return an empty list before the selection is built, which would
        // otherwise trim four characters from an empty buffer.
        if (null == ids || ids.size() == 0) {
            return presses;
        }

        flags = flags | FLAG_ID;
        List<String> columns = columnsFor(flags);
        StringBuffer sb = new StringBuffer();
        int idsCount = ids.size();
        int id;
        for (int i = 0; i < idsCount; i++) {
            id = ids.get(i);
            sb.append(ID_COLUMN);
            sb.append("=");
            sb.append(id);
            sb.append(" OR ");
        }

        // Drops the trailing ' OR ', leaving a selection such as _id=2 OR _id=5.
        String selection = sb.substring(0, sb.length() - 4);

        Cursor cursor = null;
        try {
            // Grouping by short_name returns one row per distinct short name among the matching
            // ids, so two presses sharing a short name come back as one Press; groups are ordered
            // by sequence.
            cursor = database.query(PRESS_TABLE, columns.toArray(new String[0]), selection, null, SHORT_NAME_COLUMN, null, SEQUENCE_COLUMN + " ASC");

            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // The sized list replaces the empty one; an exception partway through the loop
                // returns the presses read so far.
                presses = new ArrayList<Press>(cursor.getCount());

                do {
                    Press press = readPress(columns, cursor);
                    presses.add(press);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            StackTraceElement[] stes = new Throwable().getStackTrace();
            StackTraceElement ste = stes[0];
            String fileName = ste.getFileName();
            String lineNumber = String.valueOf(ste.getLineNumber());
            String errorTrack = fileName + ":" + lineNumber;
            String error = e.toString();
            AnalyticsHelper.trackErrorReport(errorTrack, error, "error_report_db", "error_db_key_book");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return presses;
    }

    static ArrayList<Press> queryPressesByShortName(SQLiteDatabase database, String shortName, long flags) {
        ArrayList<Press> presses = new ArrayList<Press>(0);

        // TextUtils.isEmpty covers both null and the empty string, returning an empty list without
        // a query.
        if (TextUtils.isEmpty(shortName)) {
            return presses;
        }

        flags = flags | FLAG_ID;
        List<String> columns = columnsFor(flags);
        // The short name is bound through the ? placeholder rather than concatenated, so quotes in
        // it need no escaping.
        String selection = SHORT_NAME_COLUMN + "= ?";

        Cursor cursor = null;
        try {
            cursor = database.query(PRESS_TABLE, columns.toArray(new String[0]), selection, new String[]{shortName}, null, null, SEQUENCE_COLUMN + " ASC");

            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();

                presses = new ArrayList<Press>(cursor.getCount());

                do {
                    Press press = readPress(columns, cursor);
                    presses.add(press);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            StackTraceElement[] stes = new Throwable().getStackTrace();
            StackTraceElement ste = stes[0];
            String fileName = ste.getFileName();
            String lineNumber = String.valueOf(ste.getLineNumber());
            String errorTrack = fileName + ":" + lineNumber;
            String error = e.toString();
            AnalyticsHelper.trackErrorReport(errorTrack, error, "error_report_db", "error_db_key_book");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return presses;
    }

    static Press queryPressById(SQLiteDatabase database, int id) {
        // Uses FLAG_ALL instead of caller flags, so the result has id, name, short name and
        // description.
        List<String> columns = columnsFor(FLAG_ALL);
        String selection = ID_COLUMN + "=" + id;

        // Stays null when no row matches, so a missing id and a failed query both give null.
        Press press = null;
        Cursor cursor = null;
        try {
            cursor = database.query(PRESS_TABLE, columns.toArray(new String[0]), selection, null, null, null, null);

            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                press = readPress(columns, cursor);
            }
        } catch (Exception e) {
            StackTraceElement[] stes = new Throwable().getStackTrace();
            StackTraceElement ste = stes[0];
            String fileName = ste.getFileName();
            String lineNumber = String.valueOf(ste.getLineNumber());
            String errorTrack = fileName + ":" + lineNumber;
            String error = e.toString();
            AnalyticsHelper.trackErrorReport(errorTrack, error, "error_report_db", "error_db_key_book");
            // The finally block still closes the cursor before this null reaches the caller.
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return press;
    }

    /**
     * Reads only columns present in the list, so getColumnIndex finds each one; null strings
     * become empty, and unrequested fields stay null.
     */
    private static Press readPress(List<String> columns, Cursor cursor) {
        Press press = new Press();

        if (columns.contains(ID_COLUMN)) {
            press.id = cursor.getInt(cursor.getColumnIndex(ID_COLUMN));
        }

        if (columns.contains(NAME_COLUMN)) {
            press.name = cursor.getString(cursor.getColumnIndex(NAME_COLUMN));
            if (null == press.name) {
                press.name = "";
            }
        }

        if (columns.contains(SHORT_NAME_COLUMN)) {
            press.shortName = cursor.getString(cursor.getColumnIndex(SHORT_NAME_COLUMN));
            if (null == press.shortName) {
                press.shortName = "";
            }
        }

        if (columns.contains(DESCRIPTION_COLUMN)) {
            press.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION_COLUMN));
            if (null == press.description) {
                press.description = "";
            }
        }

        return press;
    }

    /**
     * Column order follows the flag bits; flags 5 (id, short name) select _id and short_name.
     */
    private static List<String> columnsFor(long flags) {
        List<String> columns = new LinkedList<String>();
        if ((FLAG_ID & flags) != 0) {
            columns.add(ID_COLUMN);
        }
        if ((FLAG_NAME & flags) != 0) {
            columns.add(NAME_COLUMN);
        }
        if ((FLAG_SHORT_NAME & flags) != 0) {
            columns.add(SHORT_NAME_COLUMN);
        }
        if ((FLAG_DESCRIPTION & flags) != 0) {
            columns.add(DESCRIPTION_COLUMN);
        }
        return columns;
    }

    /**
     * One press row; which fields are filled depends on the flags passed to the query.
     */
    public static class Press {

        /**
         * id
         */
        public int id;

        /**
         * 简写名称
         */
        public String shortName;

        /**
         * 名称
         */
        public String name;

        /**
         * 描述
         */
        public String description;

    }

}
