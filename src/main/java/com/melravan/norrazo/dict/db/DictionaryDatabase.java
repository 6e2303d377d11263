/*
 * Gives lazy, read-only access to a downloaded dictionary SQLite file kept in a dict/ folder under
 * the cache path, and passes English word lookups to WordQuery. The single instance opens the file
 * on first need through open(), caches the file's user version, and keeps the handle until
 * release() closes it and clears the initialized flag, so the next call reopens it. isEnabled()
 * and isReady() compare that cached version with VERSION to decide whether the file is out of date
 * or may be queried.
 */
package com.melravan.norrazo.dict.db;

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

public class DictionaryDatabase extends BaseDatabase
{
	/** 数据库版本号 */
	public static final int VERSION = 1;
	/** 最少保留的版本号 */
	public static final int MIN_VERSION = 1;
	/** 数据库文件名 */
	public static final String DB_FILE_NAME = "dictionary.db";
	/** 资源文件名 */
	public static final String DB_NAME = "dictionary";
	
	private static DictionaryDatabase instance;
	
	private DictionaryDatabase()
	{
	}
	
	public static DictionaryDatabase getInstance()
	{
		// Not synchronized; the first call also creates the dict/ folder under the cache path when
		// it is absent.
		if (instance == null)
		{
			instance = new DictionaryDatabase();
			// 创建离线词典下载目录
			String path = GlobalConfig.getCachePath() + "dict/";
			File file = new File(path);
			if (!file.exists())
			{
				file.mkdirs();
			}
		}
		return instance;
	}

	@Override
	public String getTableName()
	{
		// Returns the folder path, not a table name; the other methods append DB_FILE_NAME to it
		// to get the file path.
		return GlobalConfig.getCachePath() + "dict/";
	}

	@Override
	public String getDbName()
	{
		return DB_FILE_NAME;
	}

	@Override
	public String getAssetPath()
	{
		return DB_NAME;
	}
	
	@Override
	public int getRowCount()
	{
		return 1;
	}
	
	@Override
	public boolean isWritable()
	{
		String path = getTableName() + DB_FILE_NAME;
		File file = new File(path);
		return file.exists();
	}

	@Override
	public boolean isEnabled()
	{
		// True when the file exists but its version is below VERSION; e.g. a file that exists but
		// fails to open gives getVersion() 0, so this is true while isReady() is false.
		return isWritable() && getInstance().getVersion() < VERSION;
	}
	
	public boolean isReady()
	{
		return isWritable() && getInstance().getVersion() >= VERSION;
	}
	
	// 当前类的数据库对象
	private SQLiteDatabase database2;
	private int version;
	
	@Override
	public void release()
	{
		if (database2 != null)
		{
			database2.close();
			database2 = null;
		}
		initialized = false;
	}
	
	@Override
	public int getVersion()
	{
		// Returns 0 when the file is missing or cannot be opened, which isEnabled() then reads as
		// out of date.
		if (!open())
		{
			return 0;
		}
		
		return version;
	}
	
	@Override
	public long getUpdateTime()
	{
		return FileUtils2.getLastModified(getTableName() + DB_FILE_NAME);
	}
	
	@SuppressLint("NewApi")
	private boolean open()
	{
		// 第一次打开数据库
		if (!initialized)
		{
			String path = getTableName() + DB_FILE_NAME;
			File file = new File(path);
			if (!file.exists())
			{
				return false;
			}
			
			try
			{
				// API 15 and lower use the overload without a corruption handler.
				if (Build.VERSION.SDK_INT <= 15)
				{
					database2 = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
				}
				else
				{    
					database2 = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY, new CorruptionHandler());
				}
		
				// 获取数据库版本号
				version = database2.getVersion();
				// 版本号为0的数据库按版本1处理
				if (version == 0)
				{
					version = 1;
				}
			}
			catch (Exception e)
			{
				// Element 0 is this method's own frame, so the report carries this file's name and
				// line.
				StackTraceElement[] traces = new Throwable().getStackTrace();
				AnalyticsHelper.trackErrorReport(traces[0].getFileName() + ":" + traces[0].getLineNumber(), e.toString(), "error_report_db", "error_db_key_dict");
				return false;
			}
			
			// Set only after a successful open, so a failed attempt is retried on the next call.
			initialized = true;
		}

		return true;
	}
	
	/**
	 * 精确匹配英文单词项
	 * @param word 英文单词
	 */
	public WordResult query(String word, long flags)
	{
		if (!open())
		{
			return new WordResult();
		}
		
		// An out-of-date file yields an empty WordResult (id 0, null fields) instead of a lookup.
		if (isEnabled())
		{
			Logger.log(DB_FILE_NAME + " database is need update");
			return new WordResult();
		}
		
		return WordQuery.queryWord(database2, word, flags);
	}
}
