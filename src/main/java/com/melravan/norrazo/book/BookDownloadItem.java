/*
 * Gives read-only access to a bundled SQLite book database stored as <name>.db under the cache
 * path's dict/ folder, keeping one object per database name. Each query method first calls openDb,
 * which opens the file the first time it is needed and keeps the connection for later calls. It
 * then hands that connection to a BookDao, PressDao, PageDao, CatalogQuery or WordBookQuery
 * helper. When the file is missing or cannot be opened, queries return an empty list, null or an
 * empty string instead of throwing. The stored version is compared with
 * BookPackageUtils.getBookCategory to decide whether the file is current, and close drops the
 * connection so the next query reopens it.
 */
package com.melravan.norrazo.book;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;

import com.melravan.norrazo.database.CorruptionHandler;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.FileUtils2;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookDownloadItem {
    private final String dbName;
    private SQLiteDatabase database;
    private boolean opened;
    /**
     * Schema version captured by the last successful open; meaningful only while opened is true.
     */
    private int dbVersion;
    /**
     * Cache of one instance per database name, so every caller asking for the same name shares one
     * connection and one opened flag.
     */
    private static HashMap<String, BookDownloadItem> INSTANCES = new HashMap<>();
    private BookDownloadItem(String dbName){
        this.dbName = dbName;
    }

    /**
     * The dict/ folder under the cache path is created on the first request for a name, so the
     * directory exists before any file is built into it; later requests for that name return the
     * cached object without touching the disk.
     */
    public static BookDownloadItem getInstance(String dbName) {
        BookDownloadItem instance = INSTANCES.get(dbName);
        if(instance == null){
            String magicPhotosDir = GlobalConfig.getCachePath() + "dict/";
            File file = new File(magicPhotosDir);
            if(!file.exists()) file.mkdirs();
            instance = new BookDownloadItem(dbName);
            INSTANCES.put(dbName, instance);
        }
        return instance;
    }

    public String getDictDir() {
        return GlobalConfig.getCachePath() + "dict/";
    }

    public String getDbFileName(){
        return dbName + ".db";
    }

    public boolean isDbExists(){
        String newDbName = getDictDir() + getDbFileName();
        File newDb = new File(newDbName);
        return newDb.exists();
    }

    /**
     * Current when the file exists and its version reaches the minimum from
     * getBookCategory(dbName): for "norrazo_inner" that minimum is 1, and for a name starting with
     * "book" it is 5. A missing file makes both this and needsUpgrade false.
     */
    public boolean isUpToDate(){
        return isDbExists() && getDbVersion() >= BookPackageUtils.getBookCategory(dbName);
    }

    public boolean needsUpgrade(){
        return isDbExists() && getDbVersion() < BookPackageUtils.getBookCategory(dbName);
    }

    /**
     * opened is reset even when no connection is held, so the next query reopens the file and
     * rereads its version, for example after the file has been replaced.
     */
    public void close() {
        if(database != null){
            database.close();
            database = null;
        }
        opened = false;
    }

    /**
     * Returns 0 when the file is missing or fails to open; otherwise it returns the version read
     * by the first successful open, which later calls do not reread.
     */
    public int getDbVersion() {
        return !openDb() ? 0 : dbVersion;
    }

    public long getDbFileSize(){
        String dbName = getDictDir() + getDbFileName();
        return FileUtils2.getFileSize(dbName);
    }

    @SuppressLint("NewApi")
    private boolean openDb(){
        // opened becomes true only after a successful open, so a missing or broken file is tried
        // again on every call rather than remembered as failed.
        if(!opened){
            String oldDbName = getDictDir() + getDbFileName();
            File oldDb = new File(oldDbName);
            if(!oldDb.exists()) return false;

            try {
                // Releases up to ICE_CREAM_SANDWICH_MR1 use the three-argument openDatabase; later
                // ones also pass a CorruptionHandler.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                    database = SQLiteDatabase.openDatabase(oldDbName, null, SQLiteDatabase.OPEN_READONLY);
                } else {
                    database = SQLiteDatabase.openDatabase(oldDbName, null, SQLiteDatabase.OPEN_READONLY, new CorruptionHandler());
                }
                // getVersion returns SQLite's user_version, which is whatever value the builder of
                // the file stored.
                dbVersion = database.getVersion();
            } catch (Exception e) {
                // Element 0 of a fresh Throwable's stack trace is this method, so the report
                // carries this file and line as its location.
                StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
                AnalyticsHelper.trackErrorReport(stackTraceElement.getFileName()+":"+ stackTraceElement.getLineNumber(), e.toString(), "error_report_db", "error_db_key_book");
                return false;
            }

            opened = true;
        }


        return true;
    }

    /**
     * Each query below repeats the same guard: it calls openDb first and, when that fails, returns
     * an empty result without touching database, which may be null.
     */
    public List<PressDao.Press> getPressesByIds(List<Integer> pressIds, long category) {
        if (!openDb()) return new ArrayList<>();
        return PressDao.queryPressesByIds(database, pressIds, category);
    }

    public ArrayList<PressDao.Press> getPressesByShortName(String shortName, long category) {
        if (!openDb()) return new ArrayList<>();
        return PressDao.queryPressesByShortName(database, shortName, category);
    }

    public PressDao.Press getPressById(int id) {
        if (!openDb()) return null;
        return PressDao.queryPressById(database, id);
    }

    public List<BookDao.Book> getBooksByGrade(int grade, long which) {
        if(!openDb()) return new ArrayList<BookDao.Book>(0);
        return BookDao.queryByGrade(database, grade, which);
    }

    public List<BookDao.Book> getBooksByIds(List<Integer> ids, long which) {
        if(!openDb()) return new ArrayList<BookDao.Book>(0);
        return BookDao.queryByIds(database, ids, which);
    }

    /**
     * Unlike the neighbouring queries, this one takes no which argument and always passes 967L.
     */
    public ArrayList<BookDao.Book> getBooksByGradeAndPress(int grade, int pressId) {
        if(!openDb()) return new ArrayList<BookDao.Book>(0);
        return BookDao.queryByGradeAndPress(database, grade, pressId, 967L);
    }

    public List<BookDao.Book> getBooksByPress(int pressId, long which) {
        if (!openDb()) return new ArrayList<BookDao.Book>(0);
        return BookDao.queryByPress(database, pressId, which);
    }

    public BookDao.Book getBookById(int id, long which) {
        if (!openDb()) return null;
        return BookDao.findById(database, id, which);
    }

    public BookDao.Book getBookByResource(String resource, long which) {
        if (!openDb()) return null;
        return BookDao.findByResource(database, resource, which);
    }

    public ArrayList<BookDao.Book> getAllBooks(long which) {
        if(!openDb()) return new ArrayList<BookDao.Book>(0);
        return BookDao.queryAll(database, which);
    }

    public List<PageDao.Page> getPagesByBook(int bookId){
        if(!openDb()) return new ArrayList<PageDao.Page>(0);
        // The caller cannot choose which here; it is fixed at 94L.
        return PageDao.queryPagesByBook(database, bookId, 94L);
    }

    public List<PageDao.Page> getPagesByIds(List<Integer> ids, long which) {
        if (!openDb()) return new ArrayList<PageDao.Page>(0);
        return PageDao.queryPagesByIds(database, ids, which);
    }

    /**
     * Returns null both when the database cannot be opened and when no page row matches bookId,
     * pageNumber and partition, and logs in each case.
     */
    public Bitmap getPageImage(int bookId, int pageNumber, int partition){
        if(!openDb()) {
            Logger.log();
            return null;
        }
        PageDao.Page page = PageDao.queryPage(database, bookId, 32L, pageNumber, partition);
        if(page != null) return page.image;
        Logger.log();
        return null;
    }

    public List<CatalogQuery.CatalogItem> getCatalogByBook(int bookId, long which) {
        if (!openDb()) return new ArrayList<CatalogQuery.CatalogItem>(0);
        return CatalogQuery.queryBookCatalog(database, bookId, which);
    }

    public List<CatalogQuery.CatalogItem> getTopLevelCatalog(int bookId, long which) {
        if (!openDb()) return new ArrayList<CatalogQuery.CatalogItem>(0);
        return CatalogQuery.queryTopLevelCatalog(database, bookId, which);
    }

    public List<CatalogQuery.CatalogItem> getCatalogByIds(List<Integer> ids, long which) {
        if (!openDb()) return new ArrayList<CatalogQuery.CatalogItem>(0);
        return CatalogQuery.queryCatalogByIds(database, ids, which);
    }

    public List<CatalogQuery.CatalogItem> getChildCatalog(int parentId, long which) {
        if (!openDb()) return new ArrayList<CatalogQuery.CatalogItem>(0);
        return CatalogQuery.queryChildren(database, parentId, which);
    }

    public CatalogQuery.CatalogItem getCatalogById(int id, long which) {
        if (!openDb()) return null;
        return CatalogQuery.queryById(database, id, which);
    }

    public String getCacheAudioFiles(int bookId) {
        if (!openDb()) return null;
        return CatalogQuery.cacheAudioFiles(database, bookId);
    }

    /**
     * Unlike the list queries above, this and getUnitIds return null rather than an empty list
     * when the file cannot be opened, so callers must check for null.
     */
    public List<WordBookQuery.WordRecord> getWordRecords(int unitId, long which) {
        if (!openDb()) return null;
        return WordBookQuery.queryRecordsByUnit(database, unitId, which);
    }

    public List<Integer> getUnitIds(int bookId) {
        if (!openDb()) return null;
        return WordBookQuery.queryUnitIdsByBook(database, bookId);
    }

    /**
     * Returns an empty string rather than null when the file cannot be opened.
     */
    public String cacheAudio(int bookId, boolean isMale) {
        if(!openDb()) return "";
        return WordBookQuery.cacheAudio(database, bookId, isMale);
    }

    public BookDao.Book getBookByBarcode(String barcode, long which) {
        if (!openDb()) return null;
        return BookDao.findByBarcode(database, barcode, which);
    }
}
