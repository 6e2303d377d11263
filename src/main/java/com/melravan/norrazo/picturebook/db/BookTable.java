/*
 * Copies the audio blob of every row in the picture_book table into one file, writing the blobs
 * back to back in the order the cursor returns them. Only the audio column is queried. For each
 * row, the current length of the target file picks the write mode. A length of zero means the file
 * is written with a FileOutputStream. Otherwise a RandomAccessFile seeks to the end and appends,
 * so any content already in the file before the call stays ahead of the first blob.
 */
package com.melravan.norrazo.picturebook.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class BookTable {

    private static final String TABLE_NAME = "picture_book";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_GRADE = "grade";
    private static final String COLUMN_DISPLAY_TYPE = "display_type";
    private static final String COLUMN_AUDIO = "audio";

    public static class BookRecord {

        public int id;
        public String name;
        public int grade;
        public int displayType;
        public byte[] audio;
    }

    public static final int FLAG_ID = 0x00000001;
    public static final long FLAG_ID_MASK = FLAG_ID;

    public static final int FLAG_NAME = 0x00000002;
    public static final long FLAG_NAME_MASK = FLAG_NAME;

    public static final long FLAG_GRADE_MASK = 0x00000004;

    public static final long FLAG_DISPLAY_TYPE_MASK = 0x00000008;

    public static final long FLAG_AUDIO_MASK = 0x00000010;

    /**
     * Returns true once every row has been written. An empty table, a null cursor or any exception
     * gives false. An exception partway through leaves the rows already written in the file.
     * Errors go to AnalyticsHelper with the file and line of a fresh stack frame and the database
     * path.
     */
    static boolean exportAudio(SQLiteDatabase database, String path) {
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, new String[]{COLUMN_AUDIO}, null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    byte[] buffer = cursor.getBlob(cursor.getColumnIndex(COLUMN_AUDIO));
                    InputStream input = new ByteArrayInputStream(buffer);
                    // A 32 KiB copy buffer; each read fills at most this much, and only the count
                    // it returns is written.
                    byte[] bytes = new byte[32 * 1024];
                    // Re-read for each row, so once a non-empty blob has been written, later rows
                    // take the append branch. For example, blobs of 10 and 20 bytes written to an
                    // absent file give a 30-byte file.
                    long point = new File(path).length();
                    int temp = 0;
                    // An empty target is written fresh; otherwise each row is appended at the end
                    if (point == 0) {
                        FileOutputStream outfile = new FileOutputStream(path);
                        while ((temp = input.read(bytes)) != -1) {
                            outfile.write(bytes, 0, temp);
                        }
                        outfile.flush();
                        outfile.close();
                    } else {
                        RandomAccessFile outfile = new RandomAccessFile(new File(path), "rw");
                        outfile.seek(point);
                        while ((temp = input.read(bytes)) != -1) {
                            outfile.write(bytes, 0, temp);
                        }
                        outfile.close();
                    }

                    input.close();

                } while (cursor.moveToNext());

                return true;
            }
        } catch (Exception ex) {
            StackTraceElement fileMarker = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(fileMarker.getFileName() + ":" + fileMarker.getLineNumber(), ex.toString() + " database:" + database.getPath(), "error_report_db", "error_db_key_book");
        } finally {
            if (cursor != null) cursor.close();
        }
        return false;
    }
}
