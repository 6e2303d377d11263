/*
 * Gives read-only access to a sentence dictionary kept as an SQLite file in the cache "dict/"
 * directory, through one lazily created instance. Each query first calls openDatabase, which opens
 * the file once and keeps the handle, its user version and the inherited initialized flag until
 * release clears them. isEnabled then compares that version with MIN_VERSION, and when it is true
 * the queries return empty values without reading any rows. Column selection and row parsing are
 * handed to SentenceQuery, which receives the open handle.
 */
package com.melravan.norrazo.dictionary.sentence;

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

public class SentenceDictionary extends BaseDatabase {
    public static final String DB_FILE_NAME = "dictionary_sentence.db";
    public static final String TABLE_NAME = "dictionary_sentence";
    public static final int MIN_VERSION = 1;
    public static final int DB_VERSION = 1;

    private static SentenceDictionary INSTANCE = null;

    private SQLiteDatabase database = null;
    private int dbVersion = 0;

    private SentenceDictionary() {
        super();
    }

    /**
     * The first call creates the instance and makes sure the "dict/" directory exists; later calls
     * return the same object without checking the directory again.
     */
    public static SentenceDictionary getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SentenceDictionary();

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
        // Returns the cache "dict/" directory; callers append getDbName to it to form the full
        // path of the database file.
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
        // True only when the file exists and its version is below MIN_VERSION. getVersion yields 0
        // when the file cannot be opened, so an existing file that fails to open gives 0 < 1,
        // which is true, and the queries return empty.
        return isWritable() && (getInstance().getVersion() < MIN_VERSION);
    }

    @Override
    public void release() {
        if (database != null) {
            database.close();
            database = null;
        }

        // Clearing the flag makes the next openDatabase call reopen the file and read its version
        // again.
        initialized = false;
    }

    @Override
    public int getVersion() {
        if (!openDatabase()) {
            return 0;
        }
        // The version is read once when the file is opened, so a replaced file is not seen until
        // release is called.
        return dbVersion;
    }

    @Override
    public long getUpdateTime() {
        return FileUtils2.getLastModified(getTableName() + getDbName());
    }

    @SuppressLint("NewApi")
    private boolean openDatabase() {
        // A missing file returns false without setting initialized, so a later call tries again
        // once the file appears.
        if (!initialized) {
            String fileName = getTableName() + getDbName();
            File file = new File(fileName);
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

                dbVersion = database.getVersion();

            } catch (Exception e) {
                // Frame 0 of a new Throwable is this method at this statement, which gives a
                // file:line tag for the error report.
                final StackTraceElement el = new Throwable().getStackTrace()[0];
                AnalyticsHelper.trackErrorReport(el.getFileName() + ":" + el.getLineNumber(), e.toString(),
                        "error_report_db", "error_db_key_dict");
                return false;

            }

            // This is reached only after a successful open, so a failed open is tried again on the
            // next call.
            initialized = true;
        }
        return true;
    }

    public SentenceQuery.SentenceResult queryWord(String word, long flag) {
        if (!openDatabase()) {
            return new SentenceQuery.SentenceResult();
        }
        // This runs after openDatabase, so the version it checks comes from the handle that was
        // just opened.
        if (isEnabled()) {
            Logger.log(DB_FILE_NAME + " database is need update");
            return new SentenceQuery.SentenceResult();
        }
        SentenceQuery.SentenceResult result = SentenceQuery.queryWord(database, word, flag);
        return result;
    }

    /**
     * Returns null when the file cannot be opened or isEnabled is true; otherwise it returns
     * SentenceQuery's list, which may be empty.
     */
    public List<SentenceQuery.SentenceResult> queryAll(long flag) {
        List<SentenceQuery.SentenceResult> result = null;
        if (openDatabase()) {
            if (isEnabled()) {
                Logger.log(DB_FILE_NAME + " database is need update");
            } else {
                result = SentenceQuery.queryAll(database, flag);
            }
        }
        return result;
    }
}
