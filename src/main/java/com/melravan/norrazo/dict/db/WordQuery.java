/*
 * Looks up one English word row in the word table and turns its JSON ext column into WordResult,
 * Explanation and Meaning objects. queryWord() builds the column list from flag bits through
 * columnsFor(), runs an exact-match query, reads the first row with readResult(), and reports
 * database errors to analytics instead of throwing.
 */
package com.melravan.norrazo.dict.db;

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

public class WordQuery
{
	private static final String TABLE_NAME = "word";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_WORD = "word";
	private static final String COLUMN_EXT = "ext";
	
	public static final long FLAG_ID = 1;
	public static final long FLAG_WORD = 2;
	public static final long FLAG_EXT = 4;
	/**
	 * -1 has every bit set, so columnsFor() returns all three columns.
	 */
	public static final long FLAG_ALL = -1;

	/**
	 * 查询英文单词的中英释义
	 * @param database
	 * @param word
	 * @param flags
	 * @return
	 */
	static WordResult queryWord(SQLiteDatabase database, String word, long flags)
	{
		// 处理查询关键字
		{
			// Doubling single quotes keeps the word inside the quoted literal built below, e.g.
			// O'Neil becomes O''Neil; trimming happens after this step.
			if (word.contains("'"))
			{
				word = word.replace("'", "''");
			}
			word = word.trim();
		}
		
		// FLAG_ID is always added so the id is read; e.g. flags FLAG_EXT (4) becomes 5 and selects
		// _id and ext, leaving word null in the result.
		List<String> columns = columnsFor(flags | FLAG_ID);
		String selection = COLUMN_WORD + "=" + "'" + word + "'";

		WordResult result = new WordResult();
		Cursor cursor = null;
		try
		{
			cursor = database.query(TABLE_NAME, columns.toArray(new String[0]), selection, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0)
			{
				// Only the first matching row is read; any further matches are ignored.
				cursor.moveToFirst();
				result = readResult(columns, cursor);
			}
		}
		catch (Exception e)
		{
			StackTraceElement[] traces = new Throwable().getStackTrace();
			AnalyticsHelper.trackErrorReport(traces[0].getFileName() + ":" + traces[0].getLineNumber(),
					e.toString(), "error_report_db", "error_db_key_dict");
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		if (result.id <= 0)
		{

		}

		// On no match or a query error this is the fresh WordResult with id 0.
		return result;
	}
	
	private static WordResult readResult(List<String> columns, Cursor cursor)
	{
		WordResult result = new WordResult();
		
		// Each field is read only if its column was requested, since getColumnIndex gives -1 for a
		// column the cursor lacks.
		if (columns.contains(COLUMN_ID))
		{
			result.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		}
		
		if (columns.contains(COLUMN_WORD))
		{
			result.word = cursor.getString(cursor.getColumnIndex(COLUMN_WORD));
			if (result.word == null)
			{
				result.word = "";
			}
		}
		
		if (columns.contains(COLUMN_EXT))
		{
			result.explanations = new ArrayList<Explanation>();
			int iExt = cursor.getColumnIndex(COLUMN_EXT);
			
			try
			{
				// ext holds an array of objects: p is the part of speech and is lists meanings,
				// each with text i and an optional array s of example strings.
				JSONArray ja_ext = new JSONArray(cursor.getString(iExt));
				int extCount = ja_ext.length();
				for (int j = 0; j < extCount; ++j)
				{
					Explanation explanation = new Explanation();
					
					JSONObject jo_ext = ja_ext.getJSONObject(j);
					explanation.partOfSpeech = jo_ext.getString("p");
					explanation.meanings = new ArrayList<Meaning>();
					
					// An entry without is is logged and skipped, so it never reaches explanations.
					if (!jo_ext.has("is"))
					{
						Logger.log("json error : no \"is\" 。 id=" + result.id + "  word:" + result.word);
						AnalyticsHelper.trackEventWithParam(GlobalConfig.context, "debug_errer", "errer_key_1", "json error : no \"is\" 。 id=" + result.id + "  word:" + result.word);
						continue;
					}
					
					JSONArray ja_is = jo_ext.getJSONArray("is");
					int meaningCount = ja_is.length();
					for (int k = 0; k < meaningCount; ++k)
					{
						Meaning meaning = new Meaning();
						
						JSONObject jo_is = ja_is.getJSONObject(k);
						meaning.text = jo_is.getString("i");
						meaning.examples = new ArrayList<String>();
						if (jo_is.has("s"))
						{
							JSONArray ja_s = jo_is.getJSONArray("s");
							int sentenceCount = ja_s.length();
							for (int o = 0; o < sentenceCount; ++o)
							{
								meaning.examples.add(ja_s.getString(o));
							}
						}
						
						explanation.meanings.add(meaning);
					}
					
					result.explanations.add(explanation);
				}
			}
			catch (Exception e)
			{
				StackTraceElement[] traces = new Throwable().getStackTrace();
				String str = traces[0].getFileName() + ":" + traces[0].getLineNumber(); 
				String error = e.toString();
				Logger.log(error + " word:" + result.word);
				AnalyticsHelper.trackErrorReport(str, error, "error_report_db", "error_db_key_dict");
				
				// Any parse failure drops every explanation already parsed, leaving an empty list
				// rather than a partial one.
				result.explanations.clear();
			}
		}
    
    	return result;
	}
	
	private static List<String> columnsFor(long flags)
	{
		// Columns are added in a fixed order: _id, word, ext.
		List<String> columns = new LinkedList<String>();

		if ((flags & FLAG_ID) != 0)
		{
			columns.add(COLUMN_ID);
		}

		if ((flags & FLAG_WORD) != 0)
		{
			columns.add(COLUMN_WORD);
		}

		if ((flags & FLAG_EXT) != 0)
		{
			columns.add(COLUMN_EXT);
		}

		return columns;
	}
}
