package com.norrazo.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.melravan.norrazo.utils.Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * Every member is static, so cachedSettings and the SQL constants are shared by all callers, and
 * the class needs no instance.
 */
public class SettingStore {

	/**
	 * These names must match createTableSql, the ALTER statements and the hasXColumn literals
	 * exactly. Reads find columns by name with getColumnIndex, and writes key ContentValues by the
	 * same strings.
	 */
	private final static String idColumnName = "_id";// idColumn
	private final static String displayModeColumn = "display_mode";// displayModeColumn
	private static final String autoDownloadColumn = "auto_download";
	private final static String sdcardPathColumn = "sdcard_path";// sdcard path
	private final static String bookIdColumn = "book_id";// bookId
	private final static String firstStartColumn = "first_start"; // first start
	private final static String pushColumnName = "push";
	private static final String pushVoiceColumn = "push_voice";
	private static final String pushVibrateColumn = "push_vibrate";
	private static final String loginTypeColumn = "login_type";
	private static final String loginInfoColumn = "login_info";
	private static final String mainPromptColumn = "main_prompt";
	private static final String mobileVoiceColumn = "mobile_voice";
	private static final String catalogPromptColumn = "catalog_prompt";
	private static final String pagePromptColumn = "page_prompt";
	private static final String showAnchorColumn = "show_anchor";
	/**
	 * text_4 and text_5 hold long values written as decimal text, text_6 holds a free string, and
	 * text_7 and text_8 hold dash-separated values that mapCursorToSettings parses.
	 */
	private static final String text4Column = "text_4";
	private static final String text5Column = "text_5";
	private static final String text6Column = "text_6";
	private static final String text7Column = "text_7";
	private static final String text8Column = "text_8";
	private static final String text9Column = "text_9";
	private static final String text10Column = "text_10";
	private static final String showTranslateColumn = "show_translate";
	private static final String pictureFanyiColumn = "picture_fanyi";
	private static final String catalogPrompt1Column = "catalog_prompt1";
	private final static String wordTablePromptColumn = "word_table_prompt";
	private final static String pagePrompt1Column = "page_prompt1";
	private final static String pagePrompt2Column = "page_prompt2";
	private final static String pagePrompt3Column = "page_prompt3";
	private final static String pagePrompt4Column = "page_prompt4";
	private final static String pagePrompt5Column = "page_prompt5";
	private final static String pagePrompt6Column = "page_prompt6";
	/**
	 * int_1 to int_10 are created by createTableSql in new tables and are added to older tables by
	 * the addIntNSql statements, whose DEFAULT clauses give the existing row its starting value.
	 */
	private static final String intColumn1 = "int_1";
	private static final String intColumn2 = "int_2";
	private static final String intColumn3 = "int_3";
	private static final String intColumn4 = "int_4";
	private static final String intColumn5 = "int_5";
	private static final String intColumn6 = "int_6";
	private static final String intColumn7 = "int_7";
	private static final String intColumn8 = "int_8";
	private static final String intColumn9 = "int_9";
	private static final String intColumn10 = "int_10";

	/**
	 * setDisplayMode rejects any value except these two, so display_mode changes only to 1 or 2
	 * through this class; the default row starts it at 1.
	 */
	public static final int displayModeOne = 1;
	public static final int displayModeTwo = 2;
	public final static String settingTableName = "setting";
	public final static String kkssidName = "kkssid";
	public static final long invalidId = -1L;

	// Bit flags selecting which columns a query reads
	private static final long idFlag = 1L;
	/**
	 * Apart from intFlag1, each flag is a distinct power of two, from 2 for displayModeFlag up to
	 * 2^35 for intFlag5, so several can be ORed into one mask. buildColumnList tests each flag
	 * with a bitwise AND and adds the matching column name.
	 */
	private static final long displayModeFlag = 2L;
	private static final long autoDownloadFlag = 4L;
	private static final long sdcardPathFlag = 8L;
	private static final long bookIdFlag = 16L;
	private static final long firstStartFlag = 32L;
	private static final long pushFlag = 64L;
	private static final long pushVoiceFlag = 128L;
	private static final long pushVibrateFlag = 256L;
	private static final long mobileVoiceFlag = 512L;
	private static final long loginTypeFlag = 1024L;
	private static final long loginInfoFlag = 2048L;
	private static final long pagePromptFlag = 4096L;
	private static final long mainPromptFlag = 8192L;
	private static final long pagePrompt1Flag = 16384L;
	private static final long pagePrompt2Flag = 32768L;
	private static final long pagePrompt3Flag = 65536L;
	private static final long pagePrompt4Flag = 131072L;
	private static final long pagePrompt5Flag = 262144L;
	private static final long pagePrompt6Flag = 524288L;
	private static final long showAnchorFlag = 1048576L;
	private static final long text4Flag = 2097152L;
	private static final long text5Flag = 4194304L;
	private static final long catalogPromptFlag = 8388608L;
	private static final long catalogPrompt1Flag = 16777216L;
	private final static long wordTablePromptFlag = 33554432L;
	private static final long showTranslateFlag = 67108864L;
	private static final long pictureFanyiFlag = 134217728L;
	private static final long text6Flag = 268435456L;
	private static final long text7Flag = 536870912L;
	private static final long text8Flag = 1073741824L;
	/**
	 * As a long, -2147483648L has every bit from 31 to 63 set, so the AND test in buildColumnList
	 * matches it against any mask that uses bit 31 or higher. querySettings(ctx, intFlag1)
	 * therefore also lists int_2 to int_5, whose flags are bits 32 to 35, and a mask holding
	 * int2Flag also lists int_1. The extra columns are mapped like any other listed column.
	 */
	private final static long intFlag1 = -2147483648L; // int 1
	/**
	 * 0x100000000L is 2^32, past the int range, so the flags and every mask passed to
	 * querySettings have to stay long.
	 */
	private final static long int2Flag = 0x100000000L; // int 2
	private final static long int3Flag = 8589934592L; // int 3
	private final static long int4Flag = 17179869184L; // int 4
	private static final long intFlag5 = 34359738368L;

