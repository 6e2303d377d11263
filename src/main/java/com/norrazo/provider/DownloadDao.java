/*
 * Stores and reads download records for resources in the download table, always through the
 * ContentResolver at DictProvider.DOWNLOAD_URI and never by opening a database directly. The query
 * methods map cursor rows onto the nested DownloadInfo holder. The write methods build
 * ContentValues from a DownloadInfo or from single fields, and pick rows by resource_name in a
 * WHERE literal passed through escapeSql. Progress is tracked in two places: resource_size against
 * local_downloaded_size decides whether a picture counts as finished or unfinished, while int_2
 * holds one of the STATUS_ codes. Every provider call is wrapped so that an exception is reported
 * to AnalyticsHelper and becomes an empty list, a default DownloadInfo or false instead of
 * propagating.
 */
package com.norrazo.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Every member is static and no state is kept between calls, so each call passes a Context and
 * does its own provider round trip.
 */
public class DownloadDao {

    /**
     * Public together with CREATE_TABLE_SQL. The methods in this class never use the name directly
     * and reach the table only through DictProvider.DOWNLOAD_URI.
     */
    public static final String TABLE_NAME = "download";

    /**
     * These names are the keys for cursor lookups and ContentValues. CREATE_TABLE_SQL spells the
     * same names out literally instead of using these constants, so renaming a column means
     * editing both places.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_RESOURCE_NAME = "resource_name";
    private static final String COLUMN_SERVICE_VERSION = "service_version";
    private static final String COLUMN_SERVICE_USERVERSION = "service_userversion";
    private static final String COLUMN_SUPPORT_VERSION = "support_version";
    private static final String COLUMN_UPDATE_CONTENT = "update_content";
    private static final String COLUMN_DOWNLOAD_URL = "download_url";
    private static final String COLUMN_RESOURCE_SIZE = "resource_size";
    private static final String COLUMN_RESOURCE_MD5 = "resource_md5";
    private static final String COLUMN_PATCH_URL = "patch_url";
    private static final String COLUMN_PATCH_MD5 = "patch_md5";
    private static final String COLUMN_SOURCE_MD5 = "source_md5";
    private static final String COLUMN_LOCAL_DOWNLOAD_VERSION = "local_download_version";
    private static final String COLUMN_LOCAL_DOWNLOADED_SIZE = "local_downloaded_size";
    private static final String COLUMN_PATCH_UPDATE = "patch_update";
    /**
     * Generic columns. text_1 to text_3 map to DownloadInfo.text1 to text3, and the picture
     * queries treat an empty text_1 as a row to skip.
     */
    private static final String COLUMN_TEXT_1 = "text_1";
    private static final String COLUMN_TEXT_2 = "text_2";
    private static final String COLUMN_TEXT_3 = "text_3";
    private static final String COLUMN_TEXT_4 = "text_4";
    private static final String COLUMN_TEXT_5 = "text_5";
    /**
     * Carried in DownloadInfo.extraInt by insert, update, queryByName and the two picture queries.
     */
    private static final String COLUMN_INT_1 = "int_1";
    /**
     * Written by insert, updateStatus, updateDownloadedSize and updatePatchUpdate. None of the
     * query methods here selects it, so DownloadInfo.status comes back as 0 from every query.
     */
    private static final String COLUMN_INT_2 = "int_2";//status
    private static final String COLUMN_INT_3 = "int_3";
    private static final String COLUMN_INT_4 = "int_4";
    private static final String COLUMN_INT_5 = "int_5";

