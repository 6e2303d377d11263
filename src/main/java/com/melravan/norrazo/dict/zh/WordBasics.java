/*
 * Reads rows of the word_basics table for three lookups: one exact word, a list of words and a
 * word prefix. Each builds a WHERE clause with bound arguments and passes it to query(). query()
 * turns the FLAG_ bits into columns through columnsFor, sorts by word and builds a BasicsWordInfo
 * per row with readInfo. On any exception it reports to analytics and returns the rows read so
 * far, so callers see a failure as a shorter or empty list.
 */
package com.melravan.norrazo.dict.zh;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * English basics: table word_basics(_id, word, uk, us, ext). ext holds the short Chinese meanings,
 * one "part of speech\tmeaning" line each, e.g. "n.\t苹果".
 */
public class WordBasics
{
	private static final String TABLE_NAME = "word_basics";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_WORD = "word";
	private static final String COLUMN_UK = "uk";
	private static final String COLUMN_US = "us";
	private static final String COLUMN_EXT = "ext";

	/**
	 * Bits OR-ed into a flags argument, one per column; columnsFor tests each bit, so FLAG_WORD |
	 * FLAG_UK (10) selects word and uk, and bits 4 and 32 select nothing.
	 */
	public static final long FLAG_ID = 1;
	public static final long FLAG_WORD = 2;
	public static final long FLAG_UK = 8;
	public static final long FLAG_US = 16;
	public static final long FLAG_EXT = 64;

	/**
	 * id stays 0 when no row matched.
	 */
	public static class BasicsWordInfo extends WordBase
	{
		/**
		 * Filled only when FLAG_UK or FLAG_US was requested; otherwise left null.
		 */
		public String ukPhonetic;
		public String usPhonetic;
	}

	/**
	 * Exact, case-sensitive match; the empty info on a miss or an error.
	 */
	static BasicsWordInfo queryWord(SQLiteDatabase database, String word, long flags)
	{
		List<BasicsWordInfo> list = query(database, flags, COLUMN_WORD + "=?", new String[] { word });
		// Rows come sorted by word, so if several rows match, the first in that order is returned.
		return list.isEmpty() ? new BasicsWordInfo() : list.get(0);
	}

	/**
	 * The found words in the order of the given list; words not in the table are left out.
	 */
	static List<BasicsWordInfo> queryWords(SQLiteDatabase database, List<String> words, long flags)
	{
		List<BasicsWordInfo> result = new ArrayList<BasicsWordInfo>(words.size());
		// The builder below always emits one placeholder, so an empty list would leave it with no
		// argument.
		if (words.isEmpty())
		{
			return result;
		}

		// For three words this builds word IN (?,?,?), one placeholder per list element.
		StringBuilder selection = new StringBuilder(COLUMN_WORD + " IN (?");
		for (int i = 1; i < words.size(); ++i)
		{
			selection.append(",?");
		}
		selection.append(")");

		Map<String, BasicsWordInfo> found = new HashMap<String, BasicsWordInfo>();
		// FLAG_WORD is forced on because the map is keyed by info.word, which would otherwise be
		// null.
		for (BasicsWordInfo info : query(database, flags | FLAG_WORD, selection.toString(), words.toArray(new String[0])))
		{
			found.put(info.word, info);
		}
		for (String word : words)
		{
			// remove, not get, so a word listed twice is added once: [b, a, b] with both found
			// gives [b, a].
			BasicsWordInfo info = found.remove(word);
			if (info != null)
			{
				result.add(info);
			}
		}
		return result;
	}

	/**
	 * Words starting with prefix, case-sensitively, in alphabetical order.
	 */
	static List<BasicsWordInfo> queryByPrefix(SQLiteDatabase database, String prefix, long flags)
	{
		// Compares the first prefix.length() characters: "app" gives substr(word,1,3)=?; an empty
		// prefix gives length 0, which matches every row that has a word.
		return query(database, flags, "substr(" + COLUMN_WORD + ",1," + prefix.length() + ")=?", new String[] { prefix });
	}

	private static List<BasicsWordInfo> query(SQLiteDatabase database, long flags, String selection, String[] args)
	{
		// _id is always selected because readInfo reads it without checking the column list.
		List<String> columns = columnsFor(flags | FLAG_ID);
		List<BasicsWordInfo> result = new ArrayList<BasicsWordInfo>(0);

		Cursor cursor = null;
		try
		{
			cursor = database.query(TABLE_NAME, columns.toArray(new String[0]), selection, args, null, null, COLUMN_WORD);
			while (cursor.moveToNext())
			{
				result.add(readInfo(columns, cursor));
			}
		}
		catch (Exception e)
		{
			// Frame 0 of a fresh Throwable is this method, so the report names this file and line,
			// not the caller's.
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

	private static BasicsWordInfo readInfo(List<String> columns, Cursor cursor)
	{
		BasicsWordInfo info = new BasicsWordInfo();
		info.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		// Each column is read only if it was selected; getColumnIndex would give -1 for the
		// others.
		if (columns.contains(COLUMN_WORD))
		{
			info.word = cursor.getString(cursor.getColumnIndex(COLUMN_WORD));
		}
		if (columns.contains(COLUMN_UK))
		{
			info.ukPhonetic = cursor.getString(cursor.getColumnIndex(COLUMN_UK));
		}
		if (columns.contains(COLUMN_US))
		{
			info.usPhonetic = cursor.getString(cursor.getColumnIndex(COLUMN_US));
		}
		if (columns.contains(COLUMN_EXT))
		{
			info.ext = cursor.getString(cursor.getColumnIndex(COLUMN_EXT));
		}
		return info;
	}

	private static List<String> columnsFor(long flags)
	{
		List<String> columns = new LinkedList<String>();
		if ((flags & FLAG_ID) != 0)
		{
			columns.add(COLUMN_ID);
		}
		if ((flags & FLAG_WORD) != 0)
		{
			columns.add(COLUMN_WORD);
		}
		if ((flags & FLAG_UK) != 0)
		{
			columns.add(COLUMN_UK);
		}
		if ((flags & FLAG_US) != 0)
		{
			columns.add(COLUMN_US);
		}
		if ((flags & FLAG_EXT) != 0)
		{
			columns.add(COLUMN_EXT);
		}
		return columns;
	}
}
