/*
 * Reads rows of the SQLite "catalog" table into CatalogItem objects and writes their audio blobs
 * into files under the cache directory. Callers choose columns with a bitmask of FLAG_ constants.
 * buildColumns turns the mask into a projection, always adding _id, and readCatalogItem fills only
 * the fields whose columns were selected. Each query builds its where clause by string
 * concatenation, sorts by sequence except queryById, and closes its cursor in finally. On any
 * exception a query reports to AnalyticsHelper and returns an empty list or null; the open
 * database is passed into every call, and no state is kept between calls.
 */
package com.melravan.norrazo.book;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.GlobalConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Holds only static members, so there is nothing to construct or initialise before calling a
 * query; each method works on the database handle it is given.
 */
public class CatalogQuery {

    /**
     * Each FLAG_ constant is one bit of the mask passed to the query methods, and masks combine
     * with |, for example FLAG_NAME | FLAG_LEVEL = 8 | 1024 = 1032, which buildColumns turns into
     * name and level (plus _id).
     */
    public static final long FLAG_ID = 1L;

    public static final long FLAG_PARENT_ID = 1L << 1;//1L << 1 等同于 1 乘以2的1次方

    public static final long FLAG_BOOK_ID = 1L << 2;

    public static final long FLAG_NAME = 1L << 3;

    public static final long FLAG_SHORT_NAME = 1L << 4;

    public static final long FLAG_PAGE_NO = 1L << 5;

    public static final long FLAG_SEQUENCE = 1L << 6;

    public static final long FLAG_AUDIO = 1L << 7;

    public static final long FLAG_AUDIO_URI = 1L << 8;

    public static final long FLAG_AUDIO_ST = 1L << 9;

    public static final long FLAG_LEVEL = 1L << 10;

    public static final long FLAG_AUDIO_EN = 1L << 9 | 1L << 10;

    /**
     * Every bit is set, so every test in buildColumns passes and every listed column is selected.
     */
    public static final long FLAG_ALL = -1L;

    /**
     * These names are used both in the projection and in the hand-built where clauses, so a rename
     * must match the table schema in both places.
     */
    private static final String TABLE_CATALOG = "catalog";

    private static final String COLUMN_ID = "_id";

    private static final String COLUMN_BOOK_ID = "book_id";

    private static final String COLUMN_PARENT_ID = "parent_id";

    private static final String COLUMN_NAME = "name";

    private static final String COLUMN_SHORT_NAME = "short_name";

    private static final String COLUMN_PAGE_NO = "page_no";

    private static final String COLUMN_SEQUENCE = "sequence";

    private static final String COLUMN_TYPE = "type";

    /**
     * queryBookCatalog and queryTopLevelCatalog return only rows of this type; no flag selects the
     * type column, so it is never read into a CatalogItem.
     */
    private static final int TYPE_CATALOG = 1;

    private static final String COLUMN_LEVEL = "level";

    private static final String COLUMN_AUDIO = "audio";

    private static final String COLUMN_AUDIO_URI = "audio_uri";

    private static final String COLUMN_AUDIO_ST = "audio_st";

    private static final String COLUMN_AUDIO_EN = "audio_en";

