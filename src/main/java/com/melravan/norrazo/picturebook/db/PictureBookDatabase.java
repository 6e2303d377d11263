/*
 * Gives one object per book name, wrapping a read-only SQLite file stored at the cache path plus
 * picture_book/<name>.db. The first call that needs the file opens it, and the handle and its
 * schema version stay cached until close(). The page, sentence and audio methods pass the open
 * handle to PageTable, SentenceTable and BookTable. They return an empty list, null or false when
 * the file is missing or cannot be opened. Freshness is judged by comparing the file's version
 * with BookPackageUtils.getBookCategory for the same name.
 */
package com.melravan.norrazo.picturebook.db;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.melravan.norrazo.book.BookPackageUtils;
import com.melravan.norrazo.database.CorruptionHandler;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.FileUtils2;
import com.melravan.norrazo.utils.GlobalConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureBookDatabase {

    /**
     * One instance per name for the life of the process. Entries are added by getInstance and not
     * removed, not even by close().
     */
    private static Map<String, PictureBookDatabase> instances = new HashMap<>();

    private final String name;
    private SQLiteDatabase database;
    private boolean opened;
    private int version;

    private PictureBookDatabase(String name) {
        this.name = name;
    }

    /**
     * Creates the shared picture_book directory on the first request for a name, so later file
     * checks have a parent folder. Repeat calls return the cached instance without touching the
     * disk.
     */
    public static PictureBookDatabase getInstance(String name) {
        PictureBookDatabase database = instances.get(name);
        if (database == null) {
            String directory = GlobalConfig.getCachePath() + "picture_book/";
            File dir = new File(directory);
            boolean exist = dir.exists();
            if (!exist) dir.mkdirs();
            database = new PictureBookDatabase(name);
            instances.put(name, database);
        }
        return database;
    }

    public String getDirectory() {
        return GlobalConfig.getCachePath() + "picture_book/";
    }

    public String getFileName() {
        return name + ".db";
    }

    public boolean fileExists() {
        String filePath = getDirectory() + getFileName();
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Both checks open the database through getVersion and leave it open. A file that exists but
     * fails to open reports version 0, so a category of 2, for example, makes it outdated and not
     * up to date.
     */
    public boolean isUpToDate() {
        return fileExists() && getVersion() >= BookPackageUtils.getBookCategory(name);
    }

    public boolean isOutdated() {
        return fileExists() && getVersion() < BookPackageUtils.getBookCategory(name);
    }

    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        opened = false;
    }

    public int getVersion() {
        if (!openDatabase()) return 0;
        return version;
    }

    public long getFileSize() {
        String filePath = getDirectory() + getFileName();
        return FileUtils2.getFileSize(filePath);
    }

    @SuppressLint("NewApi")
    private boolean openDatabase() {
        if (!opened) {
            String filePath = getDirectory() + getFileName();
            File file = new File(filePath);
            if (!file.exists()) return false;
            try {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY);
                } else {
                    database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY, new CorruptionHandler());
                }
                // Read once per open and cached, so getVersion does not query the database again.
                version = database.getVersion();
            } catch (Exception ex) {
                StackTraceElement fileMarker = new Throwable().getStackTrace()[0];
                AnalyticsHelper.trackErrorReport(fileMarker.getFileName() + ":" + fileMarker.getLineNumber(), ex.toString(), "error_report_db", "error_db_key_book");
                return false;
            }
            opened = true;
        }
        return true;
    }

    public List<PageTable.PageItem> getPages(long flags) {
        if (!openDatabase()) return new ArrayList<>(0);
        return PageTable.queryPages(database, flags);
    }

    public PageTable.PageItem getPage(int id, long flags) {
        if (!openDatabase()) return null;
        return PageTable.queryPage(database, id, flags);
    }

    public List<SentenceTable.SentenceRecord> getSentences(long flags) {
        if (!openDatabase()) return new ArrayList<>(0);
        return SentenceTable.querySentences(database, flags);
    }

    public boolean exportAudio(String path) {
        if (!openDatabase()) return false;
        return BookTable.exportAudio(database, path);
    }
}
