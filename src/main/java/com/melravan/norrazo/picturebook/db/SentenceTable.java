/*
 * Reads every row of the picture_sentence table in sequence order into SentenceRecord objects,
 * selecting only the columns whose flag bits are set, with _id always included. The content and
 * audio_st columns hold blobs that readSentence passes to CipherUtils.decrypt after cutting them
 * to whole 16-byte blocks. The resulting text becomes content, or is parsed as an int for
 * audioStart. A missing, too short or null-decrypting content becomes an empty string. An audio_st
 * that is missing, short or not a number leaves audioStart at 0. Query errors and an empty result
 * are both reported to AnalyticsHelper.
 */
package com.melravan.norrazo.picturebook.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.CipherUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SentenceTable {
    
    private static final String TABLE_NAME = "picture_sentence";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_PAGE_ID = "page_id";
    private static final String COLUMN_SEQUENCE = "sequence";
    private static final String COLUMN_CONTENT = "content";
    private static final String COLUMN_AUDIO_START = "audio_st";
    
    public static class SentenceRecord {
        
        public int id;
        public int pageId;
        public String content;
        public int audioStart;
    }

    /**
     * Column selection bits; querySentences always adds FLAG_ID.
     */
    public static final long FLAG_ID = 0x00000001;
    public static final long FLAG_PAGE_ID = 0x00000002;
    public static final long FLAG_CONTENT = 0x00000004;
    public static final long FLAG_AUDIO_START = 0x00000008;

    /**
     * Returns all sentences ordered by sequence ascending. A null or empty cursor, or a caught
     * exception, leaves the empty list, and that empty result is also reported to analytics.
     */
    static List<SentenceRecord> querySentences(SQLiteDatabase database, long flags) {
        flags |= FLAG_ID;
        
        List<String> columns = buildColumns(flags);
        
        List<SentenceRecord> list = new ArrayList<>(0);
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, columns.toArray(new String[0]), null, null, null, null, COLUMN_SEQUENCE + " ASC");
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    SentenceRecord sentence = readSentence(columns, cursor);
                    list.add(sentence);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            StackTraceElement fileMarker = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(fileMarker.getFileName() + ":" + fileMarker.getLineNumber(), ex.toString() + " database:" + database.getPath(), "error_report_db", "error_db_key_book");
        } finally {
            if (cursor != null) cursor.close();
        }

        if (list.size() == 0) {
            StackTraceElement fileMarker = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(fileMarker.getFileName() + ":" + fileMarker.getLineNumber(), "list size is  zero 。", "error_report_db", "error_db_key_zero");
        }

        return list;
    }
    
    /**
     * Columns are read by name and only if selected. Unselected fields keep 0 or null, while a
     * selected content column always ends as non-null text.
     */
    private static SentenceRecord readSentence(List<String> columns, Cursor cursor) {
        SentenceRecord sentence = new SentenceRecord();
        
        if (columns.contains(COLUMN_ID)) {
            sentence.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        }

        if (columns.contains(COLUMN_PAGE_ID)) {
            sentence.pageId = cursor.getInt(cursor.getColumnIndex(COLUMN_PAGE_ID));
        }

        if (columns.contains(COLUMN_CONTENT)) {
            byte[] bytes = cursor.getBlob(cursor.getColumnIndex(COLUMN_CONTENT));
            if (bytes != null) {
                // Only whole 16-byte blocks are decrypted
                int len = bytes.length / 16 * 16;
                // For example, a 40-byte blob gives len 32, and its last 8 bytes are ignored; a
                // 10-byte blob gives 0 and is skipped.
                if (len >= 16) {
                    sentence.content = CipherUtils.decrypt(bytes, len);
                }
            }
            if (sentence.content == null) {
                sentence.content = "";
            }
        }

        if (columns.contains(COLUMN_AUDIO_START)) {
            byte[] bytes = cursor.getBlob(cursor.getColumnIndex(COLUMN_AUDIO_START));
            if (bytes != null) {
                // Uses the same rounding as content. The decrypted text must parse as a decimal
                // int; otherwise the exception is swallowed and audioStart keeps 0.
                int len = bytes.length / 16 * 16;
                if (len >= 16) {
                    try {
                        sentence.audioStart = Integer.parseInt(CipherUtils.decrypt(bytes, len));
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
        
        return sentence;
    }
    
    /**
     * Adds names in the order _id, page_id, audio_st, content, which differs from the flag values.
     * readSentence looks columns up by name, so this order has no effect.
     */
    private static List<String> buildColumns(long flags) {
        List<String> columns = new LinkedList<>();
        if ((FLAG_ID & flags) != 0) {
            columns.add(COLUMN_ID);
        }
        if ((FLAG_PAGE_ID & flags) != 0) {
            columns.add(COLUMN_PAGE_ID);
        }
        if ((FLAG_AUDIO_START & flags) != 0) {
            columns.add(COLUMN_AUDIO_START);
        }
        if ((FLAG_CONTENT & flags) != 0) {
            columns.add(COLUMN_CONTENT);
        }
        return columns;
    }
}
