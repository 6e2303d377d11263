/*
 * Reads rows of the book_word table into WordRecord objects, with a bit mask choosing which
 * columns each query fetches. Each query method turns its mask into a column list with
 * columnsForFlags, runs the query, and passes every cursor row with that same list to readRecord,
 * which fills only the fields whose columns were fetched. Errors are reported through
 * AnalyticsHelper and swallowed, so callers get an empty list or "" instead of an exception.
 * cacheAudio also writes an audio blob to a cache file named from a hash of the record's audio
 * uri.
 */
package com.melravan.norrazo.book;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.CipherUtils;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.GlobalConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WordBookQuery {
  /**
   * Holds one row; fields whose columns were not selected keep their defaults of 0 or null.
   */
  public static class WordRecord {
    public int id;
    public int bookId;
    public int unitId;
    public String word;
    public String detail;
    public String evoText;
    public String audioUri;
    public byte[] audio;
    public String avoText;
    public String audioAvoUri;
    public byte[] audioAvo;
  }

  /**
   * Each flag is one bit and maps to one column in columnsForFlags; FLAG_ALL sets all 64 bits, so
   * every column is selected.
   */
  public static final long FLAG_ID = 1;
  public static final long FLAG_BOOK_ID = 1 << 1;
  public static final long FLAG_UNIT_ID = 1 << 2;
  public static final long FLAG_WORD = 1 << 3;
  public static final long FLAG_DETAIL = 1 << 4;
  public static final long FLAG_EVO = 1 << 5;
  public static final long FLAG_AUDIO_URI = 1 << 6;
  public static final long FLAG_AUDIO = 1 << 7;
  public static final long FLAG_AVO = 1 << 8;
  public static final long FLAG_AUDIO_AVO_URI = 1 << 9;
  public static final long FLAG_AUDIO_AVO = 1 << 10;
  public static final long FLAG_ALL = 0xFFFFFFFFFFFFFFFFL;

  private static final String TABLE_NAME = "book_word";
  private static final String COL_ID = "_id";
  private static final String COL_BOOK_ID = "book_id";
  private static final String COL_UNIT_ID = "unit_id";
  private static final String COL_WORD = "word";
  private static final String COL_DETAIL = "detail";
  private static final String COL_EVO = "evo";
  private static final String COL_AUDIO = "audio";
  private static final String COL_AUDIO_URI = "audio_uri";
  private static final String COL_SEQUENCE = "sequence";
  private static final String COL_AVO = "avo";
  private static final String COL_AUDIO_AVO = "audio_avo";
  private static final String COL_AUDIO_AVO_URI = "audio_avo_uri";
  
  /**
   * Returns the rows of one unit in whatever order the database yields them, since no order is
   * given.
   */
  static List<WordRecord> queryRecordsByUnit(SQLiteDatabase db, int unitId, long fields) {
    // The id is always added, so a mask of FLAG_WORD (8) becomes 9 and selects _id and word.
    fields = FLAG_ID | fields;
    List<String> cols = columnsForFlags(fields);
    List<WordRecord> arr = new ArrayList<>(0);
    String where = COL_UNIT_ID + "=" + unitId;
    Cursor cursor = null;
    try {
      cursor = db.query(TABLE_NAME, cols.toArray(new String[0]), where, null, null, null, null);
      // An empty result leaves the list empty; moveToFirst must come first because the do-while
      // reads a row before it moves.
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        do {
          arr.add(readRecord(cols, cursor));
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      // Frame 0 of a fresh Throwable is this method, so the report names this file and the line
      // where the Throwable was made, not where the exception arose.
      StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
      AnalyticsHelper.trackErrorReport(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString(), "error_report_db", "error_db_key_book");
    } finally {
      if (cursor != null) cursor.close();
    }
    return arr;
  }

  // Writes the stored audio of a record to the audio cache and returns its uri, or "" if there is none.
  static String cacheAudio(SQLiteDatabase db, int id, boolean word) {
    // Selects the word, which the uri is built from, plus the uri flag and data column for the
    // chosen kind of audio: the word audio when word is true, otherwise the avo audio.
    long fields = FLAG_WORD | (word ? FLAG_AUDIO_URI | FLAG_AUDIO : FLAG_AUDIO_AVO_URI | FLAG_AUDIO_AVO);
    // No id column is fetched here, so the record's id stays 0.
    List<String> cols = columnsForFlags(fields);
    String where = COL_ID + "=" + id;
    WordRecord record;
    String result = "";
    Cursor cursor = null;
    try {
      cursor = db.query(TABLE_NAME, cols.toArray(new String[0]), where, null, null, null, null);
      // When no row has this id, the method returns "".
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        record = readRecord(cols, cursor);
        String path2 = GlobalConfig.getCachePath() + "audio/";
        File f = new File(path2);
        if (!f.exists()) f.mkdirs();
        String uri = word ? record.audioUri : record.audioAvoUri;
        // The file name is a hash of the uri, so the same uri always maps to the same file and a
        // repeat call overwrites it.
        String path = path2 + FileUtils3.hashString(uri);
        byte[] data = word ? record.audio : record.audioAvo;
        // A null blob yields "" even when the uri column says audio exists.
        if (data != null) {
          InputStream is = new ByteArrayInputStream(data);
          FileOutputStream fos = new FileOutputStream(path);
          // Copies in 32 KB chunks; a 70000-byte blob is written as 32768, 32768 and 4464 bytes.
          byte[] buf = new byte[32768];
          int l = 0;
          while ((l = is.read(buf)) != -1) {
            fos.write(buf, 0, l);
          }
          fos.flush();;
          fos.close();
          is.close();
          // The uri, not the path, is returned; a caller finds the file by hashing the uri the
          // same way.
          result = uri;
        } else {
          result = "";
        }
      }
    } catch (Exception e) {
      StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
      AnalyticsHelper.trackErrorReport(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString(), "error_report_db", "error_db_key_book");
      // Any failure, including one during the write, makes the method return "".
      result = "";
    } finally {
      if (cursor != null) cursor.close();
    }
    return result;
  }

  static List<Integer> queryUnitIdsByBook(SQLiteDatabase db, int bookId) {
    long fields = 0;
    fields |= FLAG_UNIT_ID;
    List<String> cols = columnsForFlags(fields);
    List<Integer> arr = new ArrayList<>(0);
    String where = COL_BOOK_ID + "=" + bookId;
    Cursor cursor = null;
    try {
      // Grouping by unit_id and book_id returns each unit of the book once, however many words it
      // has.
      cursor = db.query(TABLE_NAME, cols.toArray(new String[0]), where, null, COL_UNIT_ID + "," + COL_BOOK_ID, null, null);
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        do {
          // Only unit_id was selected, so readRecord fills just that field.
          WordRecord record = readRecord(cols, cursor);
          arr.add(record.unitId);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
      AnalyticsHelper.trackErrorReport(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString(), "error_report_db", "error_db_key_book");
    } finally {
      if (cursor != null) cursor.close();
    }
    return arr;
  }

  /**
   * cols must name exactly the columns the cursor was queried with, since each field is read only
   * when its column is in the list.
   */
  private static WordRecord readRecord(List<String> cols, Cursor cursor) {
    WordRecord record = new WordRecord();
    if (cols.contains(COL_ID)) {
      record.id = cursor.getInt(cursor.getColumnIndex(COL_ID));
    }
    if (cols.contains(COL_BOOK_ID)) {
      record.bookId = cursor.getInt(cursor.getColumnIndex(COL_BOOK_ID));
    }
    if (cols.contains(COL_UNIT_ID)) {
      record.unitId = cursor.getInt(cursor.getColumnIndex(COL_UNIT_ID));
    }
    if (cols.contains(COL_WORD)) {
      record.word = cursor.getString(cursor.getColumnIndex(COL_WORD));
      if (record.word == null) {
        record.word = "";
      }
    }
    if (cols.contains(COL_DETAIL)) {
      byte[] data = cursor.getBlob(cursor.getColumnIndex(COL_DETAIL));
      if (data != null) {
        // only whole 16-byte blocks are decrypted
        final int block = 16;
        // Rounds the length down to whole blocks: a 40-byte blob gives 32, leaving 8 trailing
        // bytes unread, while a blob under 16 bytes leaves detail as "".
        int slen = data.length / block * block;
        if (slen >= block) {
          record.detail = CipherUtils.decrypt(data, slen);
        }
      }
      if (record.detail == null) {
        record.detail = "";
      }
    }
    if (cols.contains(COL_EVO)) {
      record.evoText = cursor.getString(cursor.getColumnIndex(COL_EVO));
      if (record.evoText == null) {
        record.evoText = "";
      }
      // Trimming after the null check means a missing value and a blank one both end up as "".
      record.evoText = record.evoText.trim();
    }
    if (cols.contains(COL_AUDIO_URI)) {
      // This column is read as a number and only its sign matters: above 0 a uri is built,
      // otherwise the uri is "".
      int length = cursor.getInt(cursor.getColumnIndex(COL_AUDIO_URI));
      if (length > 0) {
        // The uri is built from record.word, so it depends on the word column being read earlier
        // in this method; cacheAudio selects FLAG_WORD for this reason.
        record.audioUri = "http://voice-cdn.example/voice/" + FileUtils3.hashString(record.word + "evoSALT_PLACEHOLDER");
      } else {
        record.audioUri = "";
      }
    }
    if (cols.contains(COL_AUDIO)) {
      byte[] data = cursor.getBlob(cursor.getColumnIndex(COL_AUDIO));
      // The blob is kept as returned and may be null.
      record.audio = data;
    }
    if (cols.contains(COL_AVO)) {
      record.avoText = cursor.getString(cursor.getColumnIndex(COL_AVO));
      if (record.avoText == null) {
        record.avoText = "";
      }
      record.avoText = record.avoText.trim();
    }
    if (cols.contains(COL_AUDIO_AVO_URI)) {
      int length = cursor.getInt(cursor.getColumnIndex(COL_AUDIO_AVO_URI));
      if (length > 0) {
        // A different fixed suffix is hashed here than for the word audio, so the two kinds of
        // audio for one word get distinct uris.
        record.audioAvoUri = "http://voice-cdn.example/voice/" + FileUtils3.hashString(record.word + "avoSALT_PLACEHOLDER");
      } else {
        record.audioAvoUri = "";
      }
    }
    if (cols.contains(COL_AUDIO_AVO)) {
      byte[] data = cursor.getBlob(cursor.getColumnIndex(COL_AUDIO_AVO));
      record.audioAvo = data;
    }
    return record;
  }

  /**
   * Columns are always added in this fixed order, whatever the mask; bits with no column are
   * ignored. For example, 8|64|128 = 200 yields word, audio_uri and audio.
   */
  private static List<String> columnsForFlags(long fields) {
    List<String> arr = new LinkedList<>();
    if ((fields & FLAG_ID) != 0) {
      arr.add(COL_ID);
    }
    if ((fields & FLAG_BOOK_ID) != 0) {
      arr.add(COL_BOOK_ID);
    }
    if ((fields & FLAG_UNIT_ID) != 0) {
      arr.add(COL_UNIT_ID);
    }
    if ((fields & FLAG_WORD) != 0) {
      arr.add(COL_WORD);
    }
    if ((fields & FLAG_DETAIL) != 0) {
      arr.add(COL_DETAIL);
    }
    if ((fields & FLAG_EVO) != 0) {
      arr.add(COL_EVO);
    }
    if ((fields & FLAG_AUDIO_URI) != 0) {
      arr.add(COL_AUDIO_URI);
    }
    if ((fields & FLAG_AUDIO) != 0) {
      arr.add(COL_AUDIO);
    }
    if ((fields & FLAG_AVO) != 0) {
      arr.add(COL_AVO);
    }
    if ((fields & FLAG_AUDIO_AVO_URI) != 0) {
      arr.add(COL_AUDIO_AVO_URI);
    }
    if ((fields & FLAG_AUDIO_AVO) != 0) {
      arr.add(COL_AUDIO_AVO);
    }
    return arr;
  }
}