	/**
	 * This column order sets the positional order of insertDefaultRowSql, which gives 43 values
	 * without naming columns: 10 TEXT columns, 32 INTEGER settings, then _id. Adding, removing or
	 * reordering a column here needs the same change in that INSERT, or the values land in the
	 * wrong columns or the insert fails.
	 */
	public static final String createTableSql = "CREATE TABLE IF NOT EXISTS \""
			+ settingTableName
			+ "\"( "
			+ sdcardPathColumn
			+ " TEXT, "
			+ loginTypeColumn
			+ " TEXT, "
			+ loginInfoColumn
			+ " TEXT, "
			+ text4Column
			+ " TEXT, "
			+ text5Column
			+ " TEXT, "
			+ text6Column
			+ " TEXT, "
			+ text7Column
			+ " TEXT, "
			+ text8Column
			+ " TEXT, "
			+ text9Column
			+ " TEXT, "
			+ text10Column
			+ " TEXT, "
			+ displayModeColumn
			+ " INTEGER, "
			+ autoDownloadColumn
			+ " INTEGER, "
			+ pushColumnName
			+ " INTEGER, "
			+ pushVibrateColumn
			+ " INTEGER, "
			+ pushVoiceColumn
			+ " INTEGER, "
			+ bookIdColumn
			+ " INTEGER, "
			+ firstStartColumn
			+ " INTEGER, "
			+ mobileVoiceColumn
			+ " INTEGER, "
			+ mainPromptColumn
			+ " INTEGER, "
			+ pagePromptColumn
			+ " INTEGER, "
			+ pagePrompt1Column
			+ " INTEGER, "
			+ pagePrompt2Column
			+ " INTEGER, "
			+ pagePrompt3Column
			+ " INTEGER, "
			+ pagePrompt4Column
			+ " INTEGER, "
			+ pagePrompt5Column
			+ " INTEGER, "
			+ pagePrompt6Column
			+ " INTEGER, "
			+ showAnchorColumn
			+ " INTEGER, "
			+ catalogPromptColumn
			+ " INTEGER, "
			+ catalogPrompt1Column
			+ " INTEGER, "
			+ wordTablePromptColumn
			+ " INTEGER, "
			+ showTranslateColumn
			+ " INTEGER, "
			+ pictureFanyiColumn
			+ " INTEGER, "
			+ intColumn1
			+ " INTEGER, "
			+ intColumn2
			+ " INTEGER, "
			+ intColumn3
			+ " INTEGER, "
			+ intColumn4
			+ " INTEGER, "
			+ intColumn5
			+ " INTEGER, "
			+ intColumn6
			+ " INTEGER, "
			+ intColumn7
			+ " INTEGER, "
			+ intColumn8
			+ " INTEGER, "
			+ intColumn9
			+ " INTEGER, "
			+ intColumn10
			+ " INTEGER, "
			+ idColumnName + " INTEGER PRIMARY KEY AUTOINCREMENT )";

	/**
	 * These are upgrade statements for tables that predate a column. ADD COLUMN fills the existing
	 * row with the DEFAULT, so picture_fanyi starts at 1, int_1 to int_5 at 0, and int_6 to int_10
	 * at 1. The hasXColumn checks below report whether a column is already present, which matters
	 * because SQLite rejects adding an existing column.
	 */
	public static final String addPictureFanyiSql = "ALTER TABLE "
			+ settingTableName + " ADD COLUMN "
			+ pictureFanyiColumn + " INTEGER DEFAULT 1";

	/**
	 * An int_1 added here as 0 still reads back as 20, because mapCursorToSettings replaces 0 with
	 * 20. int_2 and int_3 added as 0 read as true through their inverted mapping.
	 */
	public static final String addInt1Sql = "ALTER TABLE "
			+ settingTableName + " ADD COLUMN "
			+ intColumn1 + " INTEGER DEFAULT 0";

	public static final String addInt2Sql = "ALTER TABLE "
			+ settingTableName + " ADD COLUMN "
			+ intColumn2 + " INTEGER DEFAULT 0";

	public static final String addInt3Sql = "ALTER TABLE "
			+ settingTableName + " ADD COLUMN "
			+ intColumn3 + " INTEGER DEFAULT 0";

	public static final String addInt4Sql = "ALTER TABLE "
			+ settingTableName + " ADD COLUMN "
			+ intColumn4 + " INTEGER DEFAULT 0";
	public static final String addInt5Sql = "ALTER TABLE "
			+ settingTableName + " ADD COLUMN "
			+ intColumn5 + " INTEGER DEFAULT 0";
	/**
	 * From int_6 on, the added columns default to 1 instead of 0.
	 */
	public static final String addInt6Sql = "ALTER TABLE "
			+ settingTableName + " ADD COLUMN "
			+ intColumn6 + " INTEGER DEFAULT 1";
	public static final String addInt7Sql = "ALTER TABLE "
			+ settingTableName + " ADD COLUMN "
			+ intColumn7 + " INTEGER DEFAULT 1";
	public static final String addInt8Sql = "ALTER TABLE "
			+ settingTableName + " ADD COLUMN "
			+ intColumn8 + " INTEGER DEFAULT 1";
	public static final String addInt9Sql = "ALTER TABLE "
			+ settingTableName + " ADD COLUMN "
			+ intColumn9 + " INTEGER DEFAULT 1";
	public static final String addInt10Sql = "ALTER TABLE "
			+ settingTableName + " ADD COLUMN "
			+ intColumn10 + " INTEGER DEFAULT 1";

	/**
	 * Shared record read by every per-column getter once it is loaded. It stays null until
	 * fetchSettings succeeds, and setters patch it only when it is already non-null, so a write
	 * never creates it. Nothing in this class clears it, so changes to the row made outside these
	 * setters are not reflected in it.
	 */
	private static SettingRecord cachedSettings;

	// Default row inserted when the table is created
	public static final String insertDefaultRowSql = "INSERT INTO \"setting\" VALUES (\"" + getExternalStoragePath()
			+ "\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 20, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1)";

	/**
	 * Each hasXColumn check passes its column's literal name to columnExists. A false result means
	 * that the column is absent, that the probe query threw, or that it returned no cursor.
	 */
	public static boolean hasInt1Column(Context context) {
		return columnExists(context, "int_1");
	}

	public static boolean hasInt2Column(Context context) {
		return columnExists(context, "int_2");
	}

	public static boolean hasInt3Column(Context context) {
		return columnExists(context, "int_3");
	}

	public static boolean hasInt4Column(Context context) {
		return columnExists(context, "int_4");
	}

	public static boolean hasInt5Column(Context context) {
		return columnExists(context, "int_5");
	}

	public static boolean hasInt6Column(Context context) {
		return columnExists(context, "int_6");
	}

	public static boolean hasInt7Column(Context context) {
		return columnExists(context, "int_7");
	}

	public static boolean hasInt8Column(Context context) {
		return columnExists(context, "int_8");
	}

	public static boolean hasInt9Column(Context context) {
		return columnExists(context, "int_9");
	}

	public static boolean hasInt10Column(Context context) {
		return columnExists(context, "int_10");
	}

	public static boolean hasPictureFanyiColumn(Context context) {
		return columnExists(context, "picture_fanyi");
	}


	/**
	 * Probes the setting table through the provider and reports whether the cursor's columns
	 * include columnName. The projection is null, so the cursor carries all of the table's
	 * columns, and only that column layout is examined, never the row values.
	 */
	private static boolean columnExists(Context context, String columnName) {
		Cursor cursor = null;
		try {
			// The sort string carries " limit 1 offset 0" after the ordering, so at most one row
			// is read when the provider places the sort order at the end of its SQL.
			cursor = context.getContentResolver().query(DictProvider.SETTING_URI,
					null,
					null,
					null,
					idColumnName + " ASC limit 1 offset 0");
			if (cursor != null ) {
				// getColumnIndex returns -1 for an unknown name, and that is the only case treated
				// as absent.
				return cursor.getColumnIndex(columnName) != -1;
			}
		} catch (Exception ex) {
			// Index 0 of a fresh Throwable's stack trace is this method's own frame. The report
			// therefore carries this file and the line where the Throwable was created, not where
			// the exception came from.
			StackTraceElement element = new Throwable().getStackTrace()[0];
			com.melravan.norrazo.diagnostics.AnalyticsHelper
					.trackErrorReport(element.getFileName() + ":" + element.getLineNumber(),
							ex.toString(),
							"error_report_provider",
							"error_provider_key");
		} finally {
			// The finally block closes the cursor on every path, including the return from inside
			// the try.
			if (cursor != null)
				cursor.close();
		}
		// Reached after a null cursor or a reported exception, so a failed probe looks the same as
		// a missing column.
		return false;
	}


