/*
 * Runs a dictionary search screen. Each edit to the input box trims leading whitespace and checks
 * whether the first character is an ASCII letter, then starts a background prefix search over
 * words held in memory for the query's first character; that cache is loaded from the word
 * database when the first character changes. Results reach resultItems only if their query still
 * equals currentQuery, and a load-more request raises the limit by PAGE_SIZE over the current
 * count. Tapping a result or history row, the search button or the keyboard's done action asks
 * ChineseWordManager for English or Chinese detail, and onResult then switches to the matching
 * detail page. Every visibility change goes through showPage, keyed by the pageState field that
 * the back key and the title click also read.
 */
package com.melravan.norrazo.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.database.ChineseWordManager;
import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.dict.zh.ChineseWordDatabase;
import com.melravan.norrazo.dict.zh.WordBase;
import com.melravan.norrazo.dict.zh.WordZhQuery.ChineseWord;
import com.melravan.norrazo.dict.zh.WordBasics.BasicsWordInfo;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.norrazo.provider.AsyncDictDatabase;
import com.norrazo.provider.SearchHistoryDb;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.view.ConfirmDialog;
import com.melravan.norrazo.view.MultiListView;
import com.melravan.norrazo.view.WordChineseDetailView;
import com.melravan.norrazo.view.WordDetailView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own text watcher, editor-action handler, click listener, detail-result listener
 * and word-tap listener for the Chinese detail view.
 */
