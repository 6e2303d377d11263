/*
 * Static helpers around book packages: they find the current book's resource string, build the
 * bundled catalogue database from an SQL asset on first run, and map a resource string's prefix to
 * a type, category or cache limit. getBookResource and installCatalog both go through
 * BookDownloadItem.getInstance(INNER_DB_NAME), so they share one connection to the catalogue file.
 * getBookResource can only find a book once the catalogue file exists, because an absent file
 * makes getBookById return null.
 */
package com.melravan.norrazo.book;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class BookPackageUtils {

    public static final String INNER_DB_NAME = "norrazo_inner";
    public static final String PRONUNCIATION = "pronunciation";
    public static String getBookResource(Context context){
        // The resource is cached in SettingStore's text6. The catalogue is queried by book id only
        // when that cache is empty, and a resource that is found is written back so later calls
        // skip the database.
        String resource = SettingStore.getText6(context);
        if(TextUtils.isEmpty(resource)){
            int bookId = SettingStore.getBookId(context);
            if(bookId > 0){
                BookDownloadItem ditem = BookDownloadItem.getInstance(INNER_DB_NAME);
                BookDao.Book bookInfo = ditem.getBookById(bookId, 256L);
                if(bookInfo == null){
                    bookInfo = ditem.getBookById(SettingStore.getBookId(context), 256L);
                }
                if(bookInfo != null){
                    resource = bookInfo.resource;
                    SettingStore.setText6(context, resource);
                }
                else {
                    // A missing catalogue file or an unknown id ends here: the empty resource is
                    // returned without being cached, so the lookup runs again next time, and the
                    // failure is reported.
                    resource = "";
                    Logger.log();
                    StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
                    AnalyticsHelper.trackErrorReport(stackTraceElement.getFileName()+":"+ stackTraceElement.getLineNumber(),"bookinfo==null ", "error_report_db", "error_db_key_null");
                }
            }
            else {
                // A book id of 0 or below means no book is chosen, giving an empty resource with
                // no lookup and no report.
                resource = "";
            }
        }
        return resource;
    }

    /**
     * Puts the textbook catalogue (INNER_DB_NAME) in place when its file is missing, built from
     * the bundled asset INNER_DB_NAME + ".sql". Returns whether the catalogue file exists afterwards.
     */
    public static boolean installCatalog(Context context){
        BookDownloadItem item = BookDownloadItem.getInstance(INNER_DB_NAME);
        return item.isDbExists() || installSql(context, INNER_DB_NAME + ".sql", new File(item.getDictDir() + item.getDbFileName()));
    }

    /**
     * Builds file from the bundled SQL asset: each statement ends at a line ending in ';', and
     * lines starting with "--" are comments. The file appears only when every statement ran, so an
     * interrupted build is redone on the next start; a build that fails is reported. Returns
     * whether the file was built.
     */
    public static boolean installSql(Context context, String asset, File file){
        File temp = new File(file.getPath() + ".tmp");
        temp.getParentFile().mkdirs();
        // deleteDatabase removes a temp file and its journal files left by an earlier interrupted
        // build, so openOrCreateDatabase starts from an empty database.
        SQLiteDatabase.deleteDatabase(temp);
        boolean installed = false;
        BufferedReader reader = null;
        SQLiteDatabase database = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(asset), "UTF-8"));
            database = SQLiteDatabase.openOrCreateDatabase(temp, null);
            // One transaction covers every statement: if any execSQL throws, endTransaction in
            // finally rolls everything back, because setTransactionSuccessful was never reached.
            database.beginTransaction();
            StringBuilder statement = new StringBuilder();
            String line;
            while((line = reader.readLine()) != null){
                // Only lines whose first characters are "--" are skipped; an indented comment, or
                // one after SQL on the same line, becomes part of the statement text.
                if(line.startsWith("--")) continue;
                statement.append(line).append('\n');
                // Lines build up until one ends in ';' after trimming, e.g. "CREATE TABLE t("
                // followed by "id INTEGER);" runs as one execSQL. Text after the last ';' is never
                // executed.
                if(line.trim().endsWith(";")){
                    database.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
            database.setTransactionSuccessful();
            installed = true;
        } catch (Exception e) {
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(stackTraceElement.getFileName()+":"+ stackTraceElement.getLineNumber(), e.toString(), "error_report_db", "error_db_key_book");
        } finally {
            if(database != null){
                database.endTransaction();
                database.close();
            }
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.log();
                }
            }
        }
        // The rename happens after the database is closed, so the renamed file is complete; a
        // failed rename counts as a failed install and the temp file is deleted.
        if(installed) installed = temp.renameTo(file);
        if(!installed) SQLiteDatabase.deleteDatabase(temp);
        return installed;
    }

    public static boolean isPictureResource(String resource){
        // A null resource gives false.
        if(resource != null && resource.startsWith("picture")) return true;
        return false;
    }

    public static long getCacheLimit(String resource){
        // Fixed at 30 MiB, 30 × 1024 × 1024 = 31,457,280 bytes, whatever the resource.
        return 30L * 1024L * 1024L;
    }

    // 2 for "book" resources, 1 otherwise
    public static int getBookType(String resource){
        // null and "" both give 1; "book1" gives 2, and "picture1" or any other prefix gives 1.
        if(TextUtils.isEmpty(resource)){
            Logger.log();
            return 1;
        }

        if(resource.startsWith("book")) return 2;
        else if(resource.startsWith("picture")) return 1;
        if(resource.equals("")) return 1;
        return 1;
    }

    // 5 for "book" resources, 1 otherwise
    public static int getBookCategory(String resource){
        if(TextUtils.isEmpty(resource)){
            Logger.log();
            return 1;
        }

        // BookDownloadItem compares its database version with this value, so a database whose name
        // starts with "book" needs version 5 to count as current, and any other needs version 1.
        if(resource.startsWith("book")) return 5;
        else if(resource.startsWith("picture")) return 1;
        if(resource.equals("")) return 1;
        return 1;
    }


}