    /**
     * The column order here differs from the constant order; for example, local_downloaded_size
     * follows resource_size. This does no harm because every read looks columns up by name. IF NOT
     * EXISTS leaves an existing table as it is, so a column added here is not added to a table
     * that was already created.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS \"" + TABLE_NAME + "\"("
            + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"//The unique auto-increment id
            + " resource_name TEXT,"//Resource name
            + " service_version INTEGER,"//Service version number
            + " service_userversion TEXT,"//user-visible service version
            + " support_version INTEGER,"//Version compatibility number
            + " update_content TEXT,"//Version description
            + " download_url TEXT,"
            + " resource_size INTEGER,"
            + " local_downloaded_size INTEGER,"
            + " resource_md5 TEXT,"
            + " patch_url TEXT,"
            + " patch_md5 TEXT,"
            + " source_md5 TEXT,"
            + " local_download_version INTEGER,"
            + " patch_update INTEGER,"//Whether PATCH upgrade (0 NO 1 yes)
            + " text_1 TEXT,"
            + " text_2 TEXT,"
            + " text_3 TEXT,"
            + " text_4 TEXT,"
            + " text_5 TEXT,"
            + " int_1 INTEGER,"
            + " int_2 INTEGER,"//10New, 20 downloaded, 30installed, 40Pending PATCH
            + " int_3 INTEGER,"
            + " int_4 INTEGER,"
            + " int_5 INTEGER)";

    /**
     * Asks for every column (null projection) and checks the cursor's column names, so the answer
     * reflects the table's schema rather than any row's values. The limit and offset ride inside
     * the sort-order argument, giving "ORDER BY _id ASC limit 1 offset 0" when the provider hands
     * sortOrder to SQL, which keeps the fetch to at most one row. A null cursor or any exception
     * yields false.
     */
    private static boolean hasColumn(Context context, String columnName) {
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = context.getContentResolver().query(DictProvider.DOWNLOAD_URI, null, null, null, COLUMN_ID + " ASC limit 1 offset 0");
            if (cursor != null) {
                // getColumnIndex returns -1 for a name the cursor lacks. For example, "text_1" is
                // found because it is in CREATE_TABLE_SQL, while a name never created gives -1 and
                // false.
                if (cursor.getColumnIndex(columnName) != -1) {
                    result = true;
                }
            }
        } catch (Exception e) {
            // Element 0 of a freshly built Throwable's stack trace is the frame of the enclosing
            // method, so errorPosition becomes this file's name plus the line on which the
            // Throwable was created. Every catch block below repeats this pattern to tag its own
            // report.
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            String errorPosition = caller.getFileName() + ":" + caller.getLineNumber();
            AnalyticsHelper.trackErrorReport(errorPosition, e.toString(), "error_report_provider", "error_provider_key_download");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Query all resources
     */
    public static List<DownloadInfo> queryAll(Context context) {
        // Returns every row with no filter but reads only the 14 core columns, so text1 to text3
        // stay null and extraInt and status stay 0 in each DownloadInfo. An empty table, a null
        // cursor or a failure each give an empty list, never null.
        List<DownloadInfo> list = new LinkedList<>();
        String[] cols = new String[]{
                COLUMN_RESOURCE_NAME,
                COLUMN_SERVICE_VERSION,
                COLUMN_SERVICE_USERVERSION,
                COLUMN_SUPPORT_VERSION,
                COLUMN_UPDATE_CONTENT,
                COLUMN_DOWNLOAD_URL,
                COLUMN_RESOURCE_SIZE,
                COLUMN_RESOURCE_MD5,
                COLUMN_PATCH_URL,
                COLUMN_PATCH_MD5,
                COLUMN_SOURCE_MD5,
                COLUMN_LOCAL_DOWNLOAD_VERSION,
                COLUMN_LOCAL_DOWNLOADED_SIZE,
                COLUMN_PATCH_UPDATE
        };

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DictProvider.DOWNLOAD_URI, cols, null, null, null);
            // The getCount check is required by the do-while below, which reads the current row
            // before calling moveToNext. Running it on an empty cursor would read a row that does
            // not exist.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Indexes are resolved once before the loop. Because list is returned after the
                // catch, a failure partway through still returns the rows added up to that point.
                int resourceNameIndex = cursor.getColumnIndex(COLUMN_RESOURCE_NAME);
                int serviceVersionIndex = cursor.getColumnIndex(COLUMN_SERVICE_VERSION);
                int serviceUserVersionIndex = cursor.getColumnIndex(COLUMN_SERVICE_USERVERSION);
                int supportVersionIndex = cursor.getColumnIndex(COLUMN_SUPPORT_VERSION);
                int updateContentIndex = cursor.getColumnIndex(COLUMN_UPDATE_CONTENT);
                int downLoadUrlIndex = cursor.getColumnIndex(COLUMN_DOWNLOAD_URL);
                int resourceSizeIndex = cursor.getColumnIndex(COLUMN_RESOURCE_SIZE);
                int resourceMd5Index = cursor.getColumnIndex(COLUMN_RESOURCE_MD5);
                int patchUrlIndex = cursor.getColumnIndex(COLUMN_PATCH_URL);
                int patchMd5Index = cursor.getColumnIndex(COLUMN_PATCH_MD5);
                int sourceMd5Index = cursor.getColumnIndex(COLUMN_SOURCE_MD5);
                int localDownloadVesionIndex = cursor.getColumnIndex(COLUMN_LOCAL_DOWNLOAD_VERSION);
                int localDownloadSizeIndex = cursor.getColumnIndex(COLUMN_LOCAL_DOWNLOADED_SIZE);
                int patchUpdateIndex = cursor.getColumnIndex(COLUMN_PATCH_UPDATE);
                do {
                    DownloadInfo info = new DownloadInfo();
                    info.resourceName = cursor.getString(resourceNameIndex);
                    info.serviceVersion = cursor.getInt(serviceVersionIndex);
                    info.serviceUserVersion = cursor.getString(serviceUserVersionIndex);
                    info.supportVersion = cursor.getInt(supportVersionIndex);
                    info.updateContent = cursor.getString(updateContentIndex);
                    info.downloadUrl = cursor.getString(downLoadUrlIndex);
                    info.resourceSize = cursor.getInt(resourceSizeIndex);
                    info.resourceMd5 = cursor.getString(resourceMd5Index);
                    info.patchUrl = cursor.getString(patchUrlIndex);
                    info.patchMd5 = cursor.getString(patchMd5Index);
                    info.sourceMd5 = cursor.getString(sourceMd5Index);
                    info.localDownloadVersion = cursor.getInt(localDownloadVesionIndex);
                    info.localDownloadedSize = cursor.getInt(localDownloadSizeIndex);
                    // patch_update is read as a flag: any positive value gives true, and 0 or a
                    // negative value gives false. This matches insert and update, which store the
                    // Boolean field through ContentValues.
                    if (cursor.getInt(patchUpdateIndex) > 0) {
                        info.patchUpdate = true;
                    } else {
                        info.patchUpdate = false;
                    }
                    list.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            String errorPosition = caller.getFileName() + ":" + caller.getLineNumber();
            AnalyticsHelper.trackErrorReport(errorPosition, e.toString(), "error_report_provider", "error_provider_key_download");
        } finally {
            // Closing in finally releases the cursor on both the normal path and the exception
            // path. Every query method here does the same.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Find the pictures that have not been fully downloaded
     */
    public static List<DownloadInfo> queryUnfinishedPictures(Context context) {
        // Returns picture rows that are still in progress. Rows whose text_1 is null or empty are
        // dropped inside the loop, and each kept DownloadInfo also has text1 to text3 and extraInt
        // filled in.
        List<DownloadInfo> list = new ArrayList<>();
        String[] cols = new String[]{
                COLUMN_RESOURCE_NAME,
                COLUMN_SERVICE_VERSION,
                COLUMN_SERVICE_USERVERSION,
                COLUMN_SUPPORT_VERSION,
                COLUMN_UPDATE_CONTENT,
                COLUMN_DOWNLOAD_URL,
                COLUMN_RESOURCE_SIZE,
                COLUMN_RESOURCE_MD5,
                COLUMN_PATCH_URL,
                COLUMN_PATCH_MD5,
                COLUMN_SOURCE_MD5,
                COLUMN_LOCAL_DOWNLOAD_VERSION,
                COLUMN_LOCAL_DOWNLOADED_SIZE,
                COLUMN_PATCH_UPDATE,
                COLUMN_TEXT_1,
                COLUMN_TEXT_2,
                COLUMN_TEXT_3,
                COLUMN_INT_1
        };
        //Not downloaded, including minus one
        String where = COLUMN_RESOURCE_NAME + " LIKE 'picture%'"
                + " AND " + COLUMN_RESOURCE_SIZE + ">" + COLUMN_LOCAL_DOWNLOADED_SIZE
                + " AND " + COLUMN_LOCAL_DOWNLOADED_SIZE + ">=-1";
        Cursor cursor = null;
        try {
            // Worked case with resource_size 1000 and a name starting with "picture":
            // local_downloaded_size 400 or -1 matches. A value of -2 fails the ">= -1" test, and
            // 1000 fails the size comparison. A name without the "picture" prefix never matches.
            cursor = context.getContentResolver().query(DictProvider.DOWNLOAD_URI, cols, where, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int resourceNameIndex = cursor.getColumnIndex(COLUMN_RESOURCE_NAME);
                int serviceVersionIndex = cursor.getColumnIndex(COLUMN_SERVICE_VERSION);
                int serviceUserVersionIndex = cursor.getColumnIndex(COLUMN_SERVICE_USERVERSION);
                int supportVersionIndex = cursor.getColumnIndex(COLUMN_SUPPORT_VERSION);
                int updateContentIndex = cursor.getColumnIndex(COLUMN_UPDATE_CONTENT);
                int downLoadUrlIndex = cursor.getColumnIndex(COLUMN_DOWNLOAD_URL);
                int resourceSizeIndex = cursor.getColumnIndex(COLUMN_RESOURCE_SIZE);
                int resourceMd5Index = cursor.getColumnIndex(COLUMN_RESOURCE_MD5);
                int patchUrlIndex = cursor.getColumnIndex(COLUMN_PATCH_URL);
                int patchMd5Index = cursor.getColumnIndex(COLUMN_PATCH_MD5);
                int sourceMd5Index = cursor.getColumnIndex(COLUMN_SOURCE_MD5);
                int localDownloadVesionIndex = cursor.getColumnIndex(COLUMN_LOCAL_DOWNLOAD_VERSION);
                int localDownloadSizeIndex = cursor.getColumnIndex(COLUMN_LOCAL_DOWNLOADED_SIZE);
                int patchUpdateIndex = cursor.getColumnIndex(COLUMN_PATCH_UPDATE);
                int text1Index = cursor.getColumnIndex(COLUMN_TEXT_1);
                int text2Index = cursor.getColumnIndex(COLUMN_TEXT_2);
                int text3Index = cursor.getColumnIndex(COLUMN_TEXT_3);
                int int1Index = cursor.getColumnIndex(COLUMN_INT_1);
                do {
                    DownloadInfo info = new DownloadInfo();
                    // text_1 is read before any other column because it alone decides whether the
                    // row is kept.
                    info.text1 = cursor.getString(text1Index);
                    //Skip rows with an empty text_1
                    if (TextUtils.isEmpty(info.text1)) {
                        // In a do-while loop, continue jumps to the moveToNext() condition. The
                        // cursor therefore still advances and the loop ends after the last row,
                        // while the half-built DownloadInfo is simply discarded.
                        continue;
                    }
                    info.resourceName = cursor.getString(resourceNameIndex);
                    info.serviceVersion = cursor.getInt(serviceVersionIndex);
                    info.serviceUserVersion = cursor.getString(serviceUserVersionIndex);
                    info.supportVersion = cursor.getInt(supportVersionIndex);
                    info.updateContent = cursor.getString(updateContentIndex);
                    info.downloadUrl = cursor.getString(downLoadUrlIndex);
                    info.resourceSize = cursor.getInt(resourceSizeIndex);
                    info.resourceMd5 = cursor.getString(resourceMd5Index);
                    info.patchUrl = cursor.getString(patchUrlIndex);
                    info.patchMd5 = cursor.getString(patchMd5Index);
                    info.sourceMd5 = cursor.getString(sourceMd5Index);
                    info.localDownloadVersion = cursor.getInt(localDownloadVesionIndex);
                    info.localDownloadedSize = cursor.getInt(localDownloadSizeIndex);
                    // int_1 is exposed under the name extraInt; the mapping is the same in
                    // queryFinishedPictures, queryByName, insert and update.
                    info.extraInt = cursor.getInt(int1Index);
                    info.text2 = cursor.getString(text2Index);
                    info.text3 = cursor.getString(text3Index);
                    if (cursor.getInt(patchUpdateIndex) > 0) {
                        info.patchUpdate = true;
                    } else {
                        info.patchUpdate = false;
                    }
                    list.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            String errorPosition = caller.getFileName() + ":" + caller.getLineNumber();
            AnalyticsHelper.trackErrorReport(errorPosition, e.toString(), "error_report_provider", "error_provider_key_download");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Find the names of the resources that have been downloaded
     */
    public static ArrayList<String> queryFinishedNames(Context context) {
        // Unlike the picture queries, this matches rows of any name and has no lower bound on
        // size. A row with both sizes at 0 therefore counts as finished. A row where either size
        // is NULL never matches, because a comparison with NULL is not true in SQL.
        ArrayList<String> list = new ArrayList<>();
        String[] cols = new String[]{
                COLUMN_RESOURCE_NAME,
        };
        //downloaded
        String where = COLUMN_RESOURCE_SIZE + "=" + COLUMN_LOCAL_DOWNLOADED_SIZE;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DictProvider.DOWNLOAD_URI, cols, where, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int resourceNameIndex = cursor.getColumnIndex(COLUMN_RESOURCE_NAME);
                do {
                    // Names are added exactly as stored; duplicate names in the table appear more
                    // than once in the result.
                    list.add(cursor.getString(resourceNameIndex));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            String errorPosition = caller.getFileName() + ":" + caller.getLineNumber();
            AnalyticsHelper.trackErrorReport(errorPosition, e.toString(), "error_report_provider", "error_provider_key_download");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Find the pictures that have been downloaded
     */
    public static List<DownloadInfo> queryFinishedPictures(Context context) {
        // Uses the same column set, mapping and text_1 filter as queryUnfinishedPictures; only the
        // WHERE differs, and it selects completed pictures.
        List<DownloadInfo> list = new ArrayList<>();
        String[] cols = new String[]{
                COLUMN_RESOURCE_NAME,
                COLUMN_SERVICE_VERSION,
                COLUMN_SERVICE_USERVERSION,
                COLUMN_SUPPORT_VERSION,
                COLUMN_UPDATE_CONTENT,
                COLUMN_DOWNLOAD_URL,
                COLUMN_RESOURCE_SIZE,
                COLUMN_RESOURCE_MD5,
                COLUMN_PATCH_URL,
                COLUMN_PATCH_MD5,
                COLUMN_SOURCE_MD5,
                COLUMN_LOCAL_DOWNLOAD_VERSION,
                COLUMN_LOCAL_DOWNLOADED_SIZE,
                COLUMN_PATCH_UPDATE,
                COLUMN_TEXT_1,
                COLUMN_TEXT_2,
                COLUMN_TEXT_3,
                COLUMN_INT_1
        };
        //downloaded
        String where = COLUMN_RESOURCE_NAME + " LIKE 'picture%'"
                + " AND " + COLUMN_RESOURCE_SIZE + "=" + COLUMN_LOCAL_DOWNLOADED_SIZE
                + " AND " + COLUMN_LOCAL_DOWNLOADED_SIZE + ">0";
        Cursor cursor = null;
        try {
            // Worked cases for the WHERE above: 1000 of 1000 matches; 400 of 1000 does not; 0 of 0
            // is excluded by the "> 0" test, even though queryFinishedNames would count it as
            // finished.
            cursor = context.getContentResolver().query(DictProvider.DOWNLOAD_URI, cols, where, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int resourceNameIndex = cursor.getColumnIndex(COLUMN_RESOURCE_NAME);
                int serviceVersionIndex = cursor.getColumnIndex(COLUMN_SERVICE_VERSION);
                int serviceUserVersionIndex = cursor.getColumnIndex(COLUMN_SERVICE_USERVERSION);
                int supportVersionIndex = cursor.getColumnIndex(COLUMN_SUPPORT_VERSION);
                int updateContentIndex = cursor.getColumnIndex(COLUMN_UPDATE_CONTENT);
                int downLoadUrlIndex = cursor.getColumnIndex(COLUMN_DOWNLOAD_URL);
                int resourceSizeIndex = cursor.getColumnIndex(COLUMN_RESOURCE_SIZE);
                int resourceMd5Index = cursor.getColumnIndex(COLUMN_RESOURCE_MD5);
                int patchUrlIndex = cursor.getColumnIndex(COLUMN_PATCH_URL);
                int patchMd5Index = cursor.getColumnIndex(COLUMN_PATCH_MD5);
                int sourceMd5Index = cursor.getColumnIndex(COLUMN_SOURCE_MD5);
                int localDownloadVesionIndex = cursor.getColumnIndex(COLUMN_LOCAL_DOWNLOAD_VERSION);
                int localDownloadSizeIndex = cursor.getColumnIndex(COLUMN_LOCAL_DOWNLOADED_SIZE);
                int patchUpdateIndex = cursor.getColumnIndex(COLUMN_PATCH_UPDATE);
                int text1Index = cursor.getColumnIndex(COLUMN_TEXT_1);
                int text2Index = cursor.getColumnIndex(COLUMN_TEXT_2);
                int text3Index = cursor.getColumnIndex(COLUMN_TEXT_3);
                int int1Index = cursor.getColumnIndex(COLUMN_INT_1);
                do {
                    DownloadInfo info = new DownloadInfo();
                    info.text1 = cursor.getString(text1Index);
                    //Skip rows with an empty text_1
                    if (TextUtils.isEmpty(info.text1)) {
                        // As in queryUnfinishedPictures, continue moves on through moveToNext
                        // without adding the row.
                        continue;
                    }
                    info.resourceName = cursor.getString(resourceNameIndex);
                    info.serviceVersion = cursor.getInt(serviceVersionIndex);
                    info.serviceUserVersion = cursor.getString(serviceUserVersionIndex);
                    info.supportVersion = cursor.getInt(supportVersionIndex);
                    info.updateContent = cursor.getString(updateContentIndex);
                    info.downloadUrl = cursor.getString(downLoadUrlIndex);
                    info.resourceSize = cursor.getInt(resourceSizeIndex);
                    info.resourceMd5 = cursor.getString(resourceMd5Index);
                    info.patchUrl = cursor.getString(patchUrlIndex);
                    info.patchMd5 = cursor.getString(patchMd5Index);
                    info.sourceMd5 = cursor.getString(sourceMd5Index);
                    info.localDownloadVersion = cursor.getInt(localDownloadVesionIndex);
                    info.localDownloadedSize = cursor.getInt(localDownloadSizeIndex);
                    info.extraInt = cursor.getInt(int1Index);
                    info.text2 = cursor.getString(text2Index);
                    info.text3 = cursor.getString(text3Index);
                    if (cursor.getInt(patchUpdateIndex) > 0) {
                        info.patchUpdate = true;
                    } else {
                        info.patchUpdate = false;
                    }
                    list.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            String errorPosition = caller.getFileName() + ":" + caller.getLineNumber();
            AnalyticsHelper.trackErrorReport(errorPosition, e.toString(), "error_report_provider", "error_provider_key_download");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Query resources by name
     */
    public static DownloadInfo queryByName(Context context, String resourceName) {
        // The result object is created up front and returned even when nothing matches, so callers
        // get null strings, zeros and false rather than null. A matched row always carries the
        // searched name, so a null resourceName in the result means that no row was read.
        DownloadInfo info = new DownloadInfo();
        String[] cols = new String[]{
                COLUMN_RESOURCE_NAME,
                COLUMN_SERVICE_VERSION,
                COLUMN_SERVICE_USERVERSION,
                COLUMN_SUPPORT_VERSION,
                COLUMN_UPDATE_CONTENT,
                COLUMN_DOWNLOAD_URL,
                COLUMN_RESOURCE_SIZE,
                COLUMN_RESOURCE_MD5,
                COLUMN_PATCH_URL,
                COLUMN_PATCH_MD5,
                COLUMN_SOURCE_MD5,
                COLUMN_LOCAL_DOWNLOAD_VERSION,
                COLUMN_LOCAL_DOWNLOADED_SIZE,
                COLUMN_PATCH_UPDATE,
                COLUMN_TEXT_1,
                COLUMN_TEXT_2,
                COLUMN_TEXT_3,
                COLUMN_INT_1
        };
        // escapeSql keeps a quote in the name from ending the literal; for example, kid's becomes
        // resource_name = 'kid''s'. A null name becomes the literal 'null'.
        String where = COLUMN_RESOURCE_NAME + " = '" + escapeSql(resourceName) + "'";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DictProvider.DOWNLOAD_URI, cols, where, null, null);
            // Only the first matching row is read. If several rows share the name, the others are
            // ignored, and which one comes first depends on the provider's default order because
            // no sort is given.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int resourceNameIndex = cursor.getColumnIndex(COLUMN_RESOURCE_NAME);
                int serviceVersionIndex = cursor.getColumnIndex(COLUMN_SERVICE_VERSION);
                int serviceUserVersionIndex = cursor.getColumnIndex(COLUMN_SERVICE_USERVERSION);
                int supportVersionIndex = cursor.getColumnIndex(COLUMN_SUPPORT_VERSION);
                int updateContentIndex = cursor.getColumnIndex(COLUMN_UPDATE_CONTENT);
                int downLoadUrlIndex = cursor.getColumnIndex(COLUMN_DOWNLOAD_URL);
                int resourceSizeIndex = cursor.getColumnIndex(COLUMN_RESOURCE_SIZE);
                int resourceMd5Index = cursor.getColumnIndex(COLUMN_RESOURCE_MD5);
                int patchUrlIndex = cursor.getColumnIndex(COLUMN_PATCH_URL);
                int patchMd5Index = cursor.getColumnIndex(COLUMN_PATCH_MD5);
                int sourceMd5Index = cursor.getColumnIndex(COLUMN_SOURCE_MD5);
                int localDownloadVesionIndex = cursor.getColumnIndex(COLUMN_LOCAL_DOWNLOAD_VERSION);
                int localDownloadSizeIndex = cursor.getColumnIndex(COLUMN_LOCAL_DOWNLOADED_SIZE);
                int patchUpdateIndex = cursor.getColumnIndex(COLUMN_PATCH_UPDATE);
                int text1Index = cursor.getColumnIndex(COLUMN_TEXT_1);
                int text2Index = cursor.getColumnIndex(COLUMN_TEXT_2);
                int text3Index = cursor.getColumnIndex(COLUMN_TEXT_3);
                int int1Index = cursor.getColumnIndex(COLUMN_INT_1);
                info.resourceName = cursor.getString(resourceNameIndex);
                info.serviceVersion = cursor.getInt(serviceVersionIndex);
                info.serviceUserVersion = cursor.getString(serviceUserVersionIndex);
                info.supportVersion = cursor.getInt(supportVersionIndex);
                info.updateContent = cursor.getString(updateContentIndex);
                info.downloadUrl = cursor.getString(downLoadUrlIndex);
                info.resourceSize = cursor.getInt(resourceSizeIndex);
                info.resourceMd5 = cursor.getString(resourceMd5Index);
                info.patchUrl = cursor.getString(patchUrlIndex);
                info.patchMd5 = cursor.getString(patchMd5Index);
                info.sourceMd5 = cursor.getString(sourceMd5Index);
                info.localDownloadVersion = cursor.getInt(localDownloadVesionIndex);
                info.localDownloadedSize = cursor.getInt(localDownloadSizeIndex);
                if (cursor.getInt(patchUpdateIndex) > 0) {
                    info.patchUpdate = true;
                } else {
                    info.patchUpdate = false;
                }
                info.extraInt = cursor.getInt(int1Index);
                info.text2 = cursor.getString(text2Index);
                info.text3 = cursor.getString(text3Index);
                // Unlike the picture queries, this method keeps a row even when text_1 is empty.
                info.text1 = cursor.getString(text1Index);
            }
        } catch (Exception e) {
            // If a getter throws partway through, the partly filled info is still returned after
            // the report.
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            String errorPosition = caller.getFileName() + ":" + caller.getLineNumber();
            AnalyticsHelper.trackErrorReport(errorPosition, e.toString(), "error_report_provider", "error_provider_key_download");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Add new resources
     */
    public static boolean insert(Context context, DownloadInfo info) {
        // Writes every DownloadInfo field, including resource_name and status (into int_2); _id is
        // left to AUTOINCREMENT. CREATE_TABLE_SQL puts no UNIQUE constraint on resource_name, so a
        // second insert under the same name can add another row, and the name-based update, status
        // and delete methods would then act on all such rows.
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(COLUMN_RESOURCE_NAME, info.resourceName);
            values.put(COLUMN_SERVICE_VERSION, info.serviceVersion);
            values.put(COLUMN_SERVICE_USERVERSION, info.serviceUserVersion);
            values.put(COLUMN_SUPPORT_VERSION, info.supportVersion);
            values.put(COLUMN_UPDATE_CONTENT, info.updateContent);
            values.put(COLUMN_DOWNLOAD_URL, info.downloadUrl);
            values.put(COLUMN_RESOURCE_SIZE, info.resourceSize);
            values.put(COLUMN_RESOURCE_MD5, info.resourceMd5);
            values.put(COLUMN_PATCH_URL, info.patchUrl);
            values.put(COLUMN_PATCH_MD5, info.patchMd5);
            values.put(COLUMN_SOURCE_MD5, info.sourceMd5);
            values.put(COLUMN_LOCAL_DOWNLOAD_VERSION, info.localDownloadVersion);
            values.put(COLUMN_LOCAL_DOWNLOADED_SIZE, info.localDownloadedSize);
            // The boolean goes into ContentValues as a Boolean; the query methods read it back
            // with a getInt greater-than-zero test.
            values.put(COLUMN_PATCH_UPDATE, info.patchUpdate);
            values.put(COLUMN_TEXT_1, info.text1);
            values.put(COLUMN_TEXT_2, info.text2);
            values.put(COLUMN_TEXT_3, info.text3);
            values.put(COLUMN_INT_1, info.extraInt);
            values.put(COLUMN_INT_2, info.status);
            // Success means the provider returned a row Uri. A null Uri or any exception gives
            // false.
            return resolver.insert(DictProvider.DOWNLOAD_URI, values) != null;
        } catch (Exception e) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            String errorPosition = caller.getFileName() + ":" + caller.getLineNumber();
            AnalyticsHelper.trackErrorReport(errorPosition, e.toString(), "error_report_provider", "error_provider_key_download");
            return false;
        }
    }

    /**
     * Update resource information
     */
    public static boolean update(Context context, String resourceName, DownloadInfo info) {
        // Overwrites every descriptive and progress column from info on all rows named
        // resourceName. resource_name and int_2 are not written, so a status set earlier survives.
        // A name that matches no row gives false and does not insert a row.
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(COLUMN_SERVICE_VERSION, info.serviceVersion);
            values.put(COLUMN_SERVICE_USERVERSION, info.serviceUserVersion);
            values.put(COLUMN_SUPPORT_VERSION, info.supportVersion);
            values.put(COLUMN_UPDATE_CONTENT, info.updateContent);
            values.put(COLUMN_DOWNLOAD_URL, info.downloadUrl);
            values.put(COLUMN_RESOURCE_SIZE, info.resourceSize);
            values.put(COLUMN_RESOURCE_MD5, info.resourceMd5);
            values.put(COLUMN_PATCH_URL, info.patchUrl);
            values.put(COLUMN_PATCH_MD5, info.patchMd5);
            values.put(COLUMN_SOURCE_MD5, info.sourceMd5);
            values.put(COLUMN_LOCAL_DOWNLOAD_VERSION, info.localDownloadVersion);
            values.put(COLUMN_LOCAL_DOWNLOADED_SIZE, info.localDownloadedSize);
            values.put(COLUMN_PATCH_UPDATE, info.patchUpdate);
            values.put(COLUMN_TEXT_1, info.text1);
            values.put(COLUMN_TEXT_2, info.text2);
            values.put(COLUMN_TEXT_3, info.text3);
            values.put(COLUMN_INT_1, info.extraInt);
            String where = COLUMN_RESOURCE_NAME + " = '" + escapeSql(resourceName) + "'";
            return resolver.update(DictProvider.DOWNLOAD_URI, values, where, null) > 0;
        } catch (Exception e) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            String errorPosition = caller.getFileName() + ":" + caller.getLineNumber();
            AnalyticsHelper.trackErrorReport(errorPosition, e.toString(), "error_report_provider", "error_provider_key_download");
            return false;
        }
    }

    /**
     * These codes are stored in int_2 and in DownloadInfo.status. updateDownloadedSize sets 20 and
     * updatePatchUpdate sets 40 on their own, while 10 and 30 reach the table only through
     * insert's info.status or updateStatus.
     */
    public static final int STATUS_NEW = 10;//10New, 20 downloaded, 30installed, 40Pending PATCH
    public static final int STATUS_DOWNLOADED = 20;
    public static final int STATUS_INSTALLED = 30;
    public static final int STATUS_PATCH_PENDING = 40;

    /**
     * Update the download status of resources
     */
    public static boolean updateStatus(Context context, String resourceName, int status) {
        // Writes int_2 alone and accepts any int, not only the STATUS_ codes. Returns false when
        // no row carries that name or when the provider call fails.
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(COLUMN_INT_2, status);
            String where = COLUMN_RESOURCE_NAME + "= '" + escapeSql(resourceName) + "'";
            return resolver.update(DictProvider.DOWNLOAD_URI, values, where, null) > 0;
        } catch (Exception e) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            String errorPosition = caller.getFileName() + ":" + caller.getLineNumber();
            AnalyticsHelper.trackErrorReport(errorPosition, e.toString(), "error_report_provider", "error_provider_key_download");
            return false;
        }
    }

    /**
     * Update the downloaded size of resources and mark them as downloaded
     */
    public static boolean updateDownloadedSize(Context context, String resourceName, int downloadedSize) {
        // Stores the size and status 20 together on every call, whatever downloadedSize is. For
        // example, passing 400 for a 1000-byte picture still sets status 20, yet
        // queryUnfinishedPictures keeps listing that row, because completion there is judged by
        // the size columns.
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(COLUMN_LOCAL_DOWNLOADED_SIZE, downloadedSize);
            values.put(COLUMN_INT_2, STATUS_DOWNLOADED);
            String where = COLUMN_RESOURCE_NAME + "= '" + escapeSql(resourceName) + "'";
            return resolver.update(DictProvider.DOWNLOAD_URI, values, where, null) > 0;
        } catch (Exception e) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            String errorPosition = caller.getFileName() + ":" + caller.getLineNumber();
            AnalyticsHelper.trackErrorReport(errorPosition, e.toString(), "error_report_provider", "error_provider_key_download");
            return false;
        }
    }

    /**
     * Update the PATCH update flag of resources
     */
    public static boolean updatePatchUpdate(Context context, String resourceName, boolean patchUpdate) {
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(COLUMN_PATCH_UPDATE, patchUpdate);
            // Only a true flag changes the status, setting it to 40. Passing false clears
            // patch_update but leaves int_2 unchanged, which may still be 40 from an earlier call.
            if (patchUpdate) {
                //Mark the resource as waiting for PATCH
                values.put(COLUMN_INT_2, STATUS_PATCH_PENDING);
            }
            String where = COLUMN_RESOURCE_NAME + "= '" + escapeSql(resourceName) + "'";
            return resolver.update(DictProvider.DOWNLOAD_URI, values, where, null) > 0;
        } catch (Exception e) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            String errorPosition = caller.getFileName() + ":" + caller.getLineNumber();
            AnalyticsHelper.trackErrorReport(errorPosition, e.toString(), "error_report_provider", "error_provider_key_download");
            return false;
        }
    }

    /**
     * Delete resources
     */
    public static boolean deleteByName(Context context, String resourceName) {
        // Removes every row with that name. Returns true if at least one row went away, and false
        // when none matched or the call failed.
        try {
            ContentResolver resolver = context.getContentResolver();
            String where = COLUMN_RESOURCE_NAME + "= '" + escapeSql(resourceName) + "'";
            return resolver.delete(DictProvider.DOWNLOAD_URI, where, null) > 0;
        } catch (Exception e) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            String errorPosition = caller.getFileName() + ":" + caller.getLineNumber();
            AnalyticsHelper.trackErrorReport(errorPosition, e.toString(), "error_report_provider", "error_provider_key_download");
            return false;
        }
    }

