/*
 * Exposes the app's SQLite tables through a content provider at one authority, with one path per
 * table. Each operation matches the URI to a code, turns the code into a table name with
 * getTableName, and passes the call to the shared DictDatabaseHelper. A URI that matches nothing,
 * or that maps to a reserved code, gets an empty table name, so the call does nothing and returns
 * null or 0. Insert, delete and update notify observers of the URI; bulkInsert does not.
 */
package com.norrazo.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.melravan.norrazo.utils.Logger;

public class DictProvider extends ContentProvider {
    public static final String AUTHORITY = "com.melravan.norrazo";
    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY + "/");
    public static final Uri SETTING_URI = Uri
            .parse(BASE_URI.toString() + "setting");
    public static final Uri DOWNLOAD_URI = Uri.parse(BASE_URI.toString() + "download");
    public static final Uri DOWNLOAD_MEDIA_URI = Uri.parse(BASE_URI.toString() + "download_media");

    public static final Uri SEARCH_HISTORY_URI = Uri.parse(BASE_URI.toString() + "search_history");
    /**
     * This path reuses the table name, so renaming TABLE_NAME changes the URI and the matcher
     * entry together.
     */
    public static final Uri DOWNLOAD_BOOK_INFO_URI = Uri.parse(BASE_URI.toString() + DatabaseInfoTable.TABLE_NAME);
    private static final int CODE_SETTING = 1;
    private static final int CODE_DOWNLOAD = 2;
    private static final int CODE_DOWNLOAD_MEDIA = 3;
    /**
     * Codes 4 and 6 are reserved: no URI is registered for them, and getTableName returns an empty
     * name for them.
     */
    private static final int CODE_RESERVED_4 = 4;

    private static final int CODE_SEARCH_HISTORY = 5;
    private static final int CODE_RESERVED_6 = 6;
    private static final int CODE_DOWNLOAD_BOOK_INFO = 7;

    /**
     * Static and volatile, so every provider instance in the process shares one helper, set up in
     * onCreate.
     */
    private static volatile DictDatabaseHelper database;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "setting", CODE_SETTING);
        URI_MATCHER.addURI(AUTHORITY, "download", CODE_DOWNLOAD);
        URI_MATCHER.addURI(AUTHORITY, "download_media", CODE_DOWNLOAD_MEDIA);
        URI_MATCHER.addURI(AUTHORITY, "search_history", CODE_SEARCH_HISTORY);
        URI_MATCHER.addURI(AUTHORITY, DatabaseInfoTable.TABLE_NAME, CODE_DOWNLOAD_BOOK_INFO);
    }

    public DictProvider() {
    }

    @Override
    public boolean onCreate() {
        // The null check keeps a single helper per process even if onCreate runs again.
        if (database == null) {
            database = new DictDatabaseHelper(getContext(), "Dict.db", 6);
        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        if (uri != null) {
            // UriMatcher returns NO_MATCH, which is -1, for unknown paths; getTableName logs that
            // code and gives an empty name.
            final int code = URI_MATCHER.match(uri);
            String tableName = getTableName(code);
            if (TextUtils.isEmpty(tableName) == false) {
                // Group-by, having and limit are passed as null, and the caller's projection,
                // selection and sort order go through unchanged.
                cursor = database.query(
                        tableName,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder,
                        null
                );
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertUri = null;
        if (uri != null) {
            final int code = URI_MATCHER.match(uri);
            String tableName = getTableName(code);
            if (TextUtils.isEmpty(tableName) == false) {
                // Uri的具体地址，包括id
                long newId = database.insert2(tableName, values);
                // A new id of 0 or less counts as failure and gives null, yet observers are still
                // notified on the next line.
                insertUri = newId > 0 ? ContentUris.withAppendedId(uri, newId) : null;
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return insertUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int num = 0;
        if (uri != null) {
            final int code = URI_MATCHER.match(uri);
            String tableName = getTableName(code);
            if (TextUtils.isEmpty(tableName) == false) {
                num = database.delete2(
                        tableName,
                        selection,
                        selectionArgs
                );
                // Observers are notified even when no row was deleted.
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return num;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int num = 0;
        if (uri != null) {
            final int code = URI_MATCHER.match(uri);
            String tableName = getTableName(code);
            if (TextUtils.isEmpty(tableName) == false) {
                num = database.update2(
                        tableName,
                        values,
                        selection,
                        selectionArgs
                );
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return num;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int incount = 0;
        if (uri != null) {
            final int code = URI_MATCHER.match(uri);
            String tableName = getTableName(code);
            if (TextUtils.isEmpty(tableName) == false) {
                // No change notification is sent for bulk inserts, unlike single inserts.
                incount = database.bulkInsert(
                        tableName,
                        values);
            }
        }
        return incount;
    }


    /**
     * The cases use the literal values of the CODE_ constants, so changing a constant means
     * changing its case here too. Example: a setting URI matches as 1 and gives "setting"; an
     * unknown URI gives -1, which is logged and returns "".
     */
    private String getTableName(int code) {
        String tableName = "";
        switch (code) {
            case 1:
                tableName = "setting";
                break;
            case 2:
                tableName = "download";
                break;
            case 3:
                tableName = "download_media";
                break;
            case 4:
            case 6:
                break;
            case 5:
                tableName = "search_history";
                break;
            case 7:
                tableName = DatabaseInfoTable.TABLE_NAME;
                break;
            default:
                Logger.logUnexpected(code);
                break;
        }
        return tableName;
    }
}
