/*
 * Checks the synonym dictionary against the word database and reports only through the log under
 * the tag HLTAG, returning nothing. validateSynonyms fetches one list of entries and walks it in
 * three passes: synonym senses, antonym senses, then synonym analyses. In the first two passes
 * each sense's partOfSpeech text is split on '&' and each piece is handed to
 * FileUtils3.checkPhonetic, with any exception logged as a bad phonetic. In all three passes every
 * listed word is looked up in ChineseWordDatabase and logged either as missing or with its
 * ukPhonetic. Each message carries the call site read from a fresh Throwable's stack trace.
 */
package com.melravan.norrazo.utils;

import android.text.TextUtils;
import android.util.Log;

import com.melravan.norrazo.dict.zh.ChineseWordDatabase;
import com.melravan.norrazo.dictionary.synonym.SynonymDictionary;
import com.melravan.norrazo.dictionary.synonym.SynonymQuery.Analysis;
import com.melravan.norrazo.dictionary.synonym.SynonymQuery.Meaning;
import com.melravan.norrazo.dictionary.synonym.SynonymQuery.Sense;
import com.melravan.norrazo.dictionary.synonym.SynonymQuery.WordEntry;
import com.melravan.norrazo.dictionary.synonym.SynonymQuery.WordExplain;
import com.melravan.norrazo.dict.zh.WordBasics.BasicsWordInfo;

import java.util.List;

public class SynonymValidator {
	