    /*
    Delete the download list information contained in the list parameter
     */
    public static boolean deleteAll(Context context, List<DownloadInfo> list) {
        // A null or empty list returns false before any provider call. This also keeps the
        // trimming below away from an empty buffer, where a negative end index would throw.
        if (list == null || list.size() == 0) {
            return false;
        }
        // Builds one OR chain so that all names go out in a single delete call. For example, the
        // names a and b give resource_name='a' OR resource_name='b'.
        StringBuffer where = new StringBuffer();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            DownloadInfo downloadInfo = list.get(i);
            String resourceName = downloadInfo.resourceName;
            where.append(COLUMN_RESOURCE_NAME).append("=").append("'").append(escapeSql(resourceName)).append("'").append(" OR ");
        }
        // Drops the trailing " OR " (4 characters) left by the last pass of the loop; with a
        // single name the result is just resource_name='a'.
        String where_ = where.substring(0, where.length() - " OR ".length());
        try {
            // Returns true as soon as any row is deleted, so a list in which only some of the
            // names exist still reports true.
            return context.getContentResolver().delete(DictProvider.DOWNLOAD_URI, where_, null) > 0;
        } catch (Exception e) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            String errorPosition = caller.getFileName() + ":" + caller.getLineNumber();
            AnalyticsHelper.trackErrorReport(errorPosition, e.toString(), "error_report_provider", "error_provider_key_download");
        }
        // Reached only after the exception above has been reported.
        return false;
    }

    /**
     * Determine whether it is a picture resource name
     */
    public static boolean isPictureName(String name) {
        // Uses a case-sensitive prefix test on the same "picture" prefix that the picture queries
        // filter on. For example, "picture_01" gives true, while "Picture_01", an empty string and
        // null give false.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (name.startsWith("picture")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Update versions and compatibility numbers
     */
    public static boolean updateVersions(Context context, String resourceName, int supportVersion, int serviceVersion) {
        // Changes only support_version and service_version; sizes, URLs, checksums and status stay
        // as they are. Returns false when no row has that name.
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(COLUMN_SUPPORT_VERSION, supportVersion);
            values.put(COLUMN_SERVICE_VERSION, serviceVersion);
            String where = COLUMN_RESOURCE_NAME + "= '" + escapeSql(resourceName) + "'";
            return resolver.update(DictProvider.DOWNLOAD_URI, values, where, null) > 0;
        } catch (Exception e) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            String errorPosition = caller.getFileName() + ":" + caller.getLineNumber();
            AnalyticsHelper.trackErrorReport(errorPosition, e.toString(), "error_report_provider", "error_provider_key_download");
            return false;
        }
    }

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal
     */
    private static String escapeSql(String value) {
        // String.valueOf turns null into the text "null", so a null argument produces a condition
        // matching a row literally named null instead of throwing.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * A mutable holder with public fields and no logic. A fresh instance has null strings, zero
     * ints and false, which is exactly what queryByName returns when no row matches.
     */
    public static class DownloadInfo {
        //resources name
        public String resourceName;
        //service version number
        public int serviceVersion;
        //user-visible service version
        public String serviceUserVersion;
        //compatibility version
        public int supportVersion;
        //update content
        public String updateContent;
        //download URL
        public String downloadUrl;
        //file length
        public int resourceSize;
        //file md5 value
        public String resourceMd5;
        //patch file download URL
        public String patchUrl;
        //patch file md5 value
        public String patchMd5;
        //source md5 value
        public String sourceMd5;
        //local downloaded size
        public int localDownloadedSize;
        //local downloaded version number
        public int localDownloadVersion;
        //flag whether a PATCH update is needed
        public boolean patchUpdate;
        /**
         * Maps to text_1. queryUnfinishedPictures and queryFinishedPictures skip any row where
         * this value is null or empty.
         */
        public String text1;
        /**
         * text2 and text3 map to text_2 and text_3. They are filled only by the picture queries
         * and queryByName, and written by insert and update.
         */
        public String text2;
        public String text3;
        //value of int_1
        public int extraInt;
        /**
         * Sent to int_2 only by insert; update leaves int_2 alone, and no query here reads it back
         * into this field.
         */
        public int status;//10New, 20 downloaded, 30installed, 40Pending PATCH
    }
}
