/*
 * Looks up Chinese entries in the word_zh table by exact word, by pinyin or by word prefix, and
 * turns each row into a ChineseWord whose JSON ext column is parsed into titled word groups.
 * queryWord() builds its WHERE text with quotes doubled and reads only the first row, while
 * queryByPinyin() and queryByPrefix() share queryRows(), which binds the value as an argument and
 * reads every row. Each path reads rows through readEntry() using the columns chosen by
 * columnsFor(), and errors are reported to analytics with the database path rather than thrown.
 */
package com.melravan.norrazo.dict.zh;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WordZhQuery
{
	private static final String TABLE_NAME = "word_zh";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_WORD = "word";
	private static final String COLUMN_PINYIN = "p";
	private static final String COLUMN_EXT = "ext";
	
	public static final long FLAG_ID = 1;
	public static final long FLAG_WORD = 2;
	public static final long FLAG_PINYIN = 4;
	public static final long FLAG_EXT = 8;
	/**
	 * -1 sets every bit, so all four columns are read.
	 */
	public static final long FLAG_ALL = -1;
	
	/**
	 * One group from the ext column: a title from p and the strings listed under is.
	 */
	public static class WordGroup
	{
		public String title;
		public List<String> words;
	}
	
	/**
	 * A word_zh row with its parsed groups; senses stays null unless the ext column was requested.
	 */
	public static class ChineseWord extends WordBase
	{
		public List<WordGroup> senses;
	}
	
	/**
	 * 查询汉字
	 * @param database
	 * @param word
	 * @param flags
	 * @return
	 */
	static ChineseWord queryWord(SQLiteDatabase database, String word, long flags)
	{
		// 处理查询关键字
		{
			// Quotes are doubled for the literal below but, unlike the English lookup, the word is
			// not trimmed.
			if (word.contains("'"))
			{
				word = word.replace("'", "''");
			}
		}

		List<String> columns = columnsFor(flags | FLAG_ID);
		String selection = COLUMN_WORD + "=" + "'" + word + "'";
		ChineseWord entry = new ChineseWord();

		Cursor cursor = null;
		try
		{
			cursor = database.query(TABLE_NAME, columns.toArray(new String[0]), selection, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0)
			{
				// Only the first match is used; no match leaves the entry with id 0.
				cursor.moveToFirst();
				entry = readEntry(columns, cursor);
			}
		}
		catch (Exception e)
		{
			StackTraceElement[] traces = new Throwable().getStackTrace();
			AnalyticsHelper.trackErrorReport(traces[0].getFileName() + ":" + traces[0].getLineNumber(), e.toString()
					+ " database:" + database.getPath(),
					"error_report_db", "error_db_key_dict");
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return entry;
	}

	static List<ChineseWord> queryByPinyin(SQLiteDatabase database, String word, long flags)
	{
		// Exact match on the pinyin column p, with no ordering given.
		return queryRows(database, COLUMN_PINYIN + "=?", word, null, flags);
	}

	/**
	 * Words starting with prefix, in word order; an empty list on no match or an error.
	 */
	static List<ChineseWord> queryByPrefix(SQLiteDatabase database, String prefix, long flags)
	{
		// Compares the first prefix.length() characters of word, e.g. prefix "中国" yields
		// substr(word,1,2)=? bound to "中国", with results sorted by word.
		return queryRows(database, "substr(" + COLUMN_WORD + ",1," + prefix.length() + ")=?", prefix, COLUMN_WORD, flags);
	}

	private static List<ChineseWord> queryRows(SQLiteDatabase database, String selection, String arg, String orderBy, long flags)
	{
		List<String> columns = columnsFor(flags | FLAG_ID);
		// Starts empty so that no match or a failed query still returns a list, not null.
		List<ChineseWord> result = new ArrayList<ChineseWord>(0);

		Cursor cursor = null;
		try
		{
			// The value is passed as a bound argument, so it needs no quote escaping.
			cursor = database.query(TABLE_NAME, columns.toArray(new String[0]), selection, new String[] { arg }, null, null, orderBy);
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				// Sized to the row count before the loop copies each row in cursor order.
				result = new ArrayList<ChineseWord>(cursor.getCount());
				do
				{
					ChineseWord entry = readEntry(columns, cursor);
					result.add(entry);
				} while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			StackTraceElement[] traces = new Throwable().getStackTrace();
			AnalyticsHelper.trackErrorReport(traces[0].getFileName() + ":" + traces[0].getLineNumber(), e.toString()
					+ " database:" + database.getPath(),
					"error_report_db", "error_db_key_dict");
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * 从一项记录中读取单词信息
	 * @param columns
	 * @param cursor
	 * @return
	 */
	private static ChineseWord readEntry(List<String> columns, Cursor cursor)
	{		
		ChineseWord entry = new ChineseWord();
		
		if (columns.contains(COLUMN_ID))
		{
			entry.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		}
		
		if (columns.contains(COLUMN_WORD))
		{
			entry.word = cursor.getString(cursor.getColumnIndex(COLUMN_WORD));
			if (entry.word == null)
			{
				entry.word = "";
			}
		}

		// A null pinyin becomes an empty string, as word does above.
		if (columns.contains(COLUMN_PINYIN))
		{
			entry.pinyin = cursor.getString(cursor.getColumnIndex(COLUMN_PINYIN));
			if (entry.pinyin == null)
			{
				entry.pinyin = "";
			}
		}
		
		if (columns.contains(COLUMN_EXT))
		{
			entry.senses = new ArrayList<WordGroup>();
			int iExt = cursor.getColumnIndex(COLUMN_EXT);
			
			try
			{
				// ext is an array of objects, each with a title p and an array is of plain
				// strings.
				JSONArray ja_ext = new JSONArray(cursor.getString(iExt));
				int senseCount = ja_ext.length();
				for (int j = 0; j < senseCount; ++j)
				{
					WordGroup sense = new WordGroup();
					
					JSONObject jo_ext = ja_ext.getJSONObject(j);
					sense.title = jo_ext.getString("p");
					sense.words = new ArrayList<String>();
					
					// A group with no is key is logged and left out of senses.
					if (!jo_ext.has("is"))
					{
						Logger.log("json error : no \"is\" 。 id=" + entry.id + "  word:" + entry.word);
						AnalyticsHelper.trackEventWithParam(GlobalConfig.context, "debug_errer", "errer_key_1", "json error : no \"is\" 。 id=" + entry.id + "  word:" + entry.word);
						continue;
					}
					
					JSONArray ja_is = jo_ext.getJSONArray("is");
					int meaningCount = ja_is.length();
					for (int k = 0; k < meaningCount; ++k)
					{
						String meaning = ja_is.getString(k);
						sense.words.add(meaning);
					}
					
					entry.senses.add(sense);
				}
			}
			catch (Exception e)
			{
				StackTraceElement[] traces = new Throwable().getStackTrace();
				String str = traces[0].getFileName() + ":" + traces[0].getLineNumber(); 
				String error = e.toString();
				Logger.log(error + " word:" + entry.word);
				AnalyticsHelper.trackErrorReport(str, error, "error_report_db", "error_db_key_dict");
				
				// A parse error anywhere discards every group read so far, leaving senses empty.
				entry.senses.clear();
			}

		}
		
		return entry;
	}
			
	private static List<String> columnsFor(long flags)
	{
		// Order is _id, word, p, ext; e.g. FLAG_PINYIN (4) plus the forced FLAG_ID gives _id and
		// p.
		List<String> columns = new LinkedList<String>();

		if ((flags & FLAG_ID) != 0)
		{
			columns.add(COLUMN_ID);
		}

		if ((flags & FLAG_WORD) != 0)
		{
			columns.add(COLUMN_WORD);
		}

		if ((flags & FLAG_PINYIN) != 0)
		{
			columns.add(COLUMN_PINYIN);
		}
		
		if ((flags & FLAG_EXT) != 0)
		{
			columns.add(COLUMN_EXT);
		}

		return columns;
	}
}