	/**
	 * Stores the long as decimal text, so 42 becomes "42", in the TEXT column text_4.
	 * mapCursorToSettings reads it back with getLong, which relies on SQLite converting that text
	 * to an integer.
	 */
	public static boolean setText4(Context context, long showFenyi) {
		if (updateString(context, text4Column
				, Long.toString(showFenyi)) > 0) {
			if (cachedSettings != null) {
				cachedSettings.text4 = showFenyi;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The int is written as a string into the INTEGER column int_1, and SQLite's integer affinity
	 * stores text such as "25" as the number 25. A stored 0 turns into 20 when the row is next
	 * mapped, while an already loaded cache keeps the 0 it was given here.
	 */
	public static boolean setInt1(Context context, int showFenyi) {
		if (updateString(context, intColumn1
				, ("" + showFenyi)) > 0) {
			if (cachedSettings != null) {
				cachedSettings.int1 = showFenyi;
			}
			return true;
		} else {
			return false;
		}
	}

	public static boolean setText5(Context context, long showFenyi) {
		if (updateString(context, text5Column
				, Long.toString(showFenyi)) > 0) {
			if (cachedSettings != null) {
				cachedSettings.text5 = showFenyi;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Every per-column getter follows this pattern. On first use it loads all mapped columns into
	 * cachedSettings. If that load returns null, it queries only this column (plus _id) through
	 * querySettings. If that also returns null, it returns the type's default, here 0. A failed
	 * full load is retried on the next call, because cachedSettings is still null.
	 */
	public static long getText5(Context context) {
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(context);
		}
		long res = 0L;
		if (cachedSettings != null) {
			res = cachedSettings.text5;
		} else {
			// This narrow record is used once and not cached, so the next call again tries the
			// full load before falling back to this query.
			SettingStore.SettingRecord settingTable = querySettings(context, text5Flag);
			if (settingTable != null) {
				res = settingTable.text5;
			}
		}
		return res;
	}

	public static long getText4(Context context) {
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(context);
		}
		long res = 0L;
		if (cachedSettings != null) {
			res = cachedSettings.text4;
		} else {
			SettingStore.SettingRecord settingTable = querySettings(context, text4Flag);
			if (settingTable != null) {
				res = settingTable.text4;
			}
		}
		return res;
	}

	public static int getInt1(Context context) {
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(context);
		}
		int res = 0;
		if (cachedSettings != null) {
			res = cachedSettings.int1;
		} else {
			SettingStore.SettingRecord settingTable = querySettings(context, intFlag1);
			if (settingTable != null) {
				res = settingTable.int1;
			}
		}
		return res;
	}



	/**
	 * Returns 0 when both reads fail, a value that setDisplayMode never writes.
	 */
	public static int getDisplayMode(Context paramContext) {
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		int result = 0;
		if (cachedSettings != null) {
			result = cachedSettings.displayMode;
		} else {
			SettingRecord record = querySettings(paramContext, displayModeFlag);
			if (record != null) {
				result = record.displayMode;
			}
		}
		return result;
	}

	public static boolean setDisplayMode(Context paramContext, int paramInt) {
		boolean bool = false;
		// The range check comes first and && short-circuits, so a value such as 3 returns false
		// without touching the database or the cache.
		if ((paramInt == displayModeOne || paramInt == displayModeTwo)
				&& updateInt(paramContext, displayModeColumn, paramInt) > 0) {
			if (cachedSettings != null) {
				cachedSettings.displayMode = paramInt;
			}
			bool = true;
		}
		return bool;
	}

	/**
	 * Maps page numbers 1 to 6 to setPagePrompt1 through setPagePrompt6 and discards their boolean
	 * results. Any other number, such as 0 or 7, leaves through the default branch without
	 * writing.
	 */
	public static void setPageFlag(Context paramContext, int page, boolean paramBoolean) {
		switch (page)
		{
		default:
			return;
		case 1:
			setPagePrompt1(paramContext, paramBoolean);
			return;
		case 2:
			setPagePrompt2(paramContext, paramBoolean);
			return;
		case 3:
			setPagePrompt3(paramContext, paramBoolean);
			return;
		case 4:
			setPagePrompt4(paramContext, paramBoolean);
			return;
		case 5:
			setPagePrompt5(paramContext, paramBoolean);
			return;
		// case 6 has no body and falls out of the switch to the call below. Only 6 reaches that
		// call, because every other label returns.
		case 6:
		}
		setPagePrompt6(paramContext, paramBoolean);
	}

	public static int getInt4(Context paramContext) {
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		int result = 0;
		if (cachedSettings != null) {
			result = cachedSettings.int4;
		} else {
			SettingRecord record = querySettings(paramContext, int4Flag);
			if (record != null) {
				result = record.int4;
			}
		}
		return result;
	}

	public static boolean setInt4(Context paramContext, int paramInt) {
		boolean result;
		// There is no range check, so any int is written to int_4 and read back unchanged.
		if (updateInt(paramContext, intColumn4, paramInt) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.int4 = paramInt;
			}
			result = true;
		}

		return result;
	}

	/**
	 * When the load and the narrow query both fail, this returns true. The other boolean getters
	 * also start from true.
	 */
	public static boolean getShowAnchor(Context paramContext) {
		boolean result;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.showAnchor;
		} else {
			SettingRecord record = querySettings(paramContext, showAnchorFlag);
			if (record != null) {
				result = record.showAnchor;
			} else {
				result = true;
			}
		}
		return result;
	}

	public static boolean setShowAnchor(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, showAnchorColumn, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.showAnchor = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	/**
	 * Packs the values into text_7 as "scale-first-second". For example, (3, 4, 1.25f) stores
	 * "1.25-3-4", and a scale of 0.2f is raised to 0.5 before writing, giving "0.5-3-4". Because
	 * '-' is the separator, a first value of -3 produces "1.25--3-4", whose empty part makes
	 * parsing fail in mapCursorToSettings.
	 */
	public static boolean setText7(Context paramContext, int paramInt1, int paramInt2, float paramFloat) {
		boolean result;
		if (updateString(paramContext, text7Column, ((paramFloat < 0.5F ? 0.5F : paramFloat) + "-" + paramInt1 + "-" + paramInt2)) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				// The cache takes paramFloat exactly as passed, while the stored text is raised to
				// at least 0.5, and the 2.0 upper clamp applies only when the row is next mapped.
				// For example, 3.0f is cached as 3.0 but reloads from the database as 2.0.
				cachedSettings.text7Second = paramInt2;
				cachedSettings.text7First = paramInt1;
				cachedSettings.text7Scale = paramFloat;
			}
			result = true;
		}
		return  result;
	}

	/**
	 * Returns the shared cachedSettings object itself, so fields a caller changes on it are what
	 * later getters return, without any database write. The result is null when the full load
	 * fails.
	 */
	public static SettingRecord getSettings(Context paramContext) {
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		return cachedSettings;
	}

	/**
	 * Works like setText7 with a fourth part: (1000, 1, 1.5f, true) stores "1.5-1000-1-true". A
	 * boolean concatenates as "true" or "false", which Boolean.parseBoolean reads back.
	 */
	public static boolean setText8(Context paramContext, int paramInt1, int paramInt2, float paramFloat, boolean paramBoolean) {
		boolean result;
		if (updateString(paramContext, text8Column, ((paramFloat < 0.5F ? 0.5F : paramFloat) + "-" + paramInt1 + "-" + paramInt2 + "-" + paramBoolean)) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.text8Second = paramInt2;
				cachedSettings.text8First = paramInt1;
				cachedSettings.text8Scale = paramFloat;
				cachedSettings.text8Enabled = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	/**
	 * Gives the same object, with the same lazy load, as getSettings.
	 */
	public static SettingRecord getCurrentSettings(Context paramContext) {
		return getSettings(paramContext);
	}

	public static boolean getShowTranslate(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.showTranslate;
		} else {
			SettingRecord record = querySettings(paramContext, showTranslateFlag);
			if (record != null) {
				result = record.showTranslate;
			}
		}
		return result;
	}

	public static boolean setShowTranslate(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, showTranslateColumn, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.showTranslate = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	public static boolean getPagePrompt(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.pagePrompt;
		} else {
			SettingRecord record = querySettings(paramContext, pagePromptFlag);
			if (record != null) {
				result = record.pagePrompt;
			}
		}
		return result;
	}

	public static boolean setPagePrompt(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, pagePromptColumn, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.pagePrompt = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	public static boolean getPagePrompt1(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.pagePrompt1;
		} else {
			SettingRecord record = querySettings(paramContext, pagePrompt1Flag);
			if (record != null) {
				result = record.pagePrompt1;
			}
		}
		return result;
	}

	/**
	 * Writes the inverse of paramBoolean to int_3, so true stores 0 and false stores 1.
	 * mapCursorToSettings inverts again when reading, so int3Negated comes back as the value
	 * passed here.
	 */
	public static boolean setInt3Flag(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, intColumn3, !paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.int3Negated = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	/**
	 * Defaults to true when nothing can be read. The default row and addInt3Sql both start int_3
	 * at 0, which also reads as true.
	 */
	public static boolean getInt3Flag(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.int3Negated;
		} else {
			SettingRecord record = querySettings(paramContext, int3Flag);
			if (record != null) {
				result = record.int3Negated;
			}
		}
		return result;
	}

	public static boolean setInt2Flag(Context paramContext, boolean paramBoolean) {
		boolean result;
		// Uses the same inverted storage as int_3: setInt2Flag(ctx, true) writes 0, and 0 maps
		// back to int2Negated true.
		if (updateBoolean(paramContext, intColumn2, !paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.int2Negated = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	public static boolean getInt2Flag(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.int2Negated;
		} else {
			SettingRecord record = querySettings(paramContext, int2Flag);
			if (record != null) {
				result = record.int2Negated;
			}
		}
		return result;
	}

	public static boolean setPagePrompt1(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, pagePrompt1Column, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.pagePrompt1 = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	public static boolean getPagePrompt2(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.pagePrompt2;
		} else {
			SettingRecord record = querySettings(paramContext, pagePrompt2Flag);
			if (record != null) {
				result = record.pagePrompt2;
			}
		}
		return result;
	}

	public static boolean setPagePrompt2(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, pagePrompt2Column, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.pagePrompt2 = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	public static boolean getPagePrompt3(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.pagePrompt3;
		} else {
			SettingRecord record = querySettings(paramContext, pagePrompt3Flag);
			if (record != null) {
				result = record.pagePrompt3;
			}
		}
		return result;
	}

	public static boolean setPagePrompt3(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, pagePrompt3Column, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.pagePrompt3 = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	public static boolean getPagePrompt4(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.pagePrompt4;
		} else {
			SettingRecord record = querySettings(paramContext, pagePrompt4Flag);
			if (record != null) {
				result = record.pagePrompt4;
			}
		}
		return result;
	}

	public static boolean setPagePrompt4(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, pagePrompt4Column, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.pagePrompt4 = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	public static boolean getPagePrompt5(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.pagePrompt5;
		} else {
			SettingRecord record = querySettings(paramContext, pagePrompt5Flag);
			if (record != null) {
				result = record.pagePrompt5;
			}
		}
		return result;
	}

	public static boolean setPagePrompt5(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, pagePrompt5Column, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.pagePrompt5 = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	public static boolean getPagePrompt6(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.pagePrompt6;
		} else {
			SettingRecord record = querySettings(paramContext, pagePrompt6Flag);
			if (record != null) {
				result = record.pagePrompt6;
			}
		}
		return result;
	}

	public static boolean setPagePrompt6(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, pagePrompt6Column, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.pagePrompt6 = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	public static boolean getMainPrompt(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.mainPrompt;
		} else {
			SettingRecord record = querySettings(paramContext, mainPromptFlag);
			if (record != null) {
				result = record.mainPrompt;
			}
		}
		return result;
	}

	public static boolean setMainPrompt(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, mainPromptColumn, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.mainPrompt = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	public static boolean getCatalogPrompt(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.catalogPrompt;
		} else {
			SettingRecord record = querySettings(paramContext, catalogPromptFlag);
			if (record != null) {
				result = record.catalogPrompt;
			}
		}
		return result;
	}

	public static boolean setCatalogPrompt(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, catalogPromptColumn, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.catalogPrompt = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	public static boolean getCatalogPrompt1(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.catalogPrompt1;
		} else {
			SettingRecord record = querySettings(paramContext, catalogPrompt1Flag);
			if (record != null) {
				result = record.catalogPrompt1;
			}
		}
		return result;
	}

	public static boolean setCatalogPrompt1(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, catalogPrompt1Column, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.catalogPrompt1 = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	public static boolean getWordTablePrompt(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.wordTablePrompt;
		} else {
			SettingRecord record = querySettings(paramContext, wordTablePromptFlag);
			if (record != null) {
				result = record.wordTablePrompt;
			}
		}
		return result;
	}

	public static boolean setWordTablePrompt(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, wordTablePromptColumn, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.wordTablePrompt = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	/**
	 * Stored values from 282 to 289 and from 112 to 123 come back from mapCursorToSettings as 0,
	 * so this can return 0 even after a successful setBookId.
	 */
	public static int getBookId(Context paramContext) {
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		int result = 0;
		if (cachedSettings != null) {
			result = cachedSettings.bookId;
		} else {
			SettingRecord record = querySettings(paramContext, bookIdFlag);
			if (record != null) {
				result = record.bookId;
			}
		}
		return result;
	}

	public static boolean setBookId(Context paramContext, int paramInt) {
		boolean result;
		// setBookId(ctx, 115) succeeds and puts 115 into an already loaded cache. If the cache was
		// still null, the next getBookId loads the row and returns 0.
		if (updateInt(paramContext, bookIdColumn, paramInt) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.bookId = paramInt;
			}
			result = true;
		}
		return result;
	}

	public static boolean getFirstStart(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.firstStart;
		} else {
			SettingRecord record = querySettings(paramContext, firstStartFlag);
			if (record != null) {
				result = record.firstStart;
			}
		}
		return result;
	}

	public static boolean setFirstStart(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, firstStartColumn, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.firstStart = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	/**
	 * int_5 is stored as an INTEGER but returned as a boolean, and any stored value above 0 reads
	 * as true.
	 */
	public static boolean getInt5(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.int5;
		} else {
			SettingRecord record = querySettings(paramContext, intFlag5);
			if (record != null) {
				result = record.int5;
			}
		}
		return result;
	}

	public static boolean setInt5(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, intColumn5, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.int5 = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	/**
	 * The default row starts auto_download at 0, so a loaded record gives false, while the
	 * fallback when nothing can be read is true.
	 */
	public static boolean getAutoDownload(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.autoDownload;
		} else {
			SettingRecord record = querySettings(paramContext, autoDownloadFlag);
			if (record != null) {
				result = record.autoDownload;
			}
		}
		return result;
	}

	public static boolean setAutoDownload(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, autoDownloadColumn, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.autoDownload = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	/**
	 * The default row sets this column to the external storage path captured when the class was
	 * initialized. mapCursorToSettings turns a NULL value into "".
	 */
	public static String getSdcardPath(Context paramContext) {
		String result = "";
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.sdcardPath;
		} else {
			SettingRecord record = querySettings(paramContext, sdcardPathFlag);
			if (record != null) {
				result = record.sdcardPath;
			}
		}
		return result;
	}

	public static boolean setSdcardPath(Context paramContext, String sdcardPath) {
		boolean result = false;
		// Null and "" are rejected with false before any write, so this setter can change the path
		// but cannot clear it.
		if (!TextUtils.isEmpty(sdcardPath)) {
			if (updateString(paramContext, sdcardPathColumn, sdcardPath) <= 0) {
				result = false;
			} else {
				if (cachedSettings != null) {
					cachedSettings.sdcardPath = sdcardPath;
				}
				result = true;
			}
		}
		return result;
	}

	public static String getText6(Context paramContext) {
		String result = "";
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.text6;
		} else {
			SettingRecord record = querySettings(paramContext, text6Flag);
			if (record != null) {
				result = record.text6;
			}
		}
		return result;
	}

	public static boolean setText6(Context paramContext, String text6) {
		boolean result = false;
		// As with setSdcardPath, an empty or null value returns false without writing, so text_6
		// cannot be reset to "" here.
		if (!TextUtils.isEmpty(text6)) {
			if (updateString(paramContext, text6Column, text6) <= 0) {
				result = false;
			} else {
				if (cachedSettings != null) {
					cachedSettings.text6 = text6;
				}
				result = true;
			}
		}
		return result;
	}

	public static String getLoginType(Context paramContext) {
		String result = "";
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.loginType;
		} else {
			SettingRecord record = querySettings(paramContext, loginTypeFlag);
			if (record != null) {
				result = record.loginType;
			}
		}
		return result;
	}

	/**
	 * Writes only a value from the fixed set in the condition below. A null goes to
	 * Logger.reportNullLoginType, any other value goes to Logger.reportInvalidLoginType, and both
	 * return false without writing.
	 */
	public static boolean setLoginType(Context paramContext, String loginType) {
		boolean result = false;
		if (loginType == null) {
			Logger.reportNullLoginType();
		} else {
			// The first clause lets both "" and "kk" through, and each later clause lets one more
			// literal through. A value is rejected only when it differs from all five.
			if ((!loginType.equals("") && !loginType.equals("kk")) &&
					(!loginType.equals("qq")) &&
					(!loginType.equals("sina")) &&
					(!loginType.equals("weixin"))) {
				Logger.reportInvalidLoginType(loginType);
			} else {
				if (updateString(paramContext, loginTypeColumn, loginType) > 0) {
					if (cachedSettings != null) {
						cachedSettings.loginType = loginType;
					}
					result = true;
				} else {
					result = false;
				}
			}
		}
		return result;
	}

	public static boolean getPush(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.push;
		} else {
			SettingRecord record = querySettings(paramContext, pushFlag);
			if (record != null) {
				result = record.push;
			}
		}
		return result;
	}

