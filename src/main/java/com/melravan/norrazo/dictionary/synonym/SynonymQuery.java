/*
 * Selects columns of the "word" table by a flag bitmask and maps each row into a WordEntry. The
 * synonym, antonym and same-analysis columns are JSON arrays that are expanded into nested
 * objects. queryWord fetches the first row whose word matches exactly, and queryAll reads every
 * row; both add the id column, close the cursor in finally and report exceptions to analytics
 * rather than throwing them. parseWord handles each JSON column in its own try block, so a bad
 * synonym value empties only the synonyms list while the antonym and same-analysis entries are
 * still parsed.
 */
package com.melravan.norrazo.dictionary.synonym;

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

public class SynonymQuery {
    public static final long FLAG_ID = 1L << 0;
    public static final long FLAG_WORD = 1L << 1;
    public static final long FLAG_SYNONYM = 1L << 2;
    public static final long FLAG_ANTONYM = 1L << 3;
    public static final long FLAG_SAME_ANALYSIS = 1L << 4;
    /**
     * Every bit is set, so buildColumns selects all five columns.
     */
    public static final long FLAG_ALL = 0xFFFFFFFFFFFFFFFFL;

    private static final String TABLE_NAME = "word";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_WORD = "word";
    private static final String COLUMN_SYNONYM = "synonym";
    private static final String COLUMN_ANTONYM = "antonym";
    private static final String COLUMN_SAME_ANALYSIS = "same_analysis";

    /**
     * Each list is null when its column was not selected, and non-null but possibly empty when it
     * was.
     */
    public static class WordEntry {
        public int id;
        public String word;
        public List<Sense> synonyms;
        public List<Sense> antonyms;
        public List<Analysis> sameAnalysis;
    }

    // 近义词//反义词
    public static class Sense {
        /**
         * Read from the "prop" key of each array element.
         */
        public String partOfSpeech;
        /**
         * Built from the element's "means" array. An element that lacks that key is left out of
         * the result entirely.
         */
        public List<Meaning> means;
    }

    public static class Meaning {
        /**
         * text comes from "mean", and words come from the optional "words" array, which gives an
         * empty list when it is absent.
         */
        public String text;
        public List<String> words;
    }

    // 同义辨析
    public static class Analysis {
        /**
         * partOfSpeech comes from "prop", and examples come from the "means" array, where each
         * object supplies "word" and "explain".
         */
        public String partOfSpeech;
        public List<WordExplain> examples;
    }

    public static class WordExplain {
        public String word;
        public String explanation;
    }