    /**
     * Returns every type-1 row of one book in ascending sequence order, or an empty list when
     * there are none or the query fails.
     */
    static List<CatalogItem> queryBookCatalog(SQLiteDatabase dbr, int bookId, long flags) {
        // Starts as an empty list with capacity 0, so callers get a non-null list even when the
        // query finds nothing or throws.
        List<CatalogItem> result = new ArrayList<CatalogItem>(0);
        // OR-ing FLAG_ID puts _id in the projection even when flags is 0, so every returned item
        // carries its id.
        List<String> columns = buildColumns(flags | FLAG_ID);
        // bookId is an int, so the clause holds only digits there, for example bookId 12 gives
        // "book_id=12 AND type = 1".
        String whereClause = COLUMN_BOOK_ID + "=" + bookId + " AND " + COLUMN_TYPE + " = " + TYPE_CATALOG;
        Cursor cursor = null;
        try {
            cursor = dbr.query(TABLE_CATALOG,columns.toArray(new String[0]),
                    whereClause,null,
                    null,null,
                    COLUMN_SEQUENCE + " ASC");
            // The do-while reads a row before testing moveToNext, so an empty cursor has to be
            // skipped here rather than inside the loop.
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<CatalogItem>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    CatalogItem item = readCatalogItem(columns, cursor);
                    result.add(item);
                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            //上报错误
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String fileName = ste.getFileName();
            int line = ste.getLineNumber();
            AnalyticsHelper.trackErrorReport(fileName + ":" + line, e.toString(), "error_report_db", "error_db_key_book");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;

    }

    /**
     * Same flow as queryBookCatalog with an extra level = 1 condition, giving only the first level
     * of the book's entries in sequence order.
     */
    static List<CatalogItem> queryTopLevelCatalog(SQLiteDatabase dbr, int bookId, long flags) {
        List<CatalogItem> result = new ArrayList<CatalogItem>(0);
        List<String> columns = buildColumns(flags | FLAG_ID);
        String whereClause = COLUMN_BOOK_ID + "=" + bookId + " AND " + COLUMN_TYPE + " = " + TYPE_CATALOG + " AND " + COLUMN_LEVEL + " = 1";
        Cursor cursor = null;
        try {
            cursor = dbr.query(TABLE_CATALOG,columns.toArray(new String[0]), whereClause,null,
                    null,null, COLUMN_SEQUENCE + " ASC");
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<CatalogItem>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    CatalogItem item = readCatalogItem(columns, cursor);
                    result.add(item);
                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            //上报错误
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String fileName = ste.getFileName();
            int line = ste.getLineNumber();
            AnalyticsHelper.trackErrorReport(fileName + ":" + line, e.toString(), "error_report_db", "error_db_key_book");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;

    }

    /**
     * Fetches rows by a list of _id values and returns them sorted by sequence, not in the order
     * of ids; there is no book or type filter.
     */
    static List<CatalogItem> queryCatalogByIds(SQLiteDatabase dbr, List<Integer> ids, long flagsabc) {
        List<CatalogItem> result = new ArrayList<CatalogItem>(0);
        // Returning before the query also keeps the substring below from getting a negative end
        // index on an empty buffer.
        if (ids == null || ids.size() == 0) {
            return result;
        } 
        long flags = flagsabc | FLAG_ID;
        List<String> columns = buildColumns(flags);
        StringBuffer sb = new StringBuffer();
        int id;
        for(int i = 0; i < ids.size(); i++) {
            id = ids.get(i);
            // Each id adds one term; for ids [3, 7] the buffer becomes "_id=3 OR _id=7 OR ".
            sb.append(COLUMN_ID ).append("=").append(id).append(" OR ");
        }
        // Cuts the final four characters " OR ", leaving "_id=3 OR _id=7"; a repeated id only
        // repeats a term, and the row still appears once.
        String whereClause = sb.substring(0 , sb.length() - 4);
        flags = flags | FLAG_ID;
        Cursor cursor = null;
        try {
            cursor = dbr.query(TABLE_CATALOG,columns.toArray(new String[0]), whereClause,null,
                    null,null, COLUMN_SEQUENCE + " ASC");
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<CatalogItem>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    CatalogItem item = readCatalogItem(columns, cursor);
                    result.add(item);
                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            //上报错误
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String fileName = ste.getFileName();
            int line = ste.getLineNumber();
            AnalyticsHelper.trackErrorReport(fileName + ":" + line, e.toString(), "error_report_db", "error_db_key_book");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Matches on parent_id alone, with no type condition, so every row under parentId is returned
     * in sequence order.
     */
    static List<CatalogItem> queryChildren(SQLiteDatabase dbr, int parentId, long flags) {
        List<CatalogItem> result = new ArrayList<CatalogItem>(0);
        List<String> columns = buildColumns(flags | FLAG_ID);
        String whereClause = COLUMN_PARENT_ID + "=" + parentId;
        Cursor cursor = null;
        try {
            cursor = dbr.query(TABLE_CATALOG,columns.toArray(new String[0]), whereClause,null,
                    null,null, COLUMN_SEQUENCE + " ASC");
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<CatalogItem>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    CatalogItem item = readCatalogItem(columns, cursor);
                    result.add(item);
                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            //上报错误
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String fileName = ste.getFileName();
            int line = ste.getLineNumber();
            AnalyticsHelper.trackErrorReport(fileName + ":" + line, e.toString(), "error_report_db", "error_db_key_book");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }        
        return result;
    }

    /**
     * Returns null when no row matches or the query fails; only the first row of the cursor is
     * read, and no sort order is given.
     */
    static CatalogItem queryById(SQLiteDatabase dbr, int id, long flags) {
        CatalogItem result = null;
        List<String> columns = buildColumns(flags | FLAG_ID);
        String whereClause = COLUMN_ID + "=" + id;
        Cursor cursor = null;
        try {
            cursor = dbr.query(TABLE_CATALOG , columns.toArray(new String[0]), whereClause,null,
                    null,null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = readCatalogItem(columns, cursor);
            }
        }catch (Exception e) {
            //上报错误
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String fileName = ste.getFileName();
            int line = ste.getLineNumber();
            AnalyticsHelper.trackErrorReport(fileName + ":" + line, e.toString(), "error_report_db", "error_db_key_book");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }        
        return result;
    }

    /**
     * Writes the audio blob of each row whose parent_id equals the bookId argument into a cache
     * file named by a hash of its URI, and returns the path of the last file written.
     */
    static String cacheAudioFiles(SQLiteDatabase dbr, int bookId) {
        String whereClause = COLUMN_PARENT_ID + "=" + bookId;
        String audioFile = null;
        Cursor cursor = null;
        try {
            // Only the URI and the blob are read, so the other fields and flags play no part here.
            cursor = dbr.query(TABLE_CATALOG,new String[] {COLUMN_AUDIO_URI, COLUMN_AUDIO}, whereClause,null,
                    null,null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String audioUri;
                byte[] audio;
                String audioFileH;
                int length;
                InputStream is;
                // Tracks the files written during this call; it starts empty on every call, so a
                // later call rewrites each file from scratch.
                Set<String> written = new HashSet<String>();
                do {
                    audioUri = cursor.getString(cursor.getColumnIndex(COLUMN_AUDIO_URI));
                    // Rows with no URI get an empty string, so all of them hash to the same file
                    // name and their blobs are joined in one file.
                    if (audioUri == null)  {
                        audioUri = "";
                    } else {
                        // Expands the placeholders the same way readCatalogItem does, so the file
                        // name comes from the same full URI that callers see in
                        // CatalogItem.audioUri.
                        audioUri = audioUri.replace("[i]", "http://cdn-i.example");
                        audioUri = audioUri.replace("[a]", "http://cdn-a.example");
                    }
                    audio = cursor.getBlob(cursor.getColumnIndex(COLUMN_AUDIO));

                    // The directory is rebuilt and checked for each row; mkdirs also creates any
                    // missing parent directories.
                    audioFileH = GlobalConfig.getCachePath() + "audio/";
                    File file = new File(audioFileH);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Rows sharing a URI map to one file, which is what lets a later row add its
                    // part to the end of the first row's file.
                    audioFile = audioFileH + FileUtils3.hashString(audioUri);
                    is = new ByteArrayInputStream(audio);
                    // Blobs are copied in 32768-byte chunks; a 40000-byte blob goes out as 32768
                    // and then 7232 bytes.
                    byte[] buf = new byte[1024 * 32];
                    // a file already written in this call gets the blob appended at its end
                    long offset = new File(audioFile).length();
                    // A URI's first row in this call writes its file from the start, replacing
                    // what an earlier call or download left. Later rows of that URI append their
                    // part at the current end.
                    if (written.add(audioFile)) {
                        FileOutputStream os = new FileOutputStream(audioFile);
                        while( (length = is.read(buf)) != -1) {
                            os.write(buf,0,length);
                        }
                        os.flush();
                        os.close();
                    } else {
                        // Mode "rw" opens the file without truncating it, and seeking to the old
                        // length places this blob after the parts already written; if the first
                        // part was 40000 bytes, this write starts at 40000.
                        RandomAccessFile fos = new RandomAccessFile(new File(audioFile), "rw");
                        fos.seek(offset);
                        while( (length = is.read(buf)) != -1) {
                            fos.write(buf,0,length);
                        }
                        fos.close();
                    }
                    is.close();
                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            //上报错误
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String fileName = ste.getFileName();
            int line = ste.getLineNumber();
            AnalyticsHelper.trackErrorReport(fileName + ":" + line, e.toString() + " database:" + dbr.getPath(), "error_report_db", "error_db_key_book");
            // Any failure, even after some files were written, returns null; files written before
            // the failure stay on disk.
            audioFile = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Holds the path for the last row read, or null when no row matched.
        return audioFile;
    }

    /**
     * Fills only the fields whose columns appear in the projection; fields that were not selected
     * keep Java defaults, 0 for ints and null for name, shortName, pageNo, audio and audioUri.
     */
    private static CatalogItem readCatalogItem(List<String> columns, Cursor cursor) {
        CatalogItem item = new CatalogItem();
        // Column positions are looked up by name, so the order of columns does not matter here.
        if (columns.contains(COLUMN_ID)) {
            item.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        }
        if (columns.contains(COLUMN_BOOK_ID)) {
            item.bookId = cursor.getInt(cursor.getColumnIndex(COLUMN_BOOK_ID));
        }
        if (columns.contains(COLUMN_PARENT_ID)) {
            item.parentId = cursor.getInt(cursor.getColumnIndex(COLUMN_PARENT_ID));
        }
        if (columns.contains(COLUMN_NAME)) {
            item.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            // Selected text columns that are NULL become empty strings, so callers can use name,
            // shortName and pageNo without a null check; the audio blob gets no such treatment and
            // may stay null.
            if (item.name == null) {
                item.name = "";
            }
        }
        if (columns.contains(COLUMN_SHORT_NAME)) {
            item.shortName = cursor.getString(cursor.getColumnIndex(COLUMN_SHORT_NAME));
            if(item.shortName == null) {
                item.shortName = "";
            }
        }
        if (columns.contains(COLUMN_PAGE_NO)) {
            item.pageNo = cursor.getString(cursor.getColumnIndex(COLUMN_PAGE_NO));
            if (item.pageNo == null) {
                item.pageNo = "";
            }
        }
        if (columns.contains(COLUMN_LEVEL)) {
            item.level = cursor.getInt(cursor.getColumnIndex(COLUMN_LEVEL));
        }
        if (columns.contains(COLUMN_AUDIO)) {
            item.audio = cursor.getBlob(cursor.getColumnIndex(COLUMN_AUDIO));
        }
        if (columns.contains(COLUMN_AUDIO_URI)) {
            item.audioUri = cursor.getString(cursor.getColumnIndex(COLUMN_AUDIO_URI));
            if (item.audioUri == null) {
                item.audioUri = "";
            } else {
                // The "[i]" and "[a]" markers are replaced with full URL prefixes, so audioUri
                // holds an address that can be used directly.
                item.audioUri = item.audioUri.replace("[i]", "http://cdn-i.example");
                item.audioUri = item.audioUri.replace("[a]", "http://cdn-a.example");
            }
        }
        if (columns.contains(COLUMN_AUDIO_ST)) {
            item.audioSt = cursor.getInt(cursor.getColumnIndex(COLUMN_AUDIO_ST));
        }
        if (columns.contains(COLUMN_AUDIO_EN)) {
            item.audioEn = cursor.getInt(cursor.getColumnIndex(COLUMN_AUDIO_EN));
        }
        if (columns.contains(COLUMN_SEQUENCE)) {
            item.sequence = cursor.getInt(cursor.getColumnIndex(COLUMN_SEQUENCE));
        }
        return item;
    }

    /**
     * Maps each set bit of flags to its column name, giving the projection that both the query and
     * readCatalogItem use.
     */
    private static List<String> buildColumns(long flags) {
        // The list order becomes the projection order; flags equal to FLAG_ID alone gives ["_id"].
        List<String> columnsList = new LinkedList<String>();
        if ((flags & FLAG_ID) != 0) {
            columnsList.add(COLUMN_ID);
        }
        if ((flags & FLAG_BOOK_ID) != 0) {
            columnsList.add(COLUMN_BOOK_ID);
        }
        if ((flags & FLAG_PARENT_ID) != 0) {
            columnsList.add(COLUMN_PARENT_ID);
        }
        if ((flags & FLAG_NAME) != 0) {
            columnsList.add(COLUMN_NAME);
        }
        if ((flags & FLAG_SHORT_NAME) != 0) {
            columnsList.add(COLUMN_SHORT_NAME);
        }
        if ((flags & FLAG_PAGE_NO) != 0) {
            columnsList.add(COLUMN_PAGE_NO);
        }
        if ((flags & FLAG_AUDIO) != 0) {
            columnsList.add(COLUMN_AUDIO);
        }
        if ((flags & FLAG_AUDIO_URI) != 0) {
            columnsList.add(COLUMN_AUDIO_URI);
        }
        if ((flags & FLAG_AUDIO_ST) != 0) {
            columnsList.add(COLUMN_AUDIO_ST);
        }
        if ((flags & FLAG_AUDIO_EN) != 0) {
            columnsList.add(COLUMN_AUDIO_EN);
        }
        if ((flags & FLAG_SEQUENCE) != 0) {
            columnsList.add(COLUMN_SEQUENCE);
        }
        if ((flags & FLAG_LEVEL) != 0) {
            columnsList.add(COLUMN_LEVEL);
        }
        return columnsList;
    }


    /**
     * Plain data holder with public fields, filled by readCatalogItem; it is Serializable so items
     * can be passed through Java serialization, and its fixed serialVersionUID keeps the stream
     * class version stable.
     */
    public static class CatalogItem implements Serializable{

        private static final long serialVersionUID = 1L;
        public int id;
        public int bookId;
        public int parentId;
        public String name;
        public int level;  // 层高等级
        public String shortName;
        /**
         * Raw blob from the audio column, set only when FLAG_AUDIO was requested.
         */
        public byte[] audio;
        /**
         * Holds the URI with its placeholders already expanded, or an empty string when the column
         * was NULL.
         */
        public String audioUri;
        public String pageNo;
        public int audioSt;
        public int audioEn;
        public int sequence;
        @Override
        public String toString() {
            // Prints only id, name and level; the other fields are left out of the text.
            return  " id: " + id + "  name:" + name + " level:" + level;
        }
    }
    
}