	public static boolean setPush(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, pushColumnName, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.push = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	public static boolean getPushVoice(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.pushVoice;
		} else {
			SettingRecord record = querySettings(paramContext, pushVoiceFlag);
			if (record != null) {
				result = record.pushVoice;
			}
		}
		return result;
	}

	public static boolean setPushVoice(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, pushVoiceColumn, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.pushVoice = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	public static boolean getPushVibrate(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.pushVibrate;
		} else {
			SettingRecord record = querySettings(paramContext, pushVibrateFlag);
			if (record != null) {
				result = record.pushVibrate;
			}
		}
		return result;
	}

	public static boolean setPushVibrate(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, pushVibrateColumn, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.pushVibrate = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	/**
	 * The default row starts mobile_voice at 0, so a loaded record gives false, while the fallback
	 * when nothing can be read is true.
	 */
	public static boolean getMobileVoice(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.mobileVoice;
		} else {
			SettingRecord record = querySettings(paramContext, mobileVoiceFlag);
			if (record != null) {
				result = record.mobileVoice;
			}
		}
		return result;
	}

	public static boolean setMobileVoice(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, mobileVoiceColumn, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.mobileVoice = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	public static boolean getPictureFanyi(Context paramContext) {
		boolean result = true;
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.pictureFanyi;
		} else {
			SettingRecord record = querySettings(paramContext, pictureFanyiFlag);
			if (record != null) {
				result = record.pictureFanyi;
			}
		}
		return result;
	}

