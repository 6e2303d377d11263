/*
 * Gives read-only access to a synonym dictionary SQLite file in the cache "dict/" directory
 * through one lazily created instance, using the same open-once and version-guard flow as
 * SentenceDictionary. On first use openDatabase opens the file read-only and keeps the handle and
 * its user version until release is called. isEnabled compares that version with MIN_VERSION, and
 * a true result makes the queries return empty values. Query building and JSON parsing are handed
 * to SynonymQuery together with the open handle.
 */
package com.melravan.norrazo.dictionary.synonym;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.melravan.norrazo.database.BaseDatabase;
import com.melravan.norrazo.database.CorruptionHandler;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.FileUtils2;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.Logger;

import java.io.File;
import java.util.List;

public class SynonymDictionary extends BaseDatabase {
    public static final String DB_FILE_NAME = "dictionary_synonym.db";
    public static final String TABLE_NAME = "dictionary_synonym";
    public static final int MIN_VERSION = 1;
    public static final int DB_VERSION = 1;

    private static SynonymDictionary INSTANCE = null;

    private SQLiteDatabase database = null;
    private int dbVersion = 0;

    private SynonymDictionary() {
        super();
    }

    /**
     * The first call creates the instance and makes sure the "dict/" directory exists; later calls
     * return the same object.
     */
    public static SynonymDictionary getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SynonymDictionary();

            String cachePath = GlobalConfig.getCachePath() + "dict/";
            File fDirBlog = new File(cachePath);
            if (!fDirBlog.exists()) {
                fDirBlog.mkdirs();
            }
        }
        return INSTANCE;
    }

    @Override
    public String getTableName() {
        // This is a directory, not a table name: joined with getDbName, it gives the path of the
        // database file.
        return GlobalConfig.getCachePath() + "dict/";
    }

    @Override
    public String getDbName() {
        return DB_FILE_NAME;
    }

    @Override
    public String getAssetPath() {
        return TABLE_NAME;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * 查阅自定义目录中是否存在数据库文件，若是没有则被视为没有词典数据
     */
    @Override
    public boolean isWritable() {
        String fileName = getTableName() + getDbName();
        File file = new File(fileName);
        return file.exists();
    }

    @Override
    public boolean isEnabled() {
        // Once created, getInstance() returns this same object. For example, a file that is
        // present with version 0 (including a file that fails to open) gives 0 < 1, which is true;
        // version 1 gives false, and the queries run.
        return this.isWritable() && (getInstance().getVersion() < MIN_VERSION);
    }

    @Override
    public void release() {
        if (database != null) {
            database.close();
            database = null;
        }

        // Lets the next call reopen the file and read its version again.
        initialized = false;
    }

    @Override
    public int getVersion() {
        if (!openDatabase()) {
            return 0;
        }
        return dbVersion;
    }

    @Override
    public long getUpdateTime() {
        return FileUtils2.getLastModified(getTableName() + getDbName());
    }

    @SuppressLint("NewApi")
    private boolean openDatabase() {
        if (!initialized) {
            String fileName = getTableName() + getDbName();
            File file = new File(fileName);
            // Returns false without marking initialized, so the open is tried again on a later
            // call.
            if (!file.exists()) {
                return false;
            }

            try {
                // the overload taking an error handler exists from API 16 on
                if (Build.VERSION.SDK_INT <= 15) {
                    database = SQLiteDatabase.openDatabase(fileName, null, SQLiteDatabase.OPEN_READONLY);
                } else {
                    database = SQLiteDatabase.openDatabase(fileName, null, SQLiteDatabase.OPEN_READONLY,
                            new CorruptionHandler());
                }

                // The version is cached here, and getVersion reports this value until release is
                // called.
                dbVersion = database.getVersion();

            } catch (Exception e) {
                final StackTraceElement el = new Throwable().getStackTrace()[0];
                AnalyticsHelper.trackErrorReport(el.getFileName() + ":" + el.getLineNumber(), e.toString(),
                        "error_report_db", "error_db_key_dict");
                return false;

            }

            // Set only after a successful open; a failure returns earlier and is tried again on
            // the next call.
            initialized = true;
        }
        return true;
    }

    /**
     * Returns an empty WordEntry when the file cannot be opened or its version is below
     * MIN_VERSION.
     */
    public SynonymQuery.WordEntry queryWord(String word, long flag) {

        if (!openDatabase()) {
            return new SynonymQuery.WordEntry();
        }
        if (isEnabled()) {
            Logger.log(DB_FILE_NAME + " database is need update");
            return new SynonymQuery.WordEntry();
        }
        SynonymQuery.WordEntry result = SynonymQuery.queryWord(database, word, flag);
        return result;
    }

    /**
     * Returns null rather than an empty list when the file cannot be opened or isEnabled is true.
     */
    public List<SynonymQuery.WordEntry> queryAll(long flag) {
        List<SynonymQuery.WordEntry> result = null;
        if (openDatabase()) {
            if (isEnabled()) {
                Logger.log(DB_FILE_NAME + " database is need update");
            } else {
                result = SynonymQuery.queryAll(database, flag);
            }
        }
        return result;
    }
}