public class SearchActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener, TextView.OnEditorActionListener,
		WorkerBase.ResultListener, WordChineseDetailView.OnItemClickListener {

	/**
	 * Size of the first page of matches and the step each later load adds: with 15 rows shown, the
	 * next request asks for up to 30.
	 */
	private static final int PAGE_SIZE = 15;

	// initial views
	private Button backButton;
	private TextView searchButton;
	/**
	 * Package-private, like resultList, historyItems, historyAdapter, inputMethodManager and
	 * pageState, so classes in the same package can reach them.
	 */
	EditText inputText;

	private TextView wordTitle;
	private Button clearButton;
	MultiListView resultList;
	private ListView historyList;
	private WordDetailView wordDetail;
	private WordChineseDetailView chineseDetail;
	private TextView emptyPrompt;

	// secondary items
	private List<SearchItem> resultItems;
	List<SearchHistoryDb.HistoryItem> historyItems;
	/**
	 * Every word loaded from the database for one first character; both tasks filter it and lock
	 * on the activity while they read or refill it.
	 */
	private List<WordBase> cachedWords;

	// adapters
	private ResultAdapter resultAdapter;
	HistoryAdapter historyAdapter;

	// search flags
	private String currentQuery;
	/**
	 * First character that cachedWords was loaded for, kept in the case the user typed it; stays
	 * empty until the first load succeeds.
	 */
	private String cachedPrefix;
	/**
	 * While true, afterTextChanged ignores edits completely.
	 */
	private boolean ignoreTextChange;
	private int spareCount;

	// 输入法
	InputMethodManager inputMethodManager;

	// 页面状态
	PageState pageState = PageState.PAGE_NONE;
	private TextView clearHistoryOption;
	private DownloadReceiver downloadReceiver;

	/**
	 * <根据输入显示内容搜索界面和详情展示界面>
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// Starts with an empty query and prefix, so the first search finds an empty cache and
		// loads it.
		this.currentQuery = "";
		this.cachedPrefix = "";
		
		backButton = (Button) findViewById(R.id.button_back);
		searchButton = (TextView) findViewById(R.id.search_button);
		inputText = (EditText) findViewById(R.id.edit_search_input);
		wordTitle = (TextView) findViewById(R.id.tv_search_input);
		clearButton = (Button) findViewById(R.id.button_clear_input);
		resultList = (MultiListView) findViewById(R.id.search_list_result);
		historyList = (ListView) findViewById(R.id.search_list_history);
		wordDetail = (WordDetailView) findViewById(R.id.search_word_detail);
		chineseDetail = (WordChineseDetailView) findViewById(R.id.search_word_chinese_detail);
		emptyPrompt = (TextView) findViewById(R.id.search_result_prompt);

		// Header row for the result list, holding the result prompt text.
		View resultPrompt = getLayoutInflater().inflate(
				R.layout.view_header_search_list, null);
		resultPrompt
				.setBackgroundResource(R.color.word_chinese_item_block_cut_line_color);
		TextView resultPromptName = (TextView) resultPrompt
				.findViewById(R.id.header_name);
		resultPromptName.setText(R.string.search_item_prompt_text);
		resultList.addHeaderView(resultPrompt);

		// The history list gets the same header layout, with its option label made visible and
		// used as the clear-history control.
		View historyPrompt = getLayoutInflater().inflate(
				R.layout.view_header_search_list, null);
		historyPrompt
				.setBackgroundResource(R.color.word_chinese_item_block_cut_line_color);
		// /操作栏
		clearHistoryOption = (TextView) historyPrompt
				.findViewById(R.id.header_option);
		clearHistoryOption.setVisibility(View.VISIBLE);

		TextView historyPromptName = (TextView) historyPrompt
				.findViewById(R.id.header_name);
		historyPromptName.setText(R.string.search_item_history_text);

		historyList.addHeaderView(historyPrompt);

		// The result list loads more from its footer only; the refresh listener is built on this
		// activity.
		resultList.setFooterAble(true);
		resultList.setHeaderAble(false);
		resultList.setOnRefreshListener(new ListRefreshListener(this));

		clearHistoryOption.setOnClickListener(this);
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		wordTitle.setOnClickListener(this);
		inputText.setOnEditorActionListener(this);
		inputText.addTextChangedListener(this);
		clearButton.setOnClickListener(this);
		chineseDetail.setOnItemClickListener(this);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		resultItems = new ArrayList<SearchItem>();
		historyItems = new ArrayList<SearchHistoryDb.HistoryItem>();
		cachedWords = new ArrayList<WordBase>();

		resultAdapter = new ResultAdapter();
		resultList.setAdapter(resultAdapter);

		historyAdapter = new HistoryAdapter();
		historyList.setAdapter(historyAdapter);

		// Starts on the blank page, then requests the saved history and begins listening for
		// download broadcasts.
		pageState = PageState.PAGE_NONE;
		showPage(pageState);
		loadHistory();

		registerDownloadReceiver();
	}

	@Override
	protected void onDestroy() {
		// Removes the receiver registered in onCreate before the activity is torn down.
		unregisterDownloadReceiver();

		super.onDestroy();
	}

	/**
	 * <点击手机返回上一界面>
	 */
	@Override
	public void onBackPressed() {
		// From a detail page the back key returns to the list page the input implies instead of
		// closing. Empty input gives the history page whatever history holds. Input without
		// results gives PAGE_INPUT_NONE or PAGE_INPUT_HISTORY by history size, and input with
		// results gives the result page of the same language. From any other page the activity
		// finishes.
		if (pageState == PageState.PAGE_DETAIL_CHINESE) {
			if (TextUtils.isEmpty(inputText.getText().toString())) {
				if (historyItems.size() == 0) {
					pageState = PageState.PAGE_HISTORY;
				} else {
					pageState = PageState.PAGE_HISTORY;
				}
			} else if (resultItems.size() == 0) {
				if (historyItems.size() == 0) {
					pageState = PageState.PAGE_INPUT_NONE;
				} else {
					pageState = PageState.PAGE_INPUT_HISTORY;
				}
			} else {
				pageState = PageState.PAGE_INPUT_CHINESE;
			}
			showPage(pageState);
		} else if (pageState == PageState.PAGE_DETAIL_ENGLISH) {
			if (TextUtils.isEmpty(inputText.getText().toString())) {
				if (historyItems.size() == 0) {
					pageState = PageState.PAGE_HISTORY;
				} else {
					pageState = PageState.PAGE_HISTORY;
				}
			} else if (resultItems.size() == 0) {
				if (historyItems.size() == 0) {
					pageState = PageState.PAGE_INPUT_NONE;
				} else {
					pageState = PageState.PAGE_INPUT_HISTORY;
				}
			} else {
				pageState = PageState.PAGE_INPUT_ENGLISH;
			}
			showPage(pageState);
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports each resume as an analytics event.
		AnalyticsHelper.trackEvent(this, "search_resume");
	}

	/**
	 * <更新内容、显示界面和清空历史记录>
	 */
	@Override
	public void onClick(View v) {
		// Hides the keyboard before finishing the activity.
		if (v.equals(backButton)) {
			hideKeyboard();
			finish();
		} else if (v.equals(clearButton)) {
			// 删除搜索输入框的内容，同时重新展示搜索历史列表的内容
			wordTitle.setText("");
			// Clearing the input fires afterTextChanged with empty text, which empties the result
			// list and shows the history or blank page; history is then requested again.
			inputText.setText("");
			loadHistory();
			AnalyticsHelper.trackEvent(this, "search_input_clear_click");
		} else if (v.equals(wordTitle)) {
			// Tapping the detail title leaves the detail page. Empty input gives the blank or
			// history page by history size; input with results returns to the result page of the
			// same language; input without results gives one of the two input pages by history
			// size.
			wordTitle.setText("");

			// 事件逻辑
			if (TextUtils.isEmpty(inputText.getText().toString())) {
				if (historyItems.size() == 0) {
					pageState = PageState.PAGE_NONE;
				} else {
					pageState = PageState.PAGE_HISTORY;
				}
			} else if (resultItems.size() > 0) {// 显示搜索列表的内容
				if (this.pageState == PageState.PAGE_DETAIL_CHINESE) {
					pageState = PageState.PAGE_INPUT_CHINESE;
				} else if (pageState == PageState.PAGE_DETAIL_ENGLISH) {
					pageState = PageState.PAGE_INPUT_ENGLISH;
				} else {
					// With results present but no detail page showing, the state is kept as it is
					// and only logged.
					Logger.log(pageState.toString());
				}
			} else {
				if (historyItems.size() == 0) {
					pageState = PageState.PAGE_INPUT_NONE;
				} else {
					pageState = PageState.PAGE_INPUT_HISTORY;
				}
			}
			showPage(pageState);
			scheduleDelayedReset();
		} else if (v.equals(clearHistoryOption)) {
			showClearHistoryDialog();
		} else if (v.equals(searchButton)) {
			// 如果是详情页点击搜索按钮不执行查询逻辑
			if (wordDetail.getVisibility() == View.VISIBLE
					|| chineseDetail.getVisibility() == View.VISIBLE) {
			} else {
				hideKeyboard();
				String key = inputText.getText().toString();
				lookupWord(key);
			}
		}
	}

	/**
	 * <删除历史记录对话框显示>
	 */
	private void showClearHistoryDialog() {
		// Shows a yes/no confirmation whose two listeners each receive this activity and the
		// dialog; the click is reported to analytics before any answer.
		final ConfirmDialog d = new ConfirmDialog(this);
		d.setMessage(R.string.delete_search_history_all_click);
		d.setNegativeText(R.string.no);
		d.setPositiveText(R.string.yes);

		d.setPositiveListener(new SearchHistoryClearListener(this, d));
		d.setNegativeListener(new SearchDismissClickListener(this, d));
		d.show();
		AnalyticsHelper.trackEvent(this, "search_clear_history_click");
	}

	/**
	 * <设置edittext文本可选择>
	 */
	public static void enableTextSelection(EditText et) {
		// setTextIsSelectable exists from API 11, so older releases leave the field unchanged.
		if (Build.VERSION.SDK_INT > 10) {
			et.setTextIsSelectable(true);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the done action triggers a lookup and consumes the event; other actions return
		// false so the default handling runs.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			hideKeyboard();
			lookupWord(inputText.getText().toString());
			return true;
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable input) {
		// Every edit starts a new search unless ignoreTextChange is set.
		if (!ignoreTextChange) {
			String s = input.toString();
			if (s.length() > 0) {

				// show clear button
				clearButton.setVisibility(View.VISIBLE);

				// Leading characters are dropped before searching, so two spaces before apple
				// search apple. Input of only spaces becomes empty, fails the English test, and
				// searchChinese then clears the results and shows the blank page.
				s = trimLeadingSpaces(s);
				currentQuery = s;
				// Only the first character decides the path: a followed by a Chinese character
				// goes the English way, while a digit followed by letters goes the Chinese way.
				if (isEnglishWord(currentQuery)) {
					searchEnglish(currentQuery);
					AnalyticsHelper.trackEventWithParam(this,
							"search_content_type", "content_type", "english");
				} else {
					searchChinese(currentQuery);
					AnalyticsHelper.trackEventWithParam(this,
							"search_content_type", "content_type", "chinese");
				}

			} else {
				// Empty input drops all results, scrolls back to the top and shows history if any
				// is loaded, otherwise the blank page.
				resultItems.clear();
				resultAdapter.notifyDataSetChanged();
				resultList.setSelection(0);

				if (historyItems.size() == 0) {
					pageState = PageState.PAGE_NONE;
					showPage(pageState);
				} else {
					pageState = PageState.PAGE_HISTORY;
					showPage(pageState);
				}
			}
		}
	}

	/**
	 * <搜索中文>
	 * @param query
	 */
	private void searchChinese(String query) {
		// An empty query clears the results and shows the blank page instead of starting a task.
		if (query.length() == 0) {
			resultItems.clear();
			resultAdapter.notifyDataSetChanged();
			resultList.setSelection(0);
			pageState = PageState.PAGE_NONE;
			showPage(pageState);
		} else {
			runPrefixSearch(query);
		}
	}

	/**
	 * <搜索英文>
	 * @param query
	 */
	private void searchEnglish(String query) {
		// When FileUtils3.isEnglishText rejects the query, no search runs and the previous results
		// stay on screen.
		boolean onlyEnglish = FileUtils3.isEnglishText(query);

		if (onlyEnglish) {
			if (query.length() == 0) {
				resultItems.clear();
				resultAdapter.notifyDataSetChanged();
				resultList.setSelection(0);
				pageState = PageState.PAGE_NONE;
				showPage(pageState);
			} else {
				runPrefixSearch(query);
			}
		}
	}

	/**
	 * <判断首字符是否为英文字母>
	 * @param word
	 * @return
	 */
	public static boolean isEnglishWord(String word) {

		// Null or empty text counts as not English.
		if (TextUtils.isEmpty(word)) {
			return false;
		}

		// Only ASCII A to Z and a to z count; accented or full-width letters do not.
		return (word.charAt(0) >= 'A' && word.charAt(0) <= 'Z')
				|| (word.charAt(0) >= 'a' && word.charAt(0) <= 'z');

	}

	/**
	 * <删除字符串开头的空格>
	 * @param str
	 * @return
	 */
	public String trimLeadingSpaces(String str) {

		if (str == null) {
			return null;
		}

		int first = 0, last = str.length() - 1;
		// Every character whose code is at or below the space character counts, tabs and newlines
		// included; for a tab and a space before ab, first stops at 2 and ab is returned.
		while (first <= last && str.charAt(first) <= ' ') {
			first++;
		}

		if (first != 0) {
			return str.substring(first);
		}

		// Returns the same string object when nothing was stripped.
		return str;
	}

	// 在已有结果数量的基础上加载更多搜索结果
	final void recordSearchCount() {

		// Passes the current result count as text, so the next PrefixSearchTask asks for that many
		// plus PAGE_SIZE and replaces the list only if it gets back more than that count.
		if (cachedWords != null && currentQuery != null) {
			runCountedSearch(currentQuery, "" + resultItems.size());
		}
	}

	@SuppressLint("NewApi")
	private void runPrefixSearch(String query) {

		// Starts a fresh task for each keystroke; from API 11 the tasks run on the thread pool and
		// can overlap. Each task locks on the activity while it uses the cache, and deliverResults
		// drops results whose query is no longer current.
		IndexLoadTask task = new IndexLoadTask();

		if (Build.VERSION.SDK_INT > 10) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { query });
		} else {
			task.execute(new String[] { query });
		}

	}

	@SuppressLint("NewApi")
	private void runCountedSearch(String query, String count) {

		// Same dispatch as runPrefixSearch, but also passes the count on which the new limit is
		// built.
		PrefixSearchTask task = new PrefixSearchTask();

		if (Build.VERSION.SDK_INT > 10) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { query, count });
		} else {
			task.execute(new String[] { query, count });
		}
	}

	/**
	 * Fills up to count matches, first with the query as typed, then with case-flipped spellings
	 * of its letters, each call asking only for the slots still free. Each variant is a different
	 * prefix of the same length, so no word can match two of them and no duplicates arise.
	 */
	private List<SearchItem> searchWithCaseVariants(List<WordBase> words,
			int count, String query) {

		List<SearchItem> result = collectPrefixMatches(words, count, query);

		// Stops after the exact pass when the input is unusable or the exact spelling already
		// fills count.
		if (words == null || TextUtils.isEmpty(query) || count <= 0
				|| result.size() >= count) {
			return result;
		}

		int n = query.length();
		try {

			// Letters are flipped from the last one backwards. Each outer step starts from a fresh
			// copy of the query, flips letter i, then flips each later letter one by one,
			// searching after every flip. For abc the spellings tried after abc are abC, aBc, aBC,
			// Abc, AbC and ABC.
			for (int i = n - 1; i >= 0; i--) {

				char[] chars = query.toCharArray();

				// True exactly for ASCII A to Z and a to z, so no other character starts an outer
				// step.
				if (chars[i] >= 'A'
						&& (chars[i] <= 'Z' || chars[i] >= 'a' && chars[i] <= 'z')) {

					if (Character.isUpperCase(chars[i])) {

						chars[i] = Character.toLowerCase(chars[i]);
					} else {
						chars[i] = Character.toUpperCase(chars[i]);
					}

					String variant = joinChars(chars);

					// Each pass asks only for the remaining slots; once count is reached,
					// collectPrefixMatches receives zero and returns an empty list.
					List<SearchItem> suffix = collectPrefixMatches(words, count
							- result.size(), variant);
					result.addAll(suffix);

					for (int j = n - 1; j > i; j--) {

						if (Character.isUpperCase(chars[j])) {
							chars[j] = Character.toLowerCase(chars[j]);
						} else {
							chars[j] = Character.toUpperCase(chars[j]);
						}

						variant = joinChars(chars);

						if (count < result.size()) {
							Logger.log(count + " " + result.size());
						}
						suffix = collectPrefixMatches(words, count - result.size(),
								variant);
						result.addAll(suffix);
					}
				}

			}

		} catch (Exception ex) {

			// Any failure is reported with this file and line as the key and the exception text as
			// the description, and the matches found so far are returned.
			StackTraceElement element = new Throwable().getStackTrace()[0];
			String errorKey = element.getFileName() + ":"
					+ element.getLineNumber();
			String description = ex.toString();

			AnalyticsHelper.trackErrorReport(errorKey, description,
					"error_report_activity",
					"error_activity_key");

			Logger.log(description);
		}

		return result;
	}

	/**
	 * Scans source in order and keeps up to count words starting with query, compared
	 * case-sensitively, as TYPE_WORD items that carry each word's ext as the meaning. A null
	 * source or a count of zero or less gives an empty list.
	 */
	private List<SearchItem> collectPrefixMatches(List<WordBase> source,
			int count, String query) {

		List<SearchItem> result = new ArrayList<SearchItem>();

		if (source == null || count <= 0) {

			if (source == null) {
				Logger.trace();
			}
			if (count < 0) {
				Logger.trace();
			}
			return result;
		}

		int incount = 0;
		int n = source.size();
		for (int i = 0; i < n; i++) {
			try {

				// A failure on one entry is reported and ends the scan, returning the matches
				// gathered before it.
				if (source.get(i).word.startsWith(query)) {
					result.add(new SearchItem(SearchItem.TYPE_WORD,
							source.get(i).word, source.get(i).ext));
					incount++;
				}

				// Checked after every entry, so the scan ends as soon as count matches are held.
				if (incount >= count) {
					break;
				}

			} catch (Exception ex) {

				StackTraceElement element = new Throwable().getStackTrace()[0];
				String errorKey = element.getFileName() + ":"
						+ element.getLineNumber();
				String description = ex.toString();

				AnalyticsHelper.trackErrorReport(errorKey, description,
						"error_report_activity",
						"error_activity_key");

				Logger.log(description);

				break;
			}
		}

		return result;
	}

	/**
	 * Same scan as collectPrefixMatches, but builds TYPE_PLAIN items with an empty meaning and
	 * also returns nothing for an empty query.
	 */
	private List<SearchItem> collectPrefixMatchesPlain(List<WordBase> source,
			int count, String query) {

		List<SearchItem> result = new ArrayList<SearchItem>();

		if (source == null || TextUtils.isEmpty(query) || count <= 0) {
			return result;
		}

		int incount = 0;
		int n = source.size();
		for (int i = 0; i < n; i++) {
			try {

				if (source.get(i).word.startsWith(query)) {
					result.add(new SearchItem(SearchItem.TYPE_PLAIN,
							source.get(i).word));
					incount++;
				}

				if (incount >= count) {
					break;
				}

			} catch (Exception ex) {

				StackTraceElement element = new Throwable().getStackTrace()[0];
				String errorKey = element.getFileName() + ":"
						+ element.getLineNumber();
				String description = ex.toString();

				AnalyticsHelper.trackErrorReport(errorKey, description,
						"error_report_activity",
						"error_activity_key");

				Logger.log(description);

				break;
			}
		}

		return result;
	}

	/**
	 * Builds the string one character at a time; the content is the same as the array's.
	 */
	private String joinChars(char[] chars) {
		String chr = "";
		for (char c : chars) {
			chr += c;
		}

		return chr;
	}

	/**
	 * Asks for Chinese detail under id 30, the id onResult uses to choose the Chinese branch; an
	 * empty key sends no request.
	 */
	private void fetchChineseDetail(String key) {
		if (!TextUtils.isEmpty(key)) {
			ChineseWordManager.getInstance().requestWordInfo(
					30, key, 10L,
					this);
		}
	}

	/**
	 * English detail is requested under id 1, which the second case of onResult matches.
	 */
	private void fetchEnglishDetail(String key) {
		if (!TextUtils.isEmpty(key)) {
			ChineseWordManager.getInstance().requestChineseWord(
					1, key, 90L,
					this);
		}
	}

	/**
	 * Requests the saved history with this activity as context and a HistoryLoadCallback built on
	 * it.
	 */
	final void loadHistory() {

		AsyncDictDatabase.getInstance(this).requestSearchHistory(
				1, this,
				new HistoryLoadCallback(this));
	}

	/**
	 * Chooses English or Chinese detail by the first character of the key as given; an empty key
	 * does nothing.
	 */
	private void lookupWord(String key) {
		if (!TextUtils.isEmpty(key)) {
			if (isEnglishWord(key)) {
				fetchEnglishDetail(key);
			} else {
				fetchChineseDetail(key);
			}
		}
	}

	/**
	 * <根据详情类型显示中文和英文详情界面>
	 */
	@Override
	public void onResult(int provider, Object object) {
		// Each case casts object to the type its request id delivers; a null object leaves the
		// page unchanged.
		switch (provider) {
		case 30: {
			ChineseWord chineseWord = (ChineseWord) object;
			if (chineseWord != null) {

				hideKeyboard();
				wordTitle.setText(chineseWord.word);
				pageState = PageState.PAGE_DETAIL_CHINESE;
				showPage(pageState);
				// A negative id still opens the detail page, but the view is given null instead of
				// the word.
				if (chineseWord.id >= 0) {
					chineseDetail.setViewsVaule(chineseWord);
				} else {
					chineseDetail.setViewsVaule(null);
				}
			}
			break;
		}
		case 1: {
			BasicsWordInfo word = (BasicsWordInfo) object;
			if (word != null) {
				hideKeyboard();
				wordTitle.setText(word.word);
				pageState = PageState.PAGE_DETAIL_ENGLISH;
				showPage(pageState);
				if (word.id >= 0) {
					wordDetail.showWordDetail(word, true);
				} else {
					wordDetail.setViewsVaule(null);
				}
				// Only English detail counts toward this analytics event.
				AnalyticsHelper.trackEvent(this, "search_detail_show_count");
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * <根据界面加载状态显示界面内容>
	 * @param state
	 */
	final void showPage(PageState state) {

		// Every state sets all eight views explicitly, so the screen depends only on the state
		// passed and not on what was visible before.
		switch (state) {
		case PAGE_NONE:
			clearButton.setVisibility(View.GONE);
			inputText.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
			historyList.setVisibility(View.GONE);
			wordTitle.setVisibility(View.GONE);
			emptyPrompt.setVisibility(View.VISIBLE);
			wordDetail.setVisibility(View.GONE);
			chineseDetail.setVisibility(View.GONE);
			inputText.setClickable(true);
			// Only the blank page makes the input clickable and posts the delayed reset.
			scheduleDelayedReset();
			break;
		case PAGE_HISTORY:
			clearButton.setVisibility(View.GONE);
			inputText.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
			historyList.setVisibility(View.VISIBLE);
			wordTitle.setVisibility(View.GONE);
			emptyPrompt.setVisibility(View.GONE);
			wordDetail.setVisibility(View.GONE);
			chineseDetail.setVisibility(View.GONE);
			break;
		case PAGE_INPUT_NONE:
			clearButton.setVisibility(View.VISIBLE);
			inputText.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.GONE);
			resultList.setVisibility(View.GONE);
			wordTitle.setVisibility(View.GONE);
			emptyPrompt.setVisibility(View.VISIBLE);
			wordDetail.setVisibility(View.GONE);
			chineseDetail.setVisibility(View.GONE);
			break;
		case PAGE_INPUT_HISTORY:
			clearButton.setVisibility(View.VISIBLE);
			inputText.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
			historyList.setVisibility(View.VISIBLE);
			wordTitle.setVisibility(View.GONE);
			emptyPrompt.setVisibility(View.GONE);
			wordDetail.setVisibility(View.GONE);
			chineseDetail.setVisibility(View.GONE);
			break;
		case PAGE_INPUT_CHINESE:
			clearButton.setVisibility(View.VISIBLE);
			inputText.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);
			wordTitle.setVisibility(View.GONE);
			emptyPrompt.setVisibility(View.GONE);
			wordDetail.setVisibility(View.GONE);
			chineseDetail.setVisibility(View.GONE);
			break;
		case PAGE_INPUT_ENGLISH:
			clearButton.setVisibility(View.VISIBLE);
			inputText.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);
			wordTitle.setVisibility(View.GONE);
			emptyPrompt.setVisibility(View.GONE);
			wordDetail.setVisibility(View.GONE);
			chineseDetail.setVisibility(View.GONE);
			break;
		case PAGE_DETAIL_CHINESE:
			clearButton.setVisibility(View.VISIBLE);
			// Detail pages hide the input and show the chosen word in wordTitle instead.
			inputText.setVisibility(View.GONE);
			resultList.setVisibility(View.GONE);
			historyList.setVisibility(View.GONE);
			wordTitle.setVisibility(View.VISIBLE);
			emptyPrompt.setVisibility(View.GONE);
			wordDetail.setVisibility(View.GONE);
			chineseDetail.setVisibility(View.VISIBLE);
			break;
		case PAGE_DETAIL_ENGLISH:
			clearButton.setVisibility(View.VISIBLE);
			inputText.setVisibility(View.GONE);
			resultList.setVisibility(View.GONE);
			historyList.setVisibility(View.GONE);
			wordTitle.setVisibility(View.VISIBLE);
			emptyPrompt.setVisibility(View.GONE);
			wordDetail.setVisibility(View.VISIBLE);
			chineseDetail.setVisibility(View.GONE);
			break;
		default:
			Logger.log(state.toString());
			break;
		}

	}

	private void hideKeyboard() {
		try {
			// A null manager here is swallowed, leaving the keyboard as it is.
			inputMethodManager.hideSoftInputFromWindow(
					inputText.getWindowToken(), 0);
		} catch (NullPointerException ex) {
		}
	}

	final void scheduleDelayedReset() {
		// Posts a ResetRunnable bound to this activity 250 ms later, on a Handler for the calling
		// thread's looper.
		new Handler().postDelayed(new ResetRunnable(this),
				250L);
	}

	/**
	 * States read by showPage, onBackPressed and the title click; the current one is kept in
	 * pageState.
	 */
	enum PageState {
		PAGE_NONE, // 初始空白页面
		PAGE_HISTORY, // 初始历史页面

		PAGE_INPUT_NONE, // 有输入但无结果页面
		PAGE_INPUT_HISTORY, // 有输入时的历史页面
		PAGE_INPUT_CHINESE, // 输入中文结果页面
		PAGE_INPUT_ENGLISH, // 输入英文结果页面

		PAGE_DETAIL_CHINESE, // 中文搜索的详情页面
		PAGE_DETAIL_ENGLISH// 英文搜索的详情页面
	}

	/**
	 * One row of the result list. TYPE_WORD rows come from English matches and carry a meaning;
	 * TYPE_PLAIN rows come from Chinese matches and do not. The type also decides which detail a
	 * tap requests.
	 */
	private class SearchItem {

		public static final int TYPE_WORD = 1;
		public static final int TYPE_PLAIN = 2;

		public int type;
		public String text;
		public String meaning;

		public SearchItem(int type, String text, String meaning) {
			this.type = type;
			this.text = text;
			this.meaning = meaning;
		}

		/**
		 * Plain rows get an empty meaning rather than null.
		 */
		public SearchItem(int type, String text) {
			this.type = type;
			this.text = text;
			this.meaning = "";
		}

	}

	/**
	 * <点击中文详情中的词语跳转到词语详情界面>
	 */
	@Override
	public void onWordClick(String englishWord, String chineseWord) {
		// Opens the word in BookWordDetailActivity under the extra word and saves it in history as
		// type 1, which the history list shows with its detail line and opens as English detail.
		// Only englishWord reaches the new screen.
		Intent wordDetailActivity= new Intent(SearchActivity.this,BookWordDetailActivity.class);
		wordDetailActivity.putExtra("word", englishWord);
		startActivity(wordDetailActivity);
		SearchHistoryDb.saveHistory(this, englishWord, chineseWord, 1);

	}

	/**
	 * Listens on the local broadcast manager for the six download actions; each broadcast is
	 * passed on to wordDetail.
	 */
	private void registerDownloadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melravan.norrazo.action.broadcast_download_waiting");
		filter.addAction("com.melravan.norrazo.action.broadcast_download_start");
		filter.addAction("com.melravan.norrazo.action.broadcast_download_step");
		filter.addAction("com.melravan.norrazo.action.broadcast_download_pauseing");
		filter.addAction("com.melravan.norrazo.action.broadcast_download_paused");
		filter.addAction("com.melravan.norrazo.action.broadcast_download_finished");

		downloadReceiver = new DownloadReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(
				downloadReceiver, filter);
	}

	private void unregisterDownloadReceiver() {
		// Skips unregistering when no receiver was created.
		if (downloadReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					downloadReceiver);
		}
	}

	/**
	 * Presents resultItems. deliverResults replaces that list object, so the adapter reads the
	 * field on every call instead of keeping a list of its own.
	 */
	private class ResultAdapter extends BaseAdapter implements View.OnClickListener {

		private TextView titleView;
		private TextView subtitleView;

		public ResultAdapter() {
		}

		@Override
		public int getCount() {
			return resultItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return resultItems.get(arg0);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int index, View contentView, ViewGroup parent) {

			SearchItem item = resultItems.get(index);

			// A recycled view is reused only if it has the search row id; new rows get this
			// adapter as click listener, and recycled rows keep it.
			if (contentView == null || contentView.getId() != R.id.search_item_line) {
				contentView = getLayoutInflater().inflate(
						R.layout.view_item_search_list, null);
				contentView.setOnClickListener(this);
			}

			titleView = (TextView) contentView.findViewById(R.id.text_search);
			subtitleView = (TextView) contentView.findViewById(R.id.text_shiyi);

			// The tag is refreshed on every bind, so a click on a recycled row reads the item it
			// now shows.
			contentView.setTag(item);

			if (item.type == SearchItem.TYPE_WORD) {

				titleView.setText(item.text);
				subtitleView.setText(item.meaning);

			} else if (item.type == SearchItem.TYPE_PLAIN) {

				titleView.setText(item.text);
				subtitleView.setText("");

			} else {

				// Unknown types are only logged, and a recycled row keeps its old text.
				Logger.trace();
			}

			return contentView;
		}

		@Override
		public void onClick(View view) {
			SearchItem item = (SearchItem) view.getTag();
			// English rows open English detail and plain rows open Chinese detail, using the row
			// text as shown.
			if (item.type == SearchItem.TYPE_WORD) {
				fetchEnglishDetail(item.text);
			} else if (item.type == SearchItem.TYPE_PLAIN) {
				fetchChineseDetail(item.text);
			}
		}

	}

	/**
	 * Same row handling as ResultAdapter, over historyItems. Type 1 rows show the query and its
	 * detail and open English detail; type 2 rows show only the query and open Chinese detail.
	 */
	class HistoryAdapter extends BaseAdapter implements View.OnClickListener {

		private TextView titleView;
		private TextView subtitleView;

		public HistoryAdapter() {
		}

		@Override
		public int getCount() {
			return historyItems.size();
		}

		@Override
		public Object getItem(int index) {
			return historyItems.get(index);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int index, View contentView, ViewGroup parent) {

			SearchHistoryDb.HistoryItem item = historyItems.get(index);

			if (contentView == null
					|| contentView.getId() != R.id.search_item_line) {
				contentView = getLayoutInflater().inflate(
						R.layout.view_item_search_list, null);
				contentView.setOnClickListener(this);
			}

			titleView = (TextView) contentView.findViewById(R.id.text_search);
			subtitleView = (TextView) contentView.findViewById(R.id.text_shiyi);

			contentView.setTag(item);

			if (item.type == 1) {

				titleView.setText(item.query);
				subtitleView.setText(item.detail);

			} else if (item.type == 2) {
				titleView.setText(item.query);
				subtitleView.setText("");

			} else {
				Logger.trace();
			}

			return contentView;
		}

		@Override
		public void onClick(View v) {
			SearchHistoryDb.HistoryItem item = (SearchHistoryDb.HistoryItem) v.getTag();
			if (item.type == 1) {
				fetchEnglishDetail(item.query);
			} else if (item.type == 2) {
				fetchChineseDetail(item.query);
			}
		}

	}

	/**
	 * <搜索前缀任务>
	 */
	private class PrefixSearchTask extends AsyncTask {

		/**
		 * query is the text this task searched; tag is the result count the load-more request
		 * started from.
		 */
		private String query;
		private Integer tag;

		@Override
		protected Object doInBackground(Object[] params) {
			return search((String[]) params);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			deliverResults((List<SearchItem>) result);
		}

		/**
		 * <搜索>
		 * @param params
		 * @return 搜索结果
		 */
		protected List<SearchItem> search(String... params) {

			List<SearchItem> result;

			// A missing or empty query yields null, which deliverResults drops.
			if (params == null || params.length == 0 || params[0].length() <= 0) {
				result = null;
			} else {

				query = params[0];

				result = new LinkedList<SearchItem>();
				// params[1] must be a decimal count; the limit becomes that count plus PAGE_SIZE.
				tag = Integer.valueOf(params[1]);

				// Locks on the activity so no IndexLoadTask refills cachedWords during the scan.
				synchronized (SearchActivity.this) {
				// Picks the case-variant scan from the query's first character, while
				// IndexLoadTask picks it from cachedPrefix.
				if (isEnglishWord(query.substring(0, 1))) {
					result = searchWithCaseVariants(cachedWords, tag
							+ PAGE_SIZE, query);
				} else {
					result = collectPrefixMatchesPlain(cachedWords, tag
							+ PAGE_SIZE, query);
				}
				}

			}

			return result;
		}

		@SuppressWarnings("unchecked")
		protected void deliverResults(List<SearchItem> result) {

			super.onPostExecute(result);

			// Results arrive on the main thread and are dropped when the input has changed since
			// the task began.
			if (result == null
					|| query == null
					|| query.equals(currentQuery) == false) {

				if (result == null) {
					Logger.trace();
				}
				if (query == null) {
					Logger.trace();
				}

				return;
			}

			// Replaces the list only when the wider search found more rows than are already shown:
			// with tag 15 the limit is 30, so 15 matches keep the old list and 22 replace it. The
			// page state is left unchanged.
			if (result.size() > tag) {
				resultItems = result;
				resultAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * <搜索索引任务>
	 */
	private class IndexLoadTask extends AsyncTask {

		private String query;

		@Override
		protected Object doInBackground(Object[] params) {
			return searchIndex((String[]) params);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			deliverResults((List<SearchItem>) result);
		}

		/**
		 * <搜索索引>
		 * @param params 查询字符串
		 * @return
		 */
		protected List<SearchItem> searchIndex(String... params) {

			List<SearchItem> result;

			if (params == null || params.length == 0 || params[0].length() <= 0) {
				result = null;
			} else {

				query = params[0];
				result = new LinkedList<SearchItem>();

				synchronized (SearchActivity.this) {
				// Reloads the cache when it is empty or the query no longer starts with the cached
				// first character. Typing ab after a reuses the cache; b after a, or A after a,
				// reloads it.
				if (cachedWords == null || cachedWords.size() == 0
						|| !query.startsWith(cachedPrefix)) {

					if (cachedWords != null) {
						cachedWords.clear();
					}

					// 取第一个字符
					String prefix = query.substring(0, 1);

					// 加载该前缀单词到内存
					if (isEnglishWord(prefix)) {

						// 从db中查询单词（大写）
						List<BasicsWordInfo> words = ChineseWordDatabase.getInstance()
								.queryEnglishWords(prefix.toUpperCase(Locale.getDefault()),
										66L);
						// For letters, the upper-case and lower-case word lists are appended to
						// one cache, upper-case first, so scans meet upper-case words first.
						if (words != null) {
							if (cachedWords == null) {
								cachedWords = new java.util.ArrayList<WordBase>();
							}
							cachedWords.addAll(words);
							// cachedPrefix changes only when the database returns a list; if every
							// query returns null, the cache stays empty and the prefix keeps its
							// old value.
							cachedPrefix = prefix;
						}

						// 从db中查询单词（小写）
						words = ChineseWordDatabase.getInstance().queryEnglishWords(
								prefix.toLowerCase(Locale.getDefault()),
								66L);
						if (words != null) {
							if (cachedWords == null) {
								cachedWords = new java.util.ArrayList<WordBase>();
							}
							cachedWords.addAll(words);
							cachedPrefix = prefix;
						}

					} else {

						// 从db中查询汉字
						List<ChineseWord> words = ChineseWordDatabase.getInstance()
								.queryChineseWords(prefix, 2L);
						// A non-letter first character loads one list of Chinese words for that
						// character.
						if (words != null) {
							if (cachedWords == null) {
								cachedWords = new java.util.ArrayList<WordBase>();
							}
							cachedWords.addAll(words);
							cachedPrefix = prefix;
						}

					}
				}

				// The first page is limited to PAGE_SIZE. cachedPrefix, not the query, picks the
				// scan; after a successful load both share their first character.
				if (isEnglishWord(cachedPrefix)) {
					result = searchWithCaseVariants(cachedWords, PAGE_SIZE,
							query);
				} else {
					result = collectPrefixMatchesPlain(cachedWords, PAGE_SIZE,
							query);
				}
				}

			}

			return result;
		}

		@SuppressWarnings("unchecked")
		protected void deliverResults(List<SearchItem> result) {
			super.onPostExecute(result);

			// Null or stale results are dropped, as in PrefixSearchTask.
			if (result == null
					|| query == null
					|| query.equals(currentQuery) == false) {

				if (result == null) {
					Logger.trace();
				}
				if (query == null) {
					Logger.trace();
				}

				return;
			}

			// An empty result leaves the old list and page on screen, so a query without matches
			// does not switch to PAGE_INPUT_NONE here.
			if (result.size() == 0)
				return;
			// Otherwise the list is replaced and the result page for the cached language is shown.
			resultItems = result;
			resultAdapter.notifyDataSetChanged();

			// 显示查询界面
			if (isEnglishWord(cachedPrefix)) {
				pageState = PageState.PAGE_INPUT_ENGLISH;
			} else {
				pageState = PageState.PAGE_INPUT_CHINESE;
			}
			showPage(pageState);

		}

	}

	private class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Takes the resource name, the action and the step (0 when absent) from the broadcast
			// and hands them to the English detail view, whatever page is showing.
			String resName = arg1.getStringExtra("param_download_resname");
			String action = arg1.getAction();
			int step = arg1.getIntExtra("param_download_step", 0);
			wordDetail.handleDownloadBroadcast(resName, action, step);
		}

	}

}