	public static boolean setPictureFanyi(Context paramContext, boolean paramBoolean) {
		boolean result;
		if (updateBoolean(paramContext, pictureFanyiColumn, paramBoolean) <= 0) {
			result = false;
		} else {
			if (cachedSettings != null) {
				cachedSettings.pictureFanyi = paramBoolean;
			}
			result = true;
		}
		return result;
	}

	/**
	 * Booleans are stored as 1 or 0, which mapCursorToSettings reads back with a greater-than-zero
	 * test.
	 */
	private static int updateBoolean(Context context, String columnName, boolean value) {
		int intValue = value ? 1 : 0;
		ContentValues values = new ContentValues();
		values.put(columnName, Integer.valueOf(intValue));
		return update(context, values);
	}

	/**
	 * Used for the TEXT columns and also for int_1, text_4 and text_5, whose numbers the callers
	 * have already turned into strings.
	 */
	private static int updateString(Context context, String columnName, String value) {
		ContentValues values = new ContentValues();
		values.put(columnName, value);
		return update(context, values);
	}

	private static int updateInt(Context context, String columnName, int value) {
		ContentValues values = new ContentValues();
		values.put(columnName, Integer.valueOf(value));
		// Used for display_mode, book_id and int_4, whose values are stored exactly as given.
		return update(context, values);
	}

	// Writes the values into the single settings row
	private static int update(Context context, ContentValues values) {
		int count = 0;
		try {
			// The update targets _id = 1, the row that insertDefaultRowSql creates with its last
			// value. A count of 0, from a missing row or a caught exception, makes the calling
			// setter return false and leave the cache alone.
			count = context.getContentResolver().update(DictProvider.SETTING_URI, values, idColumnName + "=1", null);
		} catch (Exception exception) {
			// The exception is reported and swallowed, and count stays 0.
			StackTraceElement element = new Throwable().getStackTrace()[0];
			com.melravan.norrazo.diagnostics.AnalyticsHelper
					.trackErrorReport(element.getFileName() + ":" + element.getLineNumber(),
							exception.toString(),
							"error_report_provider",
							"error_provider_key_setting");
		}
		return count;
	}

