/*
 * Abstract base for the app's SQLite databases. Subclasses report their own name, table, version,
 * asset path, row count, update time and flags, while this class holds the open database handle
 * and an initialized flag. release() closes that handle and clears the flag. getDatabase maps
 * three fixed names to the singleton of a matching subclass.
 */
package com.melravan.norrazo.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melravan.norrazo.dict.db.DictionaryDatabase;
import com.melravan.norrazo.dictionary.sentence.SentenceDictionary;
import com.melravan.norrazo.dictionary.synonym.SynonymDictionary;
import com.melravan.norrazo.utils.Logger;

public abstract class BaseDatabase {

    private SQLiteDatabase database;
    protected boolean initialized;

    public abstract long getUpdateTime();

    public abstract int getRowCount();

    public abstract boolean isEnabled();

    public abstract boolean isWritable();

    public abstract String getAssetPath();

    public abstract String getDbName();

    public abstract String getTableName();

    public abstract int getVersion();

    /**
     * Closes the handle only when one is held and then drops it, so a second call skips the close.
     * The log line and the flag reset run on every call.
     */
    public void release() {
        if (database != null) {
            database.close();
            database = null;
        }
        Log.e("HLTAG", "BaseDatabase -- unInitDatabase [" + new Throwable().getStackTrace()[0].getLineNumber() + "]  反初始化 :  " + this.getClass().getName() + "  ");
        this.initialized = false;
    }

    /**
     * The name must be non-null because equals is called on it. An unknown name is logged and the
     * method returns null, so callers must check the result.
     */
    public static BaseDatabase getDatabase(String name) {
        BaseDatabase db = null;
        if (name.equals("dictionary")) {
            db =  DictionaryDatabase.getInstance();
        } else if (name.equals("dictionary_synonym")) {
            db =  SynonymDictionary.getInstance();
        } else if (name.equals("dictionary_sentence")) {
            db =  SentenceDictionary.getInstance();
        } else {
            Logger.error(name);
        }

        return db;
    }
}
