/*
 * Creates and migrates the local SQLite database, with its setting, download, download_media,
 * download_book_info and search_history tables, and wraps the basic row operations on it. onCreate
 * builds every table for a fresh install. onUpgrade walks a fall-through switch so an old schema
 * gains each later change in turn, while a downgrade deletes the database file instead. The
 * insert, delete, update and replace wrappers get the writable database on each call and turn any
 * exception into an analytics error report plus a zero result. query shares one SQLiteQueryBuilder
 * across callers under a lock.
 */
package com.norrazo.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.Logger;

public class DictDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DictDataBaseHelper";

    public static final String DATABASE_NAME = "Dict.db";
    /**
     * The constructor takes its version as a parameter, so this constant only takes effect where
     * callers pass it in.
     */
    public static final int DATABASE_VERSION = 6; // update this value if database changed
    /**
     * Reused by every query call and given a new table each time, which is why query locks on it.
     */
    private final SQLiteQueryBuilder queryBuilder;

    /**
     * Handle cached from onCreate, onUpgrade or the first query; only query reads it, while the
     * write wrappers ask for getWritableDatabase each time.
     */
    private SQLiteDatabase database;
    private final Context context;

    /**
     * Passes a null cursor factory so the default cursors are used. The database opened is the one
     * named by the name argument, but the upgrade and downgrade paths delete the file named
     * DATABASE_NAME.
     */
    public DictDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;

        queryBuilder = new SQLiteQueryBuilder();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keeps the callback's handle so a later query can reuse it without opening the database
        // again.
        database = db;
        db.execSQL("CREATE TABLE IF NOT EXISTS \"setting\"( sdcard_path TEXT, login_type TEXT, login_info TEXT, text_4 TEXT, text_5 TEXT, text_6 TEXT, text_7 TEXT, text_8 TEXT, text_9 TEXT, text_10 TEXT, display_mode INTEGER, auto_download INTEGER, push INTEGER, push_vibrate INTEGER, push_voice INTEGER, book_id INTEGER, first_start INTEGER, mobile_voice INTEGER, main_prompt INTEGER, page_prompt INTEGER, page_prompt1 INTEGER, page_prompt2 INTEGER, page_prompt3 INTEGER, page_prompt4 INTEGER, page_prompt5 INTEGER, page_prompt6 INTEGER, show_anchor INTEGER, catalog_prompt INTEGER, catalog_prompt1 INTEGER, word_table_prompt INTEGER, show_translate INTEGER, picture_fanyi INTEGER, int_1 INTEGER, int_2 INTEGER, int_3 INTEGER, int_4 INTEGER, int_5 INTEGER, int_6 INTEGER, int_7 INTEGER, int_8 INTEGER, int_9 INTEGER, int_10 INTEGER, _id INTEGER PRIMARY KEY AUTOINCREMENT )");
        // Runs only on a fresh create; no upgrade step executes this statement.
        db.execSQL(SettingStore.insertDefaultRowSql);

        db.execSQL("CREATE TABLE IF NOT EXISTS \"download\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_name TEXT, service_version INTEGER, service_userversion TEXT, support_version INTEGER, update_content TEXT, download_url TEXT, resource_size INTEGER, local_downloaded_size INTEGER, resource_md5 TEXT, patch_url TEXT, patch_md5 TEXT, source_md5 TEXT, local_download_version INTEGER, patch_update INTEGER, text_1 TEXT, text_2 TEXT, text_3 TEXT, text_4 TEXT, text_5 TEXT, int_1 INTEGER, int_2 INTEGER, int_3 INTEGER, int_4 INTEGER, int_5 INTEGER)");

        // download_media is created from the DAO's own statement, while the version 1 upgrade step
        // builds the same columns inline, so the two must be kept in step.
        db.execSQL(DownloadMediaDao.CREATE_TABLE_SQL);

        db.execSQL("CREATE TABLE IF NOT EXISTS \"download_book_info\"( _id INTEGER PRIMARY KEY AUTOINCREMENT , book_id INTEGER , support_version INTEGER, service_version INTEGER, resource_size INTEGER,text_1 TEXT, text_2 TEXT, text_3 TEXT, text_4 TEXT, text_5 TEXT, int_1 INTEGER, int_2 INTEGER, int_3 INTEGER, int_4 INTEGER, int_5 INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS \"search_history\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, string TEXT, detail TEXT, type INTEGER, time INTEGER)");

        Log.i(TAG, "onCreate success !!!-----------------------------------------------------!!!");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        database = db;

        // When the old version is higher, the whole file named DATABASE_NAME is deleted and no
        // upgrade step runs.
        if (oldVersion > newVersion) {
            context.deleteDatabase(DATABASE_NAME);
            return;
        }

        String sql;
        // Each case falls through so all later upgrade steps run too.
        switch (oldVersion) {
            // Example: oldVersion 1 runs every step from here down, oldVersion 2 starts at the
            // setting columns, and oldVersion 4 or 5 only runs the download_book_info step.
            case 1:
                sql =
                        "CREATE TABLE IF NOT EXISTS \""
                                + DownloadMediaDao.TABLE_NAME
                                + "\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_name TEXT, download_url TEXT, resource_size INTEGER, local_downloaded_size INTEGER, icon blob, text_2 TEXT, text_3 TEXT, text_4 TEXT, text_5 TEXT, int_1 INTEGER, int_2 INTEGER, int_3 INTEGER, int_4 INTEGER, int_5 INTEGER)";
                db.execSQL(sql);

            case 2:
                // Add each setting column only when it is still missing.

                if (!SettingStore.hasPictureFanyiColumn(context)) {
                    // Old rows get picture_fanyi and int_6 to int_10 defaulted to 1, and int_1 to
                    // int_5 defaulted to 0; onCreate declares these columns without defaults.
                    sql = "ALTER TABLE setting ADD COLUMN picture_fanyi INTEGER DEFAULT 1";
                    db.execSQL(sql);
                }

                if (!SettingStore.hasInt1Column(context)) {
                    sql = "ALTER TABLE setting ADD COLUMN int_1 INTEGER DEFAULT 0";
                    db.execSQL(sql);
                }

                if (!SettingStore.hasInt2Column(context)) {
                    sql = "ALTER TABLE setting ADD COLUMN int_2 INTEGER DEFAULT 0";
                    db.execSQL(sql);
                }

                if (!SettingStore.hasInt3Column(context)) {
                    sql = "ALTER TABLE setting ADD COLUMN int_3 INTEGER DEFAULT 0";
                    db.execSQL(sql);
                }

                if (!SettingStore.hasInt4Column(context)) {
                    sql = "ALTER TABLE setting ADD COLUMN int_4 INTEGER DEFAULT 0";
                    db.execSQL(sql);
                }

                if (!SettingStore.hasInt5Column(context)) {
                    sql = "ALTER TABLE setting ADD COLUMN int_5 INTEGER DEFAULT 0";
                    db.execSQL(sql);
                }

                if (!SettingStore.hasInt6Column(context)) {
                    sql = "ALTER TABLE setting ADD COLUMN int_6 INTEGER DEFAULT 1";
                    db.execSQL(sql);
                }

                if (!SettingStore.hasInt7Column(context)) {
                    sql = "ALTER TABLE setting ADD COLUMN int_7 INTEGER DEFAULT 1";
                    db.execSQL(sql);
                }

                if (!SettingStore.hasInt8Column(context)) {
                    sql = "ALTER TABLE setting ADD COLUMN int_8 INTEGER DEFAULT 1";
                    db.execSQL(sql);
                }

                if (!SettingStore.hasInt9Column(context)) {
                    sql = "ALTER TABLE setting ADD COLUMN int_9 INTEGER DEFAULT 1";
                    db.execSQL(sql);
                }

                if (!SettingStore.hasInt10Column(context)) {
                    sql = "ALTER TABLE setting ADD COLUMN int_10 INTEGER DEFAULT 1";
                    db.execSQL(sql);
                }
            case 3:
                // The version 3 schema gains search_history; IF NOT EXISTS makes the step harmless
                // when the table is already there.
                db.execSQL("CREATE TABLE IF NOT EXISTS \"search_history\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, string TEXT, detail TEXT, type INTEGER, time INTEGER)");
            case 4:
            case 5:
                // Versions 4 and 5 share this step, and the IF NOT EXISTS guard makes it a no-op
                // when the table already exists.
                db.execSQL("CREATE TABLE IF NOT EXISTS \"download_book_info\"( _id INTEGER PRIMARY KEY AUTOINCREMENT , book_id INTEGER , support_version INTEGER, service_version INTEGER, resource_size INTEGER,text_1 TEXT, text_2 TEXT, text_3 TEXT, text_4 TEXT, text_5 TEXT, int_1 INTEGER, int_2 INTEGER, int_3 INTEGER, int_4 INTEGER, int_5 INTEGER)");

                Log.i(TAG, "onUpgrade success !!!-----------------------------------------------------!!!");
                break;
            default:
                // Any oldVersion outside 1 to 5, such as 0, changes no schema and is only logged.
                Logger.logUnknownVersion(oldVersion);
                break;
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls this when the stored version is above the requested one; all
        // stored data is dropped rather than migrated down.
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * Returns the new row id, -1 when SQLite rejects the row, or 0 when an exception was caught
     * and reported.
     */
    public long insert2(String table, ContentValues values) {
        long result = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            result = db.insert(table, null, values);
        } catch (Exception e) {
            // The Throwable is created here, so frame 0 gives this catch block's own file and
            // line, not the place the exception came from; every catch block in these files uses
            // the same pattern.
            StackTraceElement[] traceElements = new Throwable().getStackTrace();
            String location = traceElements[0].getFileName() + ":" + traceElements[0].getLineNumber();
            AnalyticsHelper.trackErrorReport(location, e.toString(), "error_report_provider", "error_provider_key");
        }
        return result;
    }

    /**
     * Returns null when the query throws, so callers must check for null; the returned cursor is
     * not closed here, and closing it is up to the caller.
     */
    public Cursor query(
            String table,
            String[] columns,
            String selection,
            String[] selectionArgs,
            String groupBy,
            String having,
            String sortOrder,
            String limit) {
        // A readable handle is opened only when no callback or earlier query has cached one, and
        // it stays cached for later calls.
        if (database == null) {
            database = super.getReadableDatabase();
        }
        // The shared builder is reconfigured on every call, so setting its table and running the
        // query are done together under the builder's lock.
        Cursor c = null;
        try {
            synchronized (queryBuilder) {
                queryBuilder.setTables(table);
                c = queryBuilder.query(database, columns, selection, selectionArgs, groupBy, having, sortOrder, limit);
            }
        } catch (Exception e) {
            StackTraceElement[] traceElements = new Throwable().getStackTrace();
            String location = traceElements[0].getFileName() + ":" + traceElements[0].getLineNumber();
            AnalyticsHelper.trackErrorReport(location, e.toString(), "error_report_provider", "error_provider_key");
        }
        return c;
    }

    /**
     * Returns the number of rows removed, or 0 after a reported exception, which callers cannot
     * tell apart from no match.
     */
    public int delete2(String table, String whereClause, String[] whereArgs) {
        int result = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            result = db.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            StackTraceElement[] traceElements = new Throwable().getStackTrace();
            String location = traceElements[0].getFileName() + ":" + traceElements[0].getLineNumber();
            AnalyticsHelper.trackErrorReport(location, e.toString(), "error_report_provider", "error_provider_key");
        }
        return result;
    }

    /**
     * Returns the number of rows changed, with 0 for both no match and a reported exception.
     */
    public int update2(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int result = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            result = db.update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            StackTraceElement[] traceElements = new Throwable().getStackTrace();
            String location = traceElements[0].getFileName() + ":" + traceElements[0].getLineNumber();
            AnalyticsHelper.trackErrorReport(location, e.toString(), "error_report_provider", "error_provider_key");
        }
        return result;
    }

    /**
     * Inserts or replaces the row as SQLite's INSERT OR REPLACE does, returning its row id, -1 on
     * a rejected row, or 0 after a reported exception.
     */
    public long replace2(String table, ContentValues values) {
        long result = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            result = db.replace(table, null, values);
        } catch (Exception e) {
            StackTraceElement[] traceElements = new Throwable().getStackTrace();
            String location = traceElements[0].getFileName() + ":" + traceElements[0].getLineNumber();
            AnalyticsHelper.trackErrorReport(location, e.toString(), "error_report_provider", "error_provider_key");
        }
        return result;
    }

    /**
     * Inserts all values in one transaction, all or nothing, and returns the array length on
     * success. Unlike the other wrappers it catches nothing, so an exception reaches the caller
     * once the transaction has ended.
     */
    public int bulkInsert(String table, ContentValues[] values) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // Returning here skips setTransactionSuccessful, so endTransaction rolls back rows
                // already inserted. For example, with three values and a failing second insert,
                // nothing is kept and 0 is returned.
                if (db.insert(table, null, value) < 0) return 0;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // An empty array inserts nothing and also returns 0.
        return values.length;
    }
}