	/**
	 * -1L has all 64 bits set, so every flag tested in buildColumnList matches and all mapped
	 * columns are requested.
	 */
	private static SettingRecord fetchSettings(Context paramContext) {
		return querySettings(paramContext, -1L);
	}

	/**
	 * Reads the _id 1 row with a projection built from paramLong and maps it through
	 * mapCursorToSettings. It returns null for a null or empty cursor and for any exception thrown
	 * by the query or the mapping, such as a requested column the table does not have.
	 */
	private static SettingRecord querySettings(Context paramContext, long paramLong) {
		Cursor localCursor = null;
		// idFlag is always ORed in, so _id is in the projection and SettingRecord.id is filled
		// whatever the caller asked for.
		List<String> list = buildColumnList(idFlag | paramLong);
		try {
			localCursor = paramContext.getContentResolver()
					.query(DictProvider.SETTING_URI,
							((String[]) list
									.toArray(new String[0])),
							(idColumnName + "=1"),
							null,
							null);
			// The count check guards moveToFirst, so an empty table yields null and sends getters
			// to their defaults.
			if ((localCursor != null)
					&& (localCursor.getCount() > 0)) {
				// Only the first row is mapped, and because _id is the primary key, the selection
				// matches at most one row.
				localCursor.moveToFirst();

				SettingRecord localSettingTable = mapCursorToSettings(
						list, localCursor);

				return localSettingTable;
			}

		} catch (Exception localException) {
			StackTraceElement element = new Throwable().getStackTrace()[0];
			com.melravan.norrazo.diagnostics.AnalyticsHelper
					.trackErrorReport(element.getFileName() + ":" + element.getLineNumber(),
							localException.toString(),
							"error_report_provider",
							"error_provider_key_setting");

		} finally {
			if (localCursor != null)
				localCursor.close();
		}
		return null;
	}