    /**
     * word must be non-null. The method returns an empty WordEntry with id 0 when no row matches
     * or the query throws.
     */
    static WordEntry queryWord(final SQLiteDatabase db, String word, long flag) {
        if (word.contains("'")) {
            // Escapes quotes for the literal below, so "it's" gives word='it''s'. Trim runs
            // afterwards, so surrounding spaces never reach the selection.
            word = word.replace("'", "''");
        }
        word = word.trim();

        // For example, FLAG_SYNONYM | FLAG_ANTONYM (12) becomes 13, which selects _id, synonym and
        // antonym but not word. The word field then stays null, and the messages built in
        // parseWord show "null" for it.
        flag |= FLAG_ID;
        List<String> columns = buildColumns(flag);

        WordEntry result = new WordEntry();
        final String selection = COLUMN_WORD + "=" + "'" + word + "'";
        Cursor c = null;

        try {
            c = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, null, null, null, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    // Only the first matching row is used.
                    c.moveToFirst();
                    result = parseWord(columns, c);
                    if (result.id <= 0){
                    }
                }
            }

        } catch (final Exception e) {
            final StackTraceElement el = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(el.getFileName() + ":" + el.getLineNumber(), e.toString(),
                    "error_report_db", "error_db_key_dict");
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    static List<WordEntry> queryAll(final SQLiteDatabase db, long flag) {
        flag |= FLAG_ID;
        List<String> columns = buildColumns(flag);

        List<WordEntry> results = new ArrayList<WordEntry>(0);
        Cursor c = null;

        try {
            c = db.query(TABLE_NAME, columns.toArray(new String[0]), null, null, null, null, null);
            if (c == null) {
                return results;
            }
            if (c.getCount() <= 0) {
                return results;
            }
            c.moveToFirst();

            // The list is replaced before the loop, so a failure partway through the table still
            // returns the rows parsed so far.
            results = new ArrayList<WordEntry>(c.getCount());
            do {
                WordEntry result = parseWord(columns, c);
                results.add(result);
            } while (c.moveToNext());

        } catch (final Exception e) {
            final StackTraceElement el = new Throwable().getStackTrace()[0];
            AnalyticsHelper.trackErrorReport(el.getFileName() + ":" + el.getLineNumber(), e.toString(),
                    "error_report_db", "error_db_key_dict");
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return results;
    }

    /**
     * For example, the synonym value [{"prop":"v","means":[{"mean":"to run","words":["dash"]}]}]
     * yields one Sense with partOfSpeech "v" and one Meaning with text "to run" and words
     * ["dash"].
     */
    private static WordEntry parseWord(List<String> columns, Cursor cursor) {
        WordEntry result = new WordEntry();

        if (columns.contains(COLUMN_ID)) {
            result.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        }

        if (columns.contains(COLUMN_WORD)) {
            result.word = cursor.getString(cursor.getColumnIndex(COLUMN_WORD));
            if (result.word == null) {
                result.word = "";
            }
        }

        if (columns.contains(COLUMN_SYNONYM)) {
            result.synonyms = new ArrayList<Sense>();
            int index = cursor.getColumnIndex(COLUMN_SYNONYM);
            try {
                final JSONArray jSynonymList = new JSONArray(cursor.getString(index));
                for (int i = 0, len = jSynonymList.length(); i < len; i++) {
                    Sense synonym = new Sense();
                    final JSONObject jSynonym = jSynonymList.getJSONObject(i);
                    // getString throws when "prop" is missing, and the catch below turns that into
                    // an empty synonyms list.
                    synonym.partOfSpeech = jSynonym.getString("prop");

                    synonym.means = new ArrayList<Meaning>();
                    // A missing "means" key is logged and reported, and continue skips adding this
                    // Sense, so the list holds only elements that have meanings.
                    if (!jSynonym.has("means")){
                        Logger.log("json error : no \"means\" 。 id="+result.id+"  word:"+result.word);
                        AnalyticsHelper.trackEventWithParam(GlobalConfig.context, "debug_errer",
                                "errer_key_1", "json error : no \"is\" 。 id="+result.id+"  word:"+result.word);
                        continue;
                    }
                    final JSONArray jSynonymPosList = jSynonym.getJSONArray("means");
                    for (int j = 0, lenj = jSynonymPosList.length(); j < lenj; j++) {
                        Meaning pos = new Meaning();
                        final JSONObject jPos = jSynonymPosList.getJSONObject(j);
                        // "mean" is required, and a missing one throws and empties all synonyms.
                        pos.text = jPos.getString("mean");
                        pos.words = new ArrayList<String>();
                        // "words" is optional; without it the Meaning keeps an empty list.
                        if (jPos.has("words")) {
                            final JSONArray jwords = jPos.getJSONArray("words");
                            for (int k = 0, lenk = jwords.length(); k < lenk; k++) {
                                pos.words.add(jwords.getString(k));
                            }
                        }
                        synonym.means.add(pos);
                    }

                    result.synonyms.add(synonym);
                }
            } catch (Exception e) {
                final StackTraceElement el = new Throwable().getStackTrace()[0];
                AnalyticsHelper.trackErrorReport(el.getFileName() + ":" + el.getLineNumber(), e.toString(),
                        "error_report_db", "error_db_key_dict");
                // Drops every Sense built so far; the antonym and same-analysis sections below
                // still run.
                result.synonyms.clear();
            }
        }
        // Uses the same layout and error handling as the synonym column, but fills antonyms
        // instead.
        if (columns.contains(COLUMN_ANTONYM)) {
            result.antonyms = new ArrayList<Sense>();
            int index = cursor.getColumnIndex(COLUMN_ANTONYM);
            try {
                final JSONArray jAntonymList = new JSONArray(cursor.getString(index));
                for (int i = 0, len = jAntonymList.length(); i < len; i++) {
                    Sense antonym = new Sense();
                    final JSONObject jAntonym = jAntonymList.getJSONObject(i);
                    antonym.partOfSpeech = jAntonym.getString("prop");

                    antonym.means = new ArrayList<Meaning>();
                    // An element without "means" is reported and left out of antonyms.
                    if (!jAntonym.has("means")){
                        Logger.log("json error : no \"means\" 。 id="+result.id+"  word:"+result.word);
                        AnalyticsHelper.trackEventWithParam(GlobalConfig.context, "debug_errer",
                                "errer_key_1", "json error : no \"is\" 。 id="+result.id+"  word:"+result.word);
                        continue;
                    }
                    final JSONArray jAntonymPosList = jAntonym.getJSONArray("means");
                    for (int j = 0, lenj = jAntonymPosList.length(); j < lenj; j++) {
                        Meaning pos = new Meaning();
                        final JSONObject jPos = jAntonymPosList.getJSONObject(j);
                        pos.text = jPos.getString("mean");
                        pos.words = new ArrayList<String>();

                        if (jPos.has("words")) {
                            final JSONArray jwords = jPos.getJSONArray("words");
                            for (int k = 0, lenk = jwords.length(); k < lenk; k++) {
                                pos.words.add(jwords.getString(k));
                            }
                        }
                        antonym.means.add(pos);
                    }

                    result.antonyms.add(antonym);
                }
            } catch (Exception e) {
                final StackTraceElement el = new Throwable().getStackTrace()[0];
                AnalyticsHelper.trackErrorReport(el.getFileName() + ":" + el.getLineNumber(), e.toString(),
                        "error_report_db", "error_db_key_dict");
                // Only antonyms is emptied; synonyms that were already parsed are kept.
                result.antonyms.clear();
            }
        }
        // Here "means" holds objects with "word" and "explain" instead of groups of meanings.
        if (columns.contains(COLUMN_SAME_ANALYSIS)) {
            result.sameAnalysis = new ArrayList<Analysis>();
            int index = cursor.getColumnIndex(COLUMN_SAME_ANALYSIS);
            try {
                final JSONArray jSameAnalysis = new JSONArray(cursor.getString(index));
                for (int i = 0, len = jSameAnalysis.length(); i < len; i++) {
                    Analysis sameAnalysis = new Analysis();
                    final JSONObject jAnalysis = jSameAnalysis.getJSONObject(i);
                    sameAnalysis.partOfSpeech = jAnalysis.getString("prop");

                    sameAnalysis.examples = new ArrayList<WordExplain>();
                    // An element without "means" is reported and not added to sameAnalysis.
                    if (!jAnalysis.has("means")){
                        Logger.log("json error : no \"means\" 。 id="+result.id+"  word:"+result.word);
                        AnalyticsHelper.trackEventWithParam(GlobalConfig.context, "debug_errer",
                                "errer_key_1", "json error : no \"is\" 。 id="+result.id+"  word:"+result.word);
                        continue;
                    }
                    final JSONArray jAnalysisPosList = jAnalysis.getJSONArray("means");
                    for (int j = 0, lenj = jAnalysisPosList.length(); j < lenj; j++) {
                        WordExplain pos = new WordExplain();
                        final JSONObject jPos = jAnalysisPosList.getJSONObject(j);
                        pos.word = jPos.getString("word");
                        // Both keys are required; a missing one throws and empties the whole
                        // sameAnalysis list.
                        pos.explanation = jPos.getString("explain");

                        sameAnalysis.examples.add(pos);
                    }

                    result.sameAnalysis.add(sameAnalysis);
                }
            } catch (Exception e) {
                final StackTraceElement el = new Throwable().getStackTrace()[0];
                AnalyticsHelper.trackErrorReport(el.getFileName() + ":" + el.getLineNumber(), e.toString(),
                        "error_report_db", "error_db_key_dict");
                result.sameAnalysis.clear();
            }
        }

        return result;
    }

    /**
     * Columns are added in bit order. parseWord finds them by name, so changing the order does no
     * harm.
     */
    private static List<String> buildColumns(long flag) {
        List<String> result = new LinkedList<String>();
        if ((flag & FLAG_ID) != 0) {
            result.add(COLUMN_ID);
        }
        if ((flag & FLAG_WORD) != 0) {
            result.add(COLUMN_WORD);
        }
        if ((flag & FLAG_SYNONYM) != 0) {
            result.add(COLUMN_SYNONYM);
        }
        if ((flag & FLAG_ANTONYM) != 0) {
            result.add(COLUMN_ANTONYM);
        }
        if ((flag & FLAG_SAME_ANALYSIS) != 0) {
            result.add(COLUMN_SAME_ANALYSIS);
        }
        return result;
    }
}
