/*
 * Reads rows of the page table into Page objects, choosing the columns from a bit mask of FLAG_
 * constants. Each query method turns its flags into a column list with columnsFor, always adding
 * the id bit, runs the query, and hands each row to readPage. readPage fills only the requested
 * fields, decoding the image blob into a bitmap and the anchors blob into Anchor records through
 * ByteReader. Errors are reported to AnalyticsHelper; when a list query runs out of memory, it
 * recycles the bitmaps read so far and repeats itself without the image column.
 */
package com.melravan.norrazo.book;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.Logger;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PageDao {

    /**
     * Bit flags for choosing columns, combined with OR; for example FLAG_PAGE_NO | FLAG_IMG is 40,
     * and columnsFor maps each set bit to one column.
     */
    public static final long FLAG_ID = 1;

    public static final long FLAG_BOOK_ID = 2;

    public static final long FLAG_UNIT_ID = 4;

    public static final long FLAG_PAGE_NO = 8;

    public static final long FLAG_ANCHORS = 16;

    public static final long FLAG_IMG = 32;

    public static final long FLAG_IMG_URI = 64;
    private static final String PAGE_TABLE = "page";
    private static final String ID_COLUMN = "_id";
    private static final String BOOK_ID_COLUMN = "book_id";
    private static final String UNIT_ID_COLUMN = "unit_id";
    private static final String IMG_COLUMN = "img";
    private static final String IMG_URI_COLUMN = "img_uri";
    private static final String PAGE_NO_COLUMN = "page_no";
    private static final String ANCHORS_COLUMN = "anchors";
    private static final String SEQUENCE_COLUMN = "sequence";

    static List<Page> queryPagesByBook(SQLiteDatabase database, int bookId, long flags) {
        // The id bit is forced on so every returned Page carries its row id whatever the caller
        // asked for.
        flags = flags | FLAG_ID;
        List<String> columns = columnsFor(flags);
        String selection = BOOK_ID_COLUMN + "=" + bookId;

        // Returned unchanged when no rows match or the query fails before any row is read, so
        // callers get an empty list rather than null.
        List<Page> pages = new ArrayList<Page>(0);

        Cursor cursor = null;
        try {
            cursor = database.query(
                    PAGE_TABLE, columns.toArray(new String[0]), selection, null, null, null,
                    SEQUENCE_COLUMN + " ASC");

            if (null != cursor && cursor.getCount() > 0) {
                // Replaced by a list sized to the row count; if an exception strikes partway
                // through the loop, the rows read so far are what the method returns.
                pages = new ArrayList<Page>(cursor.getCount());

                // getCount() > 0 guarantees moveToFirst lands on a row, so the do-while can read
                // the first row before testing moveToNext.
                cursor.moveToFirst();
                do {
                    Page page = readPage(columns, cursor);
                    pages.add(page);
                } while (cursor.moveToNext());

            }

        } catch (Exception e) {
            // The first frame of a fresh Throwable is this method itself, so the report key is
            // this file's name and the line of this catch block, joined by a colon.
            StackTraceElement[] stes = new Throwable().getStackTrace();
            StackTraceElement ste = stes[0];
            String fileName = ste.getFileName();
            String lineNumber = String.valueOf(ste.getLineNumber());
            String errorTrack = fileName + ":" + lineNumber;
            String error = e.toString();
            AnalyticsHelper.trackErrorReport(errorTrack, error, "error_report_db", "error_db_key_book");
        } catch (OutOfMemoryError oe) {
            StackTraceElement[] stes = new Throwable().getStackTrace();
            StackTraceElement ste = stes[0];
            String fileName = ste.getFileName();
            String lineNumber = String.valueOf(ste.getLineNumber());
            String errorTrack = fileName + ":" + lineNumber;
            String error = oe.toString();
            AnalyticsHelper.trackErrorReport(errorTrack, error, "error_report_db", "error_db_key_book");

            // Bitmaps decoded before the failure are recycled and dropped so their pixel memory
            // can be reclaimed before the retry.
            for (Page temp : pages) {
                if (null != temp.image) {
                    temp.image.recycle();
                    temp.image = null;
                }
            }
            pages.clear();
            System.gc();
            flags = flags & ~FLAG_IMG;//我确保在起码不存在image对象
            // Retries with the image column removed; the retry's result replaces the partial list,
            // and this call's own cursor is closed by finally only after the retry returns.
            pages = queryPagesByBook(database, bookId, flags);
        }  finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return pages;
    }

    static List<Page> queryPagesByIds(SQLiteDatabase database, List<Integer> ids, long flags) {
        List<Page> pages = new ArrayList<Page>(0);

        // A null or empty id list returns an empty list without touching the database, which also
        // keeps the selection builder below from trimming an empty buffer.
        if (null == ids || ids.size() == 0){
            return pages;
        }

        flags = flags | FLAG_ID;
        List<String> columns = columnsFor(flags);
        StringBuffer sb = new StringBuffer();
        int idsCount = ids.size();
        int id;
        // Builds one _id=N term per id; duplicate ids only repeat a term, and a matching row is
        // still returned once.
        for (int i = 0; i < idsCount; i++) {
            id = ids.get(i);
            sb.append(ID_COLUMN);
            sb.append("=");
            sb.append(id);
            sb.append(" OR ");
        }

        // Strips the trailing ' OR ' (four characters), so ids 3 and 7 give _id=3 OR _id=7.
        String selection = sb.substring(0, sb.length() - 4);

        Cursor cursor = null;
        try {
            // No ORDER BY is given, so rows come back in whatever order SQLite returns, not in the
            // order of the ids list.
            cursor = database.query(
                    PAGE_TABLE, columns.toArray(new String[0]), selection, null, null, null, null);

            if (null != cursor && cursor.getCount() > 0) {
                pages = new ArrayList<Page>(cursor.getCount());

                cursor.moveToFirst();
                do {
                    Page page = readPage(columns, cursor);
                    pages.add(page);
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
        } catch (OutOfMemoryError ooe) {
            StackTraceElement[] stes = new Throwable().getStackTrace();
            StackTraceElement ste = stes[0];
            String fileName = ste.getFileName();
            String lineNumber = String.valueOf(ste.getLineNumber());
            String errorTrack = fileName + ":" + lineNumber;
            String error = ooe.toString();
            AnalyticsHelper.trackErrorReport(errorTrack, error, "error_report_db", "error_db_key_book");

            for (Page temp : pages) {
                if (null != temp.image) {
                    temp.image.recycle();
                    temp.image = null;
                }
            }
            pages.clear();
            System.gc();
            flags = flags & ~FLAG_IMG;
            // Same fallback as the by-book query: the same ids are read again without images.
            pages = queryPagesByIds(database, ids, flags);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return pages;
    }

    static Page queryPage(SQLiteDatabase database, int pageId, long flags, int unitIdOfBook, int pressId) {
        flags = flags | FLAG_ID;
        List<String> columns = columnsFor(flags);
        String selection = ID_COLUMN + "=" + pageId;

        // Starts as a blank Page, so a missing row or an Exception yields a Page with id 0 and
        // null fields rather than null.
        Page page = new Page();

        Cursor cursor = null;
        try {
            cursor = database.query(
                    PAGE_TABLE, columns.toArray(new String[0]), selection, null, null, null, null);

            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                page = readPage(columns, cursor);
            }
        } catch (Exception e) {
            StackTraceElement[] stes = new Throwable().getStackTrace();
            StackTraceElement ste = stes[0];
            String fileName = ste.getFileName();
            String lineNumber = String.valueOf(ste.getLineNumber());
            String errorTrack = fileName + ":" + lineNumber;
            String error = e.toString();
            AnalyticsHelper.trackErrorReport(errorTrack, error, "error_report_db", "error_db_key_book");
            Logger.dialog(error);
        } catch (OutOfMemoryError oe) {
            StackTraceElement[] stes = new Throwable().getStackTrace();
            StackTraceElement ste = stes[0];
            String fileName = ste.getFileName();
            String lineNumber = String.valueOf(ste.getLineNumber());
            String errorTrack = fileName + ":" + lineNumber;
            String error = oe.toString();
            AnalyticsHelper.trackErrorReport(errorTrack, error, "error_report_db", "error_db_key_book");

            if (null != page && null != page.image) {
                page.image.recycle();
                page.image = null;
            }
            // Unlike the list queries, running out of memory here gives null instead of a retry,
            // so callers must handle both a blank Page and null.
            page = null;
            Logger.dialog(error);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return page;
    }

    /**
     * Fills only fields whose columns are in the projection, so getColumnIndex always finds them;
     * unrequested fields keep their defaults of 0 or null.
     */
    private static Page readPage(List<String> columns, Cursor cursor) throws FileNotFoundException {
        Page page = new Page();

        if (columns.contains(ID_COLUMN)) {
            page.id = cursor.getInt(cursor.getColumnIndex(ID_COLUMN));
        }

        if (columns.contains(PAGE_NO_COLUMN)) {
            page.pageNo = cursor.getString(cursor.getColumnIndex(PAGE_NO_COLUMN));
            if (null == page.pageNo) {
                page.pageNo = "";
            }
        }

        if (columns.contains(BOOK_ID_COLUMN)) {
            page.bookId = cursor.getInt(cursor.getColumnIndex(BOOK_ID_COLUMN));
        }

        if (columns.contains(UNIT_ID_COLUMN)) {
            page.unitId = cursor.getInt(cursor.getColumnIndex(UNIT_ID_COLUMN));
        }

        if (columns.contains(ANCHORS_COLUMN)) {
            byte[] anchorsData = cursor.getBlob(cursor.getColumnIndex(ANCHORS_COLUMN));
            // A null anchors blob becomes an empty array, so callers can iterate without a null
            // check.
            if (null == anchorsData) {
                page.anchors = new Anchor[0];
            } else {
                page.anchors = parseAnchors(anchorsData);
            }
        }

        if (columns.contains(IMG_COLUMN)) {
            byte[] image = cursor.getBlob(cursor.getColumnIndex(IMG_COLUMN));
            // A null image blob leaves image null, and decodeByteArray also returns null when the
            // bytes are not a decodable image.
            if (null != image) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel, half of the default ARGB_8888, and drops the
                // alpha channel.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                page.image = BitmapFactory.decodeByteArray(image, 0, image.length, opts);
            }
        }

        if (columns.contains(IMG_URI_COLUMN)) {
            page.imageUri = cursor.getString(cursor.getColumnIndex(IMG_URI_COLUMN));
            if (null == page.imageUri) {
                page.imageUri = "";
            } else {
                // Expands the [i] and [a] placeholders in the stored path into fixed base
                // addresses for images and audio; a null path becomes an empty string instead.
                page.imageUri = page.imageUri.replace("[i]", "http://img.storage.example");
                page.imageUri = page.imageUri.replace("[a]", "http://audio.storage.example");
            }
        }

        return page;
    }

    /**
     * Output order follows the flag bits, not the caller; flags 41 (id, page number, image) give
     * _id, page_no, img.
     */
    private static List<String> columnsFor(long flags) {
        List<String> columns = new LinkedList<String>();
        if ((FLAG_ID & flags) != 0) {
            columns.add(ID_COLUMN);
        }
        if ((FLAG_BOOK_ID & flags) != 0) {
            columns.add(BOOK_ID_COLUMN);
        }
        if ((FLAG_UNIT_ID & flags) != 0) {
            columns.add(UNIT_ID_COLUMN);
        }
        if ((FLAG_PAGE_NO & flags) != 0) {
            columns.add(PAGE_NO_COLUMN);
        }
        if ((FLAG_ANCHORS & flags) != 0) {
            columns.add(ANCHORS_COLUMN);
        }
        if ((FLAG_IMG & flags) != 0) {
            columns.add(IMG_COLUMN);
        }
        if ((FLAG_IMG_URI & flags) != 0) {
            columns.add(IMG_URI_COLUMN);
        }
        return columns;
    }

    /**
     * Each anchor takes 19 bytes: five shorts (10), two ints (8) and one extra byte (1). A 40-byte
     * blob yields 2 anchors and its last 2 bytes are ignored, so the reader never runs past the
     * end.
     */
    private static Anchor[] parseAnchors(byte[] anchorData) {
        // each record: five shorts, two ints and one trailing byte
        int size4Unit = 19;

        int anchorSize = anchorData.length / size4Unit;

        Anchor[] anchors = new Anchor[anchorSize];

        ByteReader byteReader = new ByteReader(anchorData);
        for (int i = 0; i < anchorSize; i++) {
            Anchor anchor = new Anchor();
            anchor.left = byteReader.readShort();
            anchor.top = byteReader.readShort();
            anchor.right = byteReader.readShort();
            anchor.bottom = byteReader.readShort();
            anchor.flags = byteReader.readShort();
            // The record stores end time before start time, so these two reads must stay in this
            // order.
            anchor.endTime = byteReader.readInt();
            anchor.startTime = byteReader.readInt();
            // The trailing byte is read only to advance to the next record.
            byteReader.readByte();

            anchors[i] = anchor;
        }

        return anchors;
    }

    /**
     * Holds one page row; which fields are filled depends on the flags passed to the query.
     */
    public static class Page {

        /**
         * id
         */
        public int id;

        /**
         * 页码
         */
        public String pageNo;

        /**
         * 书本id
         */
        public int bookId;

        /**
         * 所属unit的id
         */
        public int unitId;

        /**
         * 热区
         */
        public Anchor[] anchors;

        /**
         * 页面图片
         */
        public Bitmap image;

        /**
         * 页面图片的路径
         */
        public String imageUri;

    }

    /**
     * One rectangle from the anchors blob, with its time range and flags; parseAnchors never sets
     * text, so it stays null.
     */
    public static class Anchor {

        public int left;

        public int top;

        public int right;

        public int bottom;

        public int startTime;

        public int endTime;

        public int flags;

        public String text;
    }

    /**
     * Sequential big-endian reader over a byte array; each read advances position and throws
     * ArrayIndexOutOfBoundsException if it passes the end.
     */
    private static class ByteReader {

        private final byte[] data;

        private int position = 0;

        public ByteReader(byte[] data) {
            this.data = data;
        }

        /**
         * Each byte is masked to 0..255 before shifting so sign bits don't spread; bytes 00 00 01
         * 2C give 300.
         */
        private int bytesToInt(byte[] src) {
            int s1 = src[0] & 0xFF;
            int s2 = src[1] & 0xFF;
            int s3 = src[2] & 0xFF;
            int s4 = src[3] & 0xFF;
            return (s1 << 24) | (s2 << 16) | (s3 << 8) | s4;
        }

        /**
         * The high byte is left unmasked, and its sign extension is cut off by the cast to short,
         * so bytes FF 10 give the signed value -240.
         */
        private short bytesToShort(byte[] src) {
            int s1 = src[0] << 8;
            int s2 = src[1] & 0xFF;
            return (short) (s1 | s2);
        }

        public int readInt() {
            byte[] temp = new byte[4];
            temp[0] = data[position++];
            temp[1] = data[position++];
            temp[2] = data[position++];
            temp[3] = data[position++];
            return bytesToInt(temp);
        }

        public short readShort() {
            byte[] temp = new byte[2];
            temp[0] = data[position++];
            temp[1] = data[position++];
            return bytesToShort(temp);
        }

        public byte readByte() {
            return data[position++];
        }
    }

}