	/**
	 * Runs the three passes in order; an entry whose synonyms, antonyms or analyses list is null
	 * is skipped in that pass only.
	 */
	public static void validateSynonyms() {
		Log.e("HLTAG", "YykDbValidationUtil -- checkTongFanYiCiIsExist[" + new Throwable().getStackTrace()[0].getLineNumber() +"]  开始---------------------: ");
		SynonymDictionary sy = SynonymDictionary.getInstance();
		// The same list feeds all three passes, so the dictionary is queried once.
		List<WordEntry> entrys = sy.queryAll(30L);
		Log.e("HLTAG", "YykDbValidationUtil -- checkTongFanYiCiIsExist[" + new Throwable().getStackTrace()[0].getLineNumber() +"]  : " + entrys.size());
		
		
		// One word-database instance serves every lookup below.
		ChineseWordDatabase cwd = ChineseWordDatabase.getInstance();
        for (WordEntry entry : entrys) {
            if (entry.synonyms != null) {
                for (Sense se : entry.synonyms) {
                	try {
						// A partOfSpeech such as "x&y" is checked as "x" and then "y", and an
						// empty or null one skips the check. The try wraps only this check, so one
						// failing piece ends the checks for that sense while its word lookups
						// still run.
						if(!TextUtils.isEmpty(se.partOfSpeech)){
							String[] allPron = se.partOfSpeech.split("&");
							for (String pron : allPron) {
								FileUtils3.checkPhonetic(GlobalConfig.context, pron);
							}
						}
					} catch (Exception e) {
						Log.e("HLTAG", "YykDbValidationUtil -- checkTongFanYiCiIsExist [" + new Throwable().getStackTrace()[0].getLineNumber() +"]  音标不对 :  "+entry.word+"同义词中的音标："+"<"+se.partOfSpeech+">");
					}
                	
                    for (Meaning mm : se.means) {
                        for (String word : mm.words) {
                        	// A word counts as missing when the lookup returns null or the result
                        	// has no ukPhonetic; both cases log the same message naming the
                        	// headword and the synonym.
                        	BasicsWordInfo basicsWordInfo = cwd.queryWord(word, 3L);
                        	if (basicsWordInfo==null||TextUtils.isEmpty(basicsWordInfo.ukPhonetic)) {
                        		Log.e("HLTAG", "YykDbValidationUtil -- checkTongFanYiCiIsExist ["
                        				+ new Throwable().getStackTrace()[0].getLineNumber() +"]  BasicsDictDatabase库里没有这个单词 :  "
                        				+entry.word+"的同义词："+"<"+word+">");
								
							}else {
								Log.e("HLTAG", "YykDbValidationUtil -- checkTongFanYiCiIsExist ["
                        			+ new Throwable().getStackTrace()[0].getLineNumber() +"]   :  "
                        			+basicsWordInfo.ukPhonetic+"  ");
							}
                        }
                    }
                }
            }
        }
        
        // Antonym pass, with the same phonetic check and word lookups as the synonym pass.
        Log.e("HLTAG", "YykDbValidationUtil -- checkTongFanYiCiIsExist[" + new Throwable().getStackTrace()[0].getLineNumber() +"]  ----反义词--------------: ");
        for (WordEntry entry : entrys) {
            if (entry.antonyms != null) {
                for (Sense se : entry.antonyms) {
                    for (Meaning mm : se.means) {
                    	
                    	// Here the phonetic check sits inside the meaning loop, so it runs again
                    	// for each meaning of the sense and can log the same bad phonetic more
                    	// than once.
                    	try {
                    		if(!TextUtils.isEmpty(se.partOfSpeech)){
                    			String[] allPron = se.partOfSpeech.split("&");
                    			for (String pron : allPron) {
                    				FileUtils3.checkPhonetic(GlobalConfig.context, pron);
                    			}
                    		}
                    	} catch (Exception e) {
                    		Log.e("HLTAG", "YykDbValidationUtil -- checkTongFanYiCiIsExist [" + new Throwable().getStackTrace()[0].getLineNumber() +"]  音标不对 :  "+entry.word+"反义词中的音标："+"<"+se.partOfSpeech+">");
                    	}
                    	
                        for (String word : mm.words) {
                        	BasicsWordInfo basicsWordInfo = cwd.queryWord(word, 3L);
                        	if (basicsWordInfo==null||TextUtils.isEmpty(basicsWordInfo.ukPhonetic)) {
                        		Log.e("HLTAG", "YykDbValidationUtil -- checkTongFanYiCiIsExist ["
                        				+ new Throwable().getStackTrace()[0].getLineNumber() +"]  BasicsDictDatabase库里没有这个单词 :  "
                        				+entry.word+"的反义义词："+"<"+word+">");
                        		
                        	}else {
                        		Log.e("HLTAG", "YykDbValidationUtil -- checkTongFanYiCiIsExist ["
                        				+ new Throwable().getStackTrace()[0].getLineNumber() +"]   :  "
                        				+basicsWordInfo.ukPhonetic+"  ");
                        	}
                        }
                    }
                }
            }
        }
        
        // Analysis pass: only the word field of each example is looked up, with no phonetic check.
        Log.e("HLTAG", "YykDbValidationUtil -- checkTongFanYiCiIsExist[" + new Throwable().getStackTrace()[0].getLineNumber() +"] =====同义词辨析 : ");
        for (WordEntry entry : entrys) {
            if (entry.sameAnalysis != null) {
            	for (Analysis mm : entry.sameAnalysis) {
            		for (WordExplain word : mm.examples) {
            			BasicsWordInfo basicsWordInfo = cwd.queryWord(word.word, 3L);
            			if (basicsWordInfo==null||TextUtils.isEmpty(basicsWordInfo.ukPhonetic)) {
            				Log.e("HLTAG", "YykDbValidationUtil -- checkTongFanYiCiIsExist ["
            						+ new Throwable().getStackTrace()[0].getLineNumber() +"]  BasicsDictDatabase库里没有这个单词 :  "
            						+entry.word+"的同义词辨析："+"<"+word.word+">");
            				
            			}else {
            				Log.e("HLTAG", "YykDbValidationUtil -- checkTongFanYiCiIsExist ["
            						+ new Throwable().getStackTrace()[0].getLineNumber() +"]   :  "
            						+basicsWordInfo.ukPhonetic+"  ");
            			}
                    }
            	}
            }
        }
        // End marker, logged after all three passes.
        Log.e("HLTAG", "YykDbValidationUtil -- checkTongFanYiCiIsExist[" + new Throwable().getStackTrace()[0].getLineNumber() +"]  : 结束-------------------------");
        
	}
	
	private static void printBegin() {
    	System.out.println(BEGIN_MARKER);
    }

    private static void printEnd() {
    	System.out.println(END_MARKER);
    	System.out.println("");
    }
    
    public static void logEntry(String function, int lineNum) {
    }
    
    public static void logExit(String function, int lineNum) {
    }
    
    private static final String BEGIN_MARKER = "------------------方法开始-------------------------";
    private static final String END_MARKER = "~~~~~~~~~~~~~~~~~~~方法结束~~~~~~~~~~~~~~~~~~~~~~~~";
}
