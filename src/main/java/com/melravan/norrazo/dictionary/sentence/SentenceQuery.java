/*
 * Turns a flag bitmask into a column list, reads rows of the "word" table through an open
 * SQLiteDatabase and maps each row to a SentenceResult. queryWord looks up one row by exact word
 * match, and queryAll walks the whole table. Both always add the id column, close the cursor in
 * finally and report exceptions to analytics instead of throwing them. The sentence column holds a
 * JSON array, which parseWord expands into SentenceEntry objects.
 */
package com.melravan.norrazo.dictionary.sentence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SentenceQuery {
    public static final long FLAG_ID = 1L << 0;
    public static final long FLAG_WORD = 1L << 1;
    public static final long FLAG_SENTENCE = 1L << 2;
    /**
     * All 64 bits are set, so every FLAG_ test in buildColumns passes and every column is
     * selected.
     */
    public static final long FLAG_ALL = 0xFFFFFFFFFFFFFFFFL;

    private static final String TABLE_NAME = "word";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_WORD = "word";
    private static final String COLUMN_SENTENCE = "sentence";

    public static class SentenceResult {
        public int id;
        public String word;
        public List<SentenceEntry> sentences;
    }

    public static class SentenceEntry {
        public String text;
        public String translation;
    }

    /**
     * word must be non-null because contains is called on it. When no row matches or the query
     * throws, the method returns a fresh SentenceResult with id 0 and null fields.
     */
    static SentenceResult queryWord(final SQLiteDatabase db, String word, long flag) {
        if (word.contains("'")) {
            // Doubling single quotes keeps the word inside the quoted literal built below. For
            // example, " don't " becomes " don''t ", and after trim the selection is
            // word='don''t'.
            word = word.replace("'", "''");
        }
        word = word.trim();

        // The id column is always requested. For example, flag FLAG_SENTENCE (4) becomes 5, which
        // selects _id and sentence.
        flag |= FLAG_ID;
        List<String> columns = buildColumns(flag);

        final String selection = COLUMN_WORD + "=" + "'" + word + "'";

        Cursor c = null;
        SentenceResult result = new SentenceResult();

        try {
            c = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, null, null, null, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    // Only the first matching row is parsed; any further rows with the same word
                    // are ignored.
                    c.moveToFirst();
                    result = parseWord(columns, c);
                    if (result.id <= 0){
                    }
                }
            }

        } catch (final Exception e) {
            final StackTraceElement el = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(el.getFileName() + ":" + el.getLineNumber(), e.toString(),
                    "error_report_db", "error_db_key_dict");

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    static List<SentenceResult> queryAll(final SQLiteDatabase db, long flag) {
        flag |= FLAG_ID;
        List<String> columns = buildColumns(flag);

        // This zero-capacity list is returned unchanged when the cursor is null or has no rows.
        List<SentenceResult> results = new ArrayList<SentenceResult>(0);

        Cursor c = null;

        try {
            c = db.query(TABLE_NAME, columns.toArray(new String[0]), null, null, null, null, null);
            if (c == null) {
                return results;
            }
            if (c.getCount() <= 0) {
                return results;
            }
            c.moveToFirst();

            // The list is replaced before the loop, so if a row throws partway through, the rows
            // parsed so far are still returned.
            results = new ArrayList<SentenceResult>(c.getCount());
            do {
                SentenceResult result = parseWord(columns, c);
                results.add(result);
            } while (c.moveToNext());

        } catch (final Exception e) {
            final StackTraceElement el = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(el.getFileName() + ":" + el.getLineNumber(), e.toString(),
                    "error_report_db", "error_db_key_dict");

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return results;
    }

    /**
     * Each field is read only if its column was selected; fields whose columns were not selected
     * keep their defaults of 0 or null.
     */
    private static SentenceResult parseWord(List<String> columns, Cursor cursor) {
        SentenceResult result = new SentenceResult();

        if (columns.contains(COLUMN_ID)) {
            result.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        }

        if (columns.contains(COLUMN_WORD)) {
            result.word = cursor.getString(cursor.getColumnIndex(COLUMN_WORD));
            if (result.word == null) {
                result.word = "";
            }
        }

        if (columns.contains(COLUMN_SENTENCE)) {
            result.sentences = new ArrayList<SentenceEntry>();
            int index = cursor.getColumnIndex(COLUMN_SENTENCE);
            try {
                // Expects an array of objects with string keys "c" and "e", which are mapped to
                // text and translation.
                final JSONArray jMeanList = new JSONArray(cursor.getString(index));
                for (int i = 0, len = jMeanList.length(); i < len; i++) {
                    SentenceEntry sentence = new SentenceEntry();
                    final JSONObject jMean = jMeanList.getJSONObject(i);
                    sentence.text = jMean.getString("c");
                    sentence.translation = jMean.getString("e");
                    result.sentences.add(sentence);
                }
            } catch (Exception e) {
                final StackTraceElement el = new Throwable().getStackTrace()[0];
                AnalyticsHelper.trackErrorReport(el.getFileName() + ":" + el.getLineNumber(), e.toString(),
                        "error_report_db", "error_db_key_dict");
                // Any parse error discards the entries gathered so far, so the list is left empty
                // but not null.
                result.sentences.clear();
            }
        }
        return result;
    }

    /**
     * Columns are added in bit order: id, word, sentence. parseWord looks columns up by name, so
     * the order does not matter there.
     */
    private static List<String> buildColumns(long flag) {
        List<String> result = new LinkedList<String>();
        if ((flag & FLAG_ID) != 0) {
            result.add(COLUMN_ID);
        }
        if ((flag & FLAG_WORD) != 0) {
            result.add(COLUMN_WORD);
        }
        if ((flag & FLAG_SENTENCE) != 0) {
            result.add(COLUMN_SENTENCE);
        }
        return result;
    }
}
