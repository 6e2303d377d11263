package com.melravan.norrazo.dict.zh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.melravan.norrazo.book.BookPackageUtils;
import com.melravan.norrazo.database.CorruptionHandler;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.dict.zh.WordBasics.BasicsWordInfo;
import com.melravan.norrazo.dict.zh.WordZhQuery.ChineseWord;
import com.melravan.norrazo.utils.GlobalConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Chinese words (word_zh) and the English basics (word_basics) the app ships with:
 * assets/dictionary_basics.sql, put in place by install() as the read-only file
 * &lt;cache&gt;/dict/dictionary_basics.db. Lookups on a missing file give empty results, never null.
 */
public class ChineseWordDatabase
{
	public static final String DB_NAME = "dictionary_basics";
	public static final String DB_FILE_NAME = DB_NAME + ".db";
	public static final String ASSET_NAME = DB_NAME + ".sql";

	/**
	 * Created lazily in getInstance, under the class lock.
	 */
	private static ChineseWordDatabase instance;

	private SQLiteDatabase database;

	private ChineseWordDatabase()
	{
	}

	/**
	 * Synchronized so two threads cannot create two instances, each opening its own handle.
	 */
	public static synchronized ChineseWordDatabase getInstance()
	{
		if (instance == null)
		{
			instance = new ChineseWordDatabase();
		}
		return instance;
	}

	public static String getPath()
	{
		// Relies on getCachePath ending with a separator, since "dict/" is appended directly.
		return GlobalConfig.getCachePath() + "dict/" + DB_FILE_NAME;
	}

	/**
	 * Builds the database file from the shipped SQL unless it is already there. The file appears
	 * only when every statement ran, so an interrupted install is redone on the next start.
	 */
	public static boolean install(Context context)
	{
		File file = new File(getPath());
		// Any file already at the path counts as installed, so installSql does not run again.
		return file.exists() || BookPackageUtils.installSql(context, ASSET_NAME, file);
	}

	/**
	 * Opens the file on first use; a missing or unreadable file is tried again on the next call.
	 */
	@SuppressLint("NewApi")
	private synchronized SQLiteDatabase open()
	{
		// open() is synchronized, so only one thread opens the file and every query then shares
		// that one handle.
		if (database == null)
		{
			String path = getPath();
			// A missing file is not reported and database stays null, so a file installed later is
			// picked up by the next call.
			if (!new File(path).exists())
			{
				return null;
			}
			try
			{
				if (Build.VERSION.SDK_INT <= 15)
				{
					database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
				}
				else
				{
					database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY, new CorruptionHandler());
				}
			}
			catch (Exception e)
			{
				// The report names the file and line of this method, taken from a fresh stack
				// trace. database stays null after a failure, so the next call tries again.
				StackTraceElement[] traces = new Throwable().getStackTrace();
				AnalyticsHelper.trackErrorReport(traces[0].getFileName() + ":" + traces[0].getLineNumber(), e.toString(),
						"error_report_db", "error_db_key_dict");
			}
		}
		return database;
	}

	/**
	 * English word, flags from WordBasics; id 0 on a miss.
	 */
	public BasicsWordInfo queryWord(String word, long flags)
	{
		SQLiteDatabase db = open();
		// A missing database gives an empty info (id 0) rather than null, so callers tell a miss
		// by the id.
		return db == null ? new BasicsWordInfo() : WordBasics.queryWord(db, word, flags);
	}

	/**
	 * English words of the list that are in the table, in the list's order.
	 */
	public List<BasicsWordInfo> queryWords(List<String> words, long flags)
	{
		SQLiteDatabase db = open();
		return db == null ? new ArrayList<BasicsWordInfo>(0) : WordBasics.queryWords(db, words, flags);
	}

	public List<BasicsWordInfo> queryEnglishWords(String prefix, long flags)
	{
		SQLiteDatabase db = open();
		return db == null ? new ArrayList<BasicsWordInfo>(0) : WordBasics.queryByPrefix(db, prefix, flags);
	}

	/**
	 * Chinese word, flags from WordZhQuery; id 0 on a miss.
	 */
	public ChineseWord queryWordInfo(String word, long flags)
	{
		SQLiteDatabase db = open();
		return db == null ? new ChineseWord() : WordZhQuery.queryWord(db, word, flags);
	}

	public List<ChineseWord> queryChineseWords(String prefix, long flags)
	{
		SQLiteDatabase db = open();
		return db == null ? new ArrayList<ChineseWord>(0) : WordZhQuery.queryByPrefix(db, prefix, flags);
	}
}