	public static boolean setLoginInfo(Context paramContext, String loginInfo) {
		boolean result = false;
		if (!TextUtils.isEmpty(loginInfo)) {
			if (updateString(paramContext, loginInfoColumn, loginInfo) <= 0) {
				result = false;
			} else {
				if (cachedSettings != null) {
					cachedSettings.loginInfo = loginInfo;
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Reads login_info through the usual fallback chain and returns "" when neither the load nor
	 * the narrow query succeeds.
	 */
	public static String getLoginInfo(Context paramContext) {
		String result = "";
		if (cachedSettings == null) {
			cachedSettings = fetchSettings(paramContext);
		}
		if (cachedSettings != null) {
			result = cachedSettings.loginInfo;
		} else {
			SettingRecord record = querySettings(paramContext, loginInfoFlag);
			if (record != null) {
				result = record.loginInfo;
			}
		}
		return result;
	}

	/**
	 * Called from the initializer of insertDefaultRowSql, so the path is read once, when
	 * SettingStore is initialized, and then fixed into that SQL string.
	 */
	private static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Fills a new SettingRecord only for the columns named in list, and every other field keeps
	 * its declared initial value, such as 1000 for text8First or false for plain booleans. The
	 * order of list does not matter, because each column is found by name.
	 */
	private static SettingStore.SettingRecord mapCursorToSettings(
			List<String> list, Cursor cursor) {
		SettingStore.SettingRecord localSettingTable = new SettingStore.SettingRecord();
		if (list.contains(idColumnName)) {
			localSettingTable.id = cursor.getInt(cursor
					.getColumnIndex(idColumnName));
		}

		if (list.contains(displayModeColumn)) {
			localSettingTable.displayMode = cursor.getInt(cursor
					.getColumnIndex(displayModeColumn));
		}

		if (list.contains(sdcardPathColumn)) {
			localSettingTable.sdcardPath = cursor.getString(cursor
					.getColumnIndex(sdcardPathColumn));

			// getString returns null for a NULL column, and the null is replaced with "" so the
			// string getters return "" rather than null.
			if (localSettingTable.sdcardPath == null) {
				localSettingTable.sdcardPath = "";
			}
		}

		if (list.contains(text6Column)) {
			localSettingTable.text6 = cursor.getString(cursor
					.getColumnIndex(text6Column));

			if (localSettingTable.text6 == null) {
				localSettingTable.text6 = "";
			}
		}

		if (list.contains(bookIdColumn)) {
			localSettingTable.bookId = cursor.getInt(cursor
					.getColumnIndex(bookIdColumn));

			// Stored book ids from 282 to 289 and from 112 to 123 are replaced with 0 on reading.
			// For example, 285 becomes 0 while 290 stays 290, and the database value itself is not
			// changed.
			if ((localSettingTable.bookId >= 282)
					&& (localSettingTable.bookId <= 289))
				localSettingTable.bookId = 0;
			if ((localSettingTable.bookId >= 112)
					&& (localSettingTable.bookId <= 123))
				localSettingTable.bookId = 0;
		}

		if (list.contains(autoDownloadColumn)) {
			// Any value above 0 counts as true, and 0 or a negative value counts as false; the
			// same test applies to every boolean column below.
			if (cursor.getInt(cursor
					.getColumnIndex(autoDownloadColumn)) > 0) {
				localSettingTable.autoDownload = true;
			} else {
				localSettingTable.autoDownload = false;
			}
		}

		if (list.contains(firstStartColumn)) {
			if (cursor.getInt(cursor
					.getColumnIndex(firstStartColumn)) > 0) {
				localSettingTable.firstStart = true;
			} else {
				localSettingTable.firstStart = false;
			}
		}

		if (list.contains(pagePromptColumn)) {
			if (cursor.getInt(cursor
					.getColumnIndex(pagePromptColumn)) > 0) {
				localSettingTable.pagePrompt = true;
			} else {
				localSettingTable.pagePrompt = false;
			}
		}

		if (list.contains(pagePrompt1Column)) {
			if (cursor.getInt(cursor
					.getColumnIndex(pagePrompt1Column)) > 0) {
				localSettingTable.pagePrompt1 = true;
			} else {
				localSettingTable.pagePrompt1 = false;
			}
		}

		if (list.contains(pagePrompt2Column)) {
			if (cursor.getInt(cursor
					.getColumnIndex(pagePrompt2Column)) > 0) {
				localSettingTable.pagePrompt2 = true;
			} else {
				localSettingTable.pagePrompt2 = false;
			}
		}

		if (list.contains(pagePrompt3Column)) {
			if (cursor.getInt(cursor
					.getColumnIndex(pagePrompt3Column)) > 0) {
				localSettingTable.pagePrompt3 = true;
			} else {
				localSettingTable.pagePrompt3 = false;
			}
		}

		if (list.contains(pagePrompt4Column)) {
			if (cursor.getInt(cursor
					.getColumnIndex(pagePrompt4Column)) > 0) {
				localSettingTable.pagePrompt4 = true;
			} else {
				localSettingTable.pagePrompt4 = false;
			}
		}

		if (list.contains(pagePrompt5Column)) {
			if (cursor.getInt(cursor
					.getColumnIndex(pagePrompt5Column)) > 0) {
				localSettingTable.pagePrompt5 = true;
			} else {
				localSettingTable.pagePrompt5 = false;
			}
		}

		if (list.contains(pagePrompt6Column)) {
			if (cursor.getInt(cursor
					.getColumnIndex(pagePrompt6Column)) > 0) {
				localSettingTable.pagePrompt6 = true;
			} else {
				localSettingTable.pagePrompt6 = false;
			}
		}

		if (list.contains(pushColumnName)) {
			if (cursor.getInt(cursor
					.getColumnIndex(pushColumnName)) > 0) {
				localSettingTable.push = true;
			} else {
				localSettingTable.push = false;
			}
		}

		if (list.contains(pushVibrateColumn)) {
			if (cursor.getInt(cursor
					.getColumnIndex(pushVibrateColumn)) > 0) {
				localSettingTable.pushVibrate = true;
			} else {
				localSettingTable.pushVibrate = false;
			}
		}

		if (list.contains(pushVoiceColumn)) {
			if (cursor.getInt(cursor
					.getColumnIndex(pushVoiceColumn)) > 0) {
				localSettingTable.pushVoice = true;
			} else {
				localSettingTable.pushVoice = false;
			}
		}

		if (list.contains(loginTypeColumn)) {
			localSettingTable.loginType = cursor.getString(cursor
					.getColumnIndex(loginTypeColumn));

			if (localSettingTable.loginType == null) {
				localSettingTable.loginType = "";
			}
		}

		if (list.contains(loginInfoColumn)) {
			localSettingTable.loginInfo = cursor.getString(cursor
					.getColumnIndex(loginInfoColumn));

			if (localSettingTable.loginInfo == null) {
				localSettingTable.loginInfo = "";
			}
		}

		if (list.contains(mainPromptColumn)) {
			if (cursor.getInt(cursor
					.getColumnIndex(mainPromptColumn)) > 0) {
				localSettingTable.mainPrompt = true;
			} else {
				localSettingTable.mainPrompt = false;
			}
		}

		if (list.contains(catalogPromptColumn)) {
			if (cursor.getInt(cursor
					.getColumnIndex(catalogPromptColumn)) > 0) {
				localSettingTable.catalogPrompt = true;
			} else {
				localSettingTable.catalogPrompt = false;
			}
		}

		if (list.contains(catalogPrompt1Column)) {
			if (cursor.getInt(cursor
					.getColumnIndex(catalogPrompt1Column)) > 0) {
				localSettingTable.catalogPrompt1 = true;
			} else {
				localSettingTable.catalogPrompt1 = false;
			}
		}

		if (list.contains(wordTablePromptColumn)) {
			if (cursor.getInt(cursor
					.getColumnIndex(wordTablePromptColumn)) > 0) {
				localSettingTable.wordTablePrompt = true;
			} else {
				localSettingTable.wordTablePrompt = false;
			}
		}

		if (list.contains(intColumn2)) {
			if (cursor.getInt(cursor
					.getColumnIndex(intColumn2)) > 0) {
				// The mapping is inverted: a positive int_2 gives false and 0 gives true, matching
				// setInt2Flag, which writes the negation of its argument.
				localSettingTable.int2Negated = false;
			} else {
				localSettingTable.int2Negated = true;
			}
		}

		if (list.contains(intColumn3)) {
			if (cursor.getInt(cursor
					.getColumnIndex(intColumn3)) > 0) {
				localSettingTable.int3Negated = false;
			} else {
				localSettingTable.int3Negated = true;
			}
		}

		if (list.contains(showAnchorColumn)) {
			if (cursor.getInt(cursor
					.getColumnIndex(showAnchorColumn)) > 0) {
				localSettingTable.showAnchor = true;
			} else {
				localSettingTable.showAnchor = false;
			}
		}

		if (list.contains(showTranslateColumn)) {
			if (cursor.getInt(cursor
					.getColumnIndex(showTranslateColumn)) > 0) {
				localSettingTable.showTranslate = true;
			} else {
				localSettingTable.showTranslate = false;
			}
		}

		if (list.contains(intColumn1)) {
			localSettingTable.int1 = cursor.getInt(cursor
					.getColumnIndex(intColumn1));
			// A stored 0 reads as 20, the value the default row gives int_1, so a column added by
			// addInt1Sql with DEFAULT 0 still yields 20. It also means a 0 written by setInt1
			// comes back as 20 after a reload.
			if (localSettingTable.int1 == 0) {
				localSettingTable.int1 = 20;
			}
		}

		if (list.contains(intColumn4)) {
			localSettingTable.int4 = cursor.getInt(cursor
					.getColumnIndex(intColumn4));
		}

		if (list.contains(pictureFanyiColumn)) {
			if (cursor.getInt(cursor
					.getColumnIndex(pictureFanyiColumn)) > 0) {
				localSettingTable.pictureFanyi = true;
			} else {
				localSettingTable.pictureFanyi = false;
			}
		}
		if (list.contains(text4Column)) {
			// text_4 is a TEXT column, and getLong converts text such as "42" to 42 and gives 0
			// for the empty string that the default row stores.
			localSettingTable.text4 = cursor.getLong(cursor
					.getColumnIndex(text4Column));
		}

		if (list.contains(mobileVoiceColumn)) {
			if (cursor.getInt(cursor
					.getColumnIndex(mobileVoiceColumn)) > 0) {
				localSettingTable.mobileVoice = true;
			} else {
				localSettingTable.mobileVoice = false;
			}
		}
		if (list.contains(intColumn5)) {
			if (cursor.getInt(cursor
					.getColumnIndex(intColumn5)) > 0) {
				localSettingTable.int5 = true;
			} else {
				localSettingTable.int5 = false;
			}
		}
		if (list.contains(text5Column)) {
			localSettingTable.text5 = cursor.getLong(cursor
					.getColumnIndex(text5Column));
		}

		if (list.contains(text7Column)) {
			String text7 = cursor.getString(cursor
					.getColumnIndex(text7Column));
			// A null or empty text_7, as in the default row, gives first 0, second 1 and scale
			// 1.0, the same as SettingRecord's initial values.
			if (TextUtils.isEmpty(text7)) {
				localSettingTable.text7First = 0;
				localSettingTable.text7Second = 1;
				localSettingTable.text7Scale = 1.0f;
			} else {
				try {
					// "1.25-3-4" splits into scale 1.25, first 3 and second 4. A parse error is
					// swallowed, leaving fields already set and initial values for the rest: "abc"
					// keeps all three defaults, and "1.5-x" keeps scale 1.5 with first 0 and
					// second 1.
					String[] tmps = text7.split("-");
					localSettingTable.text7Scale = Float.parseFloat(tmps[0]);
					localSettingTable.text7First = Integer.parseInt(tmps[1]);
					localSettingTable.text7Second = Integer.parseInt(tmps[2]);
				} catch (Exception e) {

				}
				// The scale is clamped to the range 0.5 to 2.0 after parsing, so 3.0 becomes 2.0,
				// 0.2 becomes 0.5, and 1.25 is kept.
				if (localSettingTable.text7Scale >= 2.0F) {
					localSettingTable.text7Scale = 2.0F;
				} else if (localSettingTable.text7Scale <= 0.5F) {
					localSettingTable.text7Scale = 0.5F;
				}
			}
		}

		// text_8 holds "scale-first-second-enabled". Empty text gives scale 1.0, first 1000,
		// second 1 and enabled true.
		if (list.contains(text8Column)) {
			String text8 = cursor.getString(cursor
					.getColumnIndex(text8Column));
			if (TextUtils.isEmpty(text8)) {
				localSettingTable.text8Scale = 1.0f;
				localSettingTable.text8First = 1000;
				localSettingTable.text8Second = 1;
				localSettingTable.text8Enabled = true;
			} else {
				try {
					String[] tmps = text8.split("-");
					localSettingTable.text8Scale = Float.parseFloat(tmps[0]);
					localSettingTable.text8First = Integer.parseInt(tmps[1]);
					localSettingTable.text8Second = Integer.parseInt(tmps[2]);
					// parseBoolean does not throw and yields true only for "true" in any letter
					// case, so "yes" becomes false. A missing fourth part throws
					// ArrayIndexOutOfBoundsException, which the catch below handles.
					localSettingTable.text8Enabled = Boolean.parseBoolean(tmps[3]);
				} catch (Exception e) {
					// Unlike text_7, any failure resets all four fields together, so "1.5-7" gives
					// 1.0, 1000, 1 and true instead of keeping 1.5.
					localSettingTable.text8Scale = 1.0f;
					localSettingTable.text8First = 1000;
					localSettingTable.text8Second = 1;
					localSettingTable.text8Enabled = true;
				}
				// The same clamp to the range 0.5 to 2.0 as for text_7 applies, whether the scale
				// came from the text or from the reset.
				if (localSettingTable.text8Scale >= 2.0F) {
					localSettingTable.text8Scale = 2.0F;
				} else if (localSettingTable.text8Scale <= 0.5F) {
					localSettingTable.text8Scale = 0.5F;
				}
			}
		}
		return localSettingTable;
	}

	/**
	 * Turns a flag mask into the projection for querySettings by adding one column name for each
	 * matching flag. The order of additions only sets the cursor's column order, which
	 * mapCursorToSettings ignores.
	 */
	private static List<String> buildColumnList(long flags) {
		List<String> list = new LinkedList<String>();

		// The AND is tested against 0 rather than against the flag itself, which is what lets the
		// negative intFlag1 match masks that hold any of its high bits.
		if ((idFlag & flags) != 0) {
			list.add(idColumnName);
		}

		if ((autoDownloadFlag & flags) != 0) {
			list.add(autoDownloadColumn);
		}

		if ((displayModeFlag & flags) != 0) {
			list.add(displayModeColumn);
		}

		if ((sdcardPathFlag & flags) != 0) {
			list.add(sdcardPathColumn);
		}

		if ((text6Flag & flags) != 0) {
			list.add(text6Column);
		}

		if ((bookIdFlag & flags) != 0) {
			list.add(bookIdColumn);
		}

		if ((firstStartFlag & flags) != 0) {
			list.add(firstStartColumn);
		}

		if ((intFlag5 & flags) != 0) {
			list.add(intColumn5);
		}

		if ((pushFlag & flags) != 0) {
			list.add(pushColumnName);
		}

		if ((pushVibrateFlag & flags) != 0) {
			list.add(pushVibrateColumn);
		}

		if ((pushVoiceFlag & flags) != 0) {
			list.add(pushVoiceColumn);
		}

		if ((loginTypeFlag & flags) != 0) {
			list.add(loginTypeColumn);
		}

		if ((loginInfoFlag & flags) != 0) {
			list.add(loginInfoColumn);
		}

		if ((mainPromptFlag & flags) != 0) {
			list.add(mainPromptColumn);
		}
		if ((mobileVoiceFlag & flags) != 0) {
			list.add(mobileVoiceColumn);
		}

		if ((catalogPromptFlag & flags) != 0) {
			list.add(catalogPromptColumn);
		}
		if ((catalogPrompt1Flag & flags) != 0) {
			list.add(catalogPrompt1Column);
		}
		if ((wordTablePromptFlag & flags) != 0) {
			list.add(wordTablePromptColumn);
		}
		if ((pagePromptFlag & flags) != 0) {
			list.add(pagePromptColumn);
		}
		if ((pagePrompt1Flag & flags) != 0) {
			list.add(pagePrompt1Column);
		}
		if ((pagePrompt2Flag & flags) != 0) {
			list.add(pagePrompt2Column);
		}
		if ((pagePrompt3Flag & flags) != 0) {
			list.add(pagePrompt3Column);
		}
		if ((pagePrompt4Flag & flags) != 0) {
			list.add(pagePrompt4Column);
		}
		if ((pagePrompt5Flag & flags) != 0) {
			list.add(pagePrompt5Column);
		}
		if ((pagePrompt6Flag & flags) != 0) {
			list.add(pagePrompt6Column);
		}
		if ((showAnchorFlag & flags) != 0) {
			list.add(showAnchorColumn);
		}
		if ((text4Flag & flags) != 0) {
			list.add(text4Column);
		}
		if ((text5Flag & flags) != 0) {
			list.add(text5Column);
		}
		if ((showTranslateFlag & flags) != 0) {
			list.add(showTranslateColumn);
		}
		if ((pictureFanyiFlag & flags) != 0) {
			list.add(pictureFanyiColumn);
		}
		if ((text7Flag & flags) != 0) {
			list.add(text7Column);
		}
		if ((text8Flag & flags) != 0) {
			list.add(text8Column);
		}
		if ((intFlag1 & flags) != 0) {
			list.add(intColumn1);
		}
		if ((int2Flag & flags) != 0) {
			list.add(intColumn2);
		}
		if ((int3Flag & flags) != 0) {
			list.add(intColumn3);
		}
		if ((int4Flag & flags) != 0) {
			list.add(intColumn4);
		}
		return list;
	}

	/**
	 * Plain holder for one mapped settings row. Fields the projection left out keep the initial
	 * values declared here, which is why the text7 and text8 fields start at the same values
	 * mapCursorToSettings uses for empty text.
	 */
	public static class SettingRecord {
		public boolean showTranslate;
		public long text4;
		public long text5;
		public boolean pictureFanyi;
		public int text7First;
		public int text7Second = 1;
		public float text7Scale = 1.0F;
		public int text8First = 1000;
		public int text8Second = 1;
		public float text8Scale = 1.0F;
		public boolean text8Enabled = true;
		/**
		 * Declared as 0, but any mapped int_1 of 0 becomes 20, so 0 remains only in records that
		 * did not request int_1 or that setInt1 patched.
		 */
		public int int1 = 0;
		// stored inverted: true when the int_2 column is 0
		public boolean int2Negated;
		// stored inverted: true when the int_3 column is 0
		public boolean int3Negated;
		public int int4;
		/**
		 * Filled from _id on every query, because querySettings always adds idFlag.
		 */
		public int id;// id
		public int displayMode;// display type
		public boolean autoDownload;// auto download
		public boolean firstStart;
		public boolean int5;
		public String sdcardPath;
		public int bookId;
		public String text6;
		public boolean push;
		public boolean pushVoice;
		public boolean pushVibrate;
		public boolean mobileVoice;
		public String loginType;
		public String loginInfo;
		public boolean pagePrompt;
		public boolean pagePrompt1;
		public boolean pagePrompt2;
		public boolean pagePrompt3;
		public boolean pagePrompt4;
		public boolean pagePrompt5;
		public boolean pagePrompt6;
		public boolean mainPrompt;
		public boolean catalogPrompt;
		public boolean catalogPrompt1;
		public boolean wordTablePrompt;
		public boolean showAnchor;
	}
}
