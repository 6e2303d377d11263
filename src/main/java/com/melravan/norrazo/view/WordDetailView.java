/*
 * Renders the detail page for one word inside a scroll view. The page has a header with the word,
 * pronunciation buttons and short translation rows, followed by three collapsible sections:
 * part-of-speech explanations, synonym/antonym groups and bilingual example sentences.
 * showWordDetail is the entry point. A word that already has a positive id and translation text is
 * drawn at once by renderWord, and each section is then queried from a local dictionary; the
 * answers come back through onResult, matched by the operation ids 1, 42 and 43. Any other word is
 * fetched by a signed network request. Download broadcasts pass through a Handler into
 * updateDownloadState, and a finished download re-queries its section. Child views are reused
 * across words: each bind method rebinds existing children, appends any that are missing and hides
 * the surplus.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melravan.norrazo.R;
import com.melravan.norrazo.activity.BookWordDetailActivity;
import com.melravan.norrazo.database.EntryWorker;
import com.melravan.norrazo.database.SentenceManager;
import com.melravan.norrazo.database.SynonymManager;
import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.dict.zh.WordBasics.BasicsWordInfo;
import com.melravan.norrazo.dict.db.DictionaryDatabase;
import com.melravan.norrazo.dict.db.Explanation;
import com.melravan.norrazo.dict.db.Meaning;
import com.melravan.norrazo.dict.db.WordResult;
import com.melravan.norrazo.dictionary.sentence.SentenceDictionary;
import com.melravan.norrazo.dictionary.sentence.SentenceQuery;
import com.melravan.norrazo.dictionary.synonym.SynonymDictionary;
import com.melravan.norrazo.dictionary.synonym.SynonymQuery;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.download.AudioDownloader;
import com.melravan.norrazo.download.DownloadHelper;
import com.melravan.norrazo.player.Player;
import com.melravan.norrazo.player.PlayerFactory;
import com.norrazo.provider.DownloadDao;
import com.norrazo.provider.SearchHistoryDb;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.NetworkUtils;
import com.melravan.norrazo.utils.StrUtil;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.utils.net.QueryWordDetailRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 单词详情控件 <br/>
 * 显示单词的发音、简明释义、词性释义、同反义词和双语例句
 */
public class WordDetailView extends LinearLayout implements View.OnClickListener,WorkerBase.ResultListener {


	/**
	 * Prefix for pronunciation URLs; buildVoiceUrl appends a hash of the word to it.
	 */
	public static final String VOICE_URL_BASE = "http://cdn.example/voice/";
	public static final String FEEDBACK_URL = "http://api.example/api/feedback/add.do";
	public static final String WORD_QUERY_URL = "http://api.example/api/word/get.do";
	/**
	 * Appended to the word to form the tag on each voice button, so the two buttons of one word
	 * carry different tags: the word "act" gives "actevo" for the UK button and "actavo" for the
	 * US button.
	 */
	public static final String UK_VOICE_TAG_SUFFIX = "evo";
	public static final String US_VOICE_TAG_SUFFIX = "avo";
	Context context;

	private Resources resources;
	private int sidePadding;
	private int textColor;
	private int secondaryTextColor;

	private List<PartOfSpeechItemView> itemViews;

	private ScrollView scrollView;
	private TextView wordTextLabel;
	LinearLayout headerLayout;
	FlowRelativeLayout voiceLayout;
	LinearLayout simpleDefinitionLayout;
	LinearLayout partOfSpeechLayout;
	TextView emptyPromptView;

	/**
	 * Expand-all and close-all are switched between clickable and not clickable so that only the
	 * action opposite to the last one is available; renderWord and setVisibility also set these
	 * flags.
	 */
	private TextView expandAllView;
	private TextView closeAllView;
	LinearLayout dictionaryHeaderLayout;
	/**
	 * The Boolean tag on each section arrow is that section's expanded flag. onClick unboxes it,
	 * so every arrow must carry a Boolean tag before its first click; initView, showPartOfSpeech,
	 * showSynonymSection and showSentenceSection set it.
	 */
	private ImageView dictionaryArrow;
	View dictionaryOptionRow;
	Button dictionaryDownloadButton;
	private TextView dictionaryDownloadState;
	private TextView dictionaryOptionText;
	private ProgressBar dictionaryDownloadProgress;

	private LinearLayout synonymHeaderLayout;
	private ImageView synonymArrow;
	private LinearLayout synonymContentLayout;
	private LinearLayout sameMeaningLayout;
	private LinearLayout differentMeaningLayout;
	private LinearLayout translationLayout;
	private View synonymOptionRow;
	private Button synonymDownloadButton;
	private TextView synonymDownloadState;
	private ProgressBar synonymDownloadProgress;

	private LinearLayout sentenceHeaderLayout;
	private ImageView sentenceArrow;
	private FlowFixedRelativeLayout sentenceContentLayout;
	private View sentenceOptionBar;
	private Button sentenceDownloadButton;
	private TextView sentenceDownloadState;
	private ProgressBar sentenceDownloadProgress;

	/**
	 * 当前单词数据
	 */
	BasicsWordInfo currentWord;
	/**
	 * 当前词义数据
	 */
	private WordResult currentPartOfSpeechData;
	/**
	 * 当前同义词数据
	 */
	private SynonymQuery.WordEntry currentSynonymData;
	/**
	 * 当前双语例句数据
	 */
	private SentenceQuery.SentenceResult currentSentenceData;
	/**
	 * Made visible by requestWordDetail whenever a network lookup starts.
	 */
	View loadingView;
	/**
	 * One listener shared by both voice buttons; it tells them apart by the tag set in
	 * bindVoiceButtons.
	 */
	private final View.OnClickListener voiceClickListener = new WordVoiceClickListener(this);

	/**
	 * Index of the PartOfSpeechListView child in partOfSpeechLayout that the next bind will use.
	 * showWordDetail resets it to 0 for each word, so the list view at index 0 is rebound instead
	 * of a new one being stacked under it.
	 */
	private int listItemCount;
	/**
	 * postDownloadMessage sends each download broadcast to this handler as a Message whose Bundle
	 * holds the keys "action", "resourceName" and "step".
	 */
	private final Handler downloadHandler = new ResourceDownloadHandler(this);
	/**
	 * Created once per view with a rate of 1.0f; reset before every load and when the view is
	 * detached.
	 */
	private Player audioPlayer;
	/**
	 * Shared by tag views and related-word views; it opens a new detail screen for the word stored
	 * in the tapped view's tag.
	 */
	private WordClickListener wordClickListener = new WordClickListener();


	public WordDetailView(Context context) {
		super(context);
		initView(context);
	}

	public WordDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}


	/**
	 * Inflates view_word_detail with this view as the root, so rootView is this view and every
	 * findViewById searches its own children. All three section arrows start tagged true
	 * (expanded). This view becomes the click listener for the headers, arrows, download buttons
	 * and expand/close-all labels, and onClick tells them apart by identity.
	 */
	private void initView(Context context) {
		audioPlayer =  PlayerFactory.create(1.0f);
		resources = getResources();
		textColor = resources.getColor(R.color.color_text_4c4c4c);
		secondaryTextColor = resources.getColor(R.color.color_text_999999);
		sidePadding = resources.getDimensionPixelSize(R.dimen.word_detail_padding);
		this.context = context;
		itemViews = new ArrayList<PartOfSpeechItemView>();
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView =inflater.inflate(R.layout.view_word_detail, this);
		scrollView = (ScrollView)rootView.findViewById(R.id.word_detail_scrollview);
		wordTextLabel = (TextView) rootView.findViewById(R.id.word_detail_text_id);
		headerLayout = (LinearLayout) rootView.findViewById(R.id.word_detail_header_line_id);
		voiceLayout = (FlowRelativeLayout)rootView.findViewById(R.id.word_detail_voice_line_id);
		// 5dp vertical gap between voice buttons when the flow layout wraps them onto a new line.
		voiceLayout.setVerticalSpacing(UiUtil.dpToPx(this.context, 5));
		simpleDefinitionLayout = (LinearLayout)rootView.findViewById(R.id.word_detail_simple_shiyi_line_id);
		partOfSpeechLayout = (LinearLayout)rootView.findViewById(R.id.word_detail_cixing_line_id);

		emptyPromptView = (TextView)rootView.findViewById(R.id.word_detail_empty_prompt);

		expandAllView = (TextView)rootView.findViewById(R.id.word_detail_expandable_all);
		closeAllView = (TextView)rootView.findViewById(R.id.word_detail_close_all);

		dictionaryHeaderLayout = (LinearLayout)rootView.findViewById(R.id.word_detail_ec_line_header);
		dictionaryArrow = (ImageView)rootView.findViewById(R.id.word_detail_ec_line_header_arrow);
		dictionaryOptionRow = rootView.findViewById(R.id.word_detail_ec_line_option);
		dictionaryDownloadButton = (Button)rootView.findViewById(R.id.word_detail_ec_line_option_btn);
		dictionaryDownloadState = (TextView)rootView.findViewById(R.id.word_detail_ec_line_option_state);
		dictionaryOptionText = (TextView)rootView.findViewById(R.id.word_detail_ec_line_option_text);
		dictionaryDownloadProgress = (ProgressBar) rootView.findViewById(R.id.word_detail_ec_line_download_bar);
		loadingView = rootView.findViewById(R.id.word_detail_loading_image);
		// Must be set before any click, because onClick casts this tag to Boolean; true means
		// expanded and matches the up-arrow drawable.
		dictionaryArrow.setTag(true);

		synonymHeaderLayout = (LinearLayout)rootView.findViewById(R.id.word_detail_tongfanyi_line_header);
		synonymArrow = (ImageView)rootView.findViewById(R.id.word_detail_tongfanyi_line_header_arrow);
		synonymArrow.setTag(true);
		synonymContentLayout = (LinearLayout) rootView.findViewById(R.id.word_detail_tongfanyi_content_line_id);
		sameMeaningLayout = (LinearLayout) rootView.findViewById(R.id.word_detail_tongyi_content_line_id);
		differentMeaningLayout = (LinearLayout) rootView.findViewById(R.id.word_detail_tongyi_bianxi_line_id);
		translationLayout = (LinearLayout) rootView.findViewById(R.id.word_detail_fanyi_line_id);
		synonymOptionRow = rootView.findViewById(R.id.word_detail_tongfanyi_line_option);
		synonymDownloadButton = (Button)rootView.findViewById(R.id.word_detail_tongfanyi_line_option_btn);
		synonymDownloadState = (TextView)rootView.findViewById(R.id.word_detail_tongfanyi_line_option_state);
		synonymDownloadProgress = (ProgressBar)rootView.findViewById(R.id.word_detail_tongfanyi_line_download_bar);

		sentenceHeaderLayout = (LinearLayout) rootView.findViewById(R.id.word_detail_shuangyuliju_line_header);
		sentenceArrow = (ImageView) rootView.findViewById(R.id.word_detail_shuangyuliju_line_header_arrow);
		sentenceArrow.setTag(true);
		sentenceContentLayout = (FlowFixedRelativeLayout) rootView.findViewById(R.id.word_detail_shuangyuliju_content_line_id);
		sentenceOptionBar = rootView.findViewById(R.id.word_detail_shuangyuliju_line_option);
		sentenceDownloadButton = (Button) rootView.findViewById(R.id.word_detail_shuangyuliju_line_option_btn);
		sentenceDownloadState = (TextView)rootView.findViewById(R.id.word_detail_shuangyuliju_line_option_state);
		sentenceDownloadProgress = (ProgressBar)rootView.findViewById(R.id.word_detail_shuangyuliju_line_download_bar);

		expandAllView.setOnClickListener(this);
		closeAllView.setOnClickListener(this);

		dictionaryHeaderLayout.setOnClickListener(this);
		dictionaryArrow.setOnClickListener(this);
		dictionaryDownloadButton.setOnClickListener(this);
		synonymDownloadButton.setOnClickListener(this);
		sentenceDownloadButton.setOnClickListener(this);
		synonymHeaderLayout.setOnClickListener(this);
		sentenceHeaderLayout.setOnClickListener(this);
		synonymArrow.setOnClickListener(this);
		sentenceArrow.setOnClickListener(this);
	}


	/**
	 * Dispatches by comparing the clicked view with the cached fields. A section header and its
	 * arrow share one branch, so tapping either toggles the section. Download buttons open the
	 * size prompt and log an analytics event named after the resource.
	 */
	@Override
	public void onClick(View view) {
		// Collapse all disables itself and enables expand-all, then setSectionsExpanded routes
		// each affected section back through this method as if its header had been tapped.
		if(view.equals(closeAllView)){
			expandAllView.setClickable(true);
			closeAllView.setClickable(false);
			setSectionsExpanded(false);
		}else if(view.equals(expandAllView)) {
			expandAllView.setClickable(false);
			closeAllView.setClickable(true);
			setSectionsExpanded(true);
		}else if(view.equals(dictionaryHeaderLayout) || view.equals(dictionaryArrow)){
			// Collapsing hides both the download row and the content. Expanding shows only one of
			// them, chosen by whether any part-of-speech data is held for the current word.
			if ((Boolean)dictionaryArrow.getTag()) {
				dictionaryArrow.setTag(false);
				dictionaryArrow.setImageResource(R.drawable.arrow_down_transparent);

				dictionaryOptionRow.setVisibility(View.GONE);
				partOfSpeechLayout.setVisibility(View.GONE);
			}else {
				dictionaryArrow.setTag(true);
				dictionaryArrow.setImageResource(R.drawable.arrow_up_transparent);

				// Null data means nothing was loaded for this word, so the download button and its
				// row are offered instead of an empty list.
				if (currentPartOfSpeechData == null) {
					dictionaryDownloadButton.setVisibility(View.VISIBLE);
					dictionaryOptionRow.setVisibility(View.VISIBLE);
				}else {
					partOfSpeechLayout.setVisibility(View.VISIBLE);
				}
			}
		}else if(view.equals(synonymHeaderLayout) || view.equals(synonymArrow)){
			if ((Boolean)synonymArrow.getTag()) {
				synonymArrow.setTag(false);
				synonymArrow.setImageResource(R.drawable.arrow_down_transparent);

				synonymOptionRow.setVisibility(View.GONE);
				synonymContentLayout.setVisibility(View.GONE);
			}else {
				synonymArrow.setTag(true);
				synonymArrow.setImageResource(R.drawable.arrow_up_transparent);

				if (currentSynonymData == null) {
					synonymDownloadButton.setVisibility(View.VISIBLE);
					synonymOptionRow.setVisibility(View.VISIBLE);
				}else {
					synonymContentLayout.setVisibility(View.VISIBLE);
				}
			}
		} else if (view.equals(sentenceHeaderLayout) || view.equals(sentenceArrow)) {
			if ((Boolean)sentenceArrow.getTag()) {
				sentenceArrow.setTag(false);
				sentenceArrow.setImageResource(R.drawable.arrow_down_transparent);

				sentenceOptionBar.setVisibility(View.GONE);
				sentenceContentLayout.setVisibility(View.GONE);
			}else {
				sentenceArrow.setTag(true);
				sentenceArrow.setImageResource(R.drawable.arrow_up_transparent);

				if (currentSentenceData == null) {
					sentenceDownloadButton.setVisibility(View.VISIBLE);
					sentenceOptionBar.setVisibility(View.VISIBLE);
				}else {
					sentenceContentLayout.setVisibility(View.VISIBLE);
				}
			}
		} else if(view.equals(dictionaryDownloadButton)) {
			// Frame 0 of a fresh Throwable is this method, so the label passed on reads
			// "file:line" for this click branch; the synonym and sentence branches build the same
			// kind of label.
			StackTraceElement element = new Throwable().getStackTrace()[0];
			showDownloadPrompt("dictionary",element.getFileName()+":"+element.getLineNumber());
			AnalyticsHelper.trackEventWithParam(context, "word_detail_download_click", "download_name", "dictionary");
		} else if (view.equals(synonymDownloadButton)) {
			StackTraceElement element = new Throwable().getStackTrace()[0];
			showDownloadPrompt("dictionary_synonym", element.getFileName()+":"+element.getLineNumber());
			AnalyticsHelper.trackEventWithParam(context, "word_detail_download_click",
					"download_name", "dictionary_synonym");
		} else if (view.equals(sentenceDownloadButton)) {
			StackTraceElement element = new Throwable().getStackTrace()[0];
			showDownloadPrompt("dictionary_sentence", element.getFileName()+":"+element.getLineNumber());
			AnalyticsHelper.trackEventWithParam(context, "word_detail_download_click",
					"download_name", "dictionary_sentence");
		}
	}

	// Toggles each shown section whose arrow is not yet in the wanted state.
	private void setSectionsExpanded(boolean expanded) {
		// The two arrays are paired by index. Only headers that are VISIBLE are considered, so a
		// section hidden for lack of data is never reopened. Example with expanded=false: the
		// dictionary tag is true, the synonym header is GONE and the sentence tag is false, so
		// only the dictionary header is passed to onClick.
		View[] headers = {dictionaryHeaderLayout, synonymHeaderLayout, sentenceHeaderLayout};
		ImageView[] arrows = {dictionaryArrow, synonymArrow, sentenceArrow};
		for (int i = 0; i < headers.length; i++) {
			if (headers[i].getVisibility() == VISIBLE && (Boolean) arrows[i].getTag() != expanded) {
				onClick(headers[i]);
			}
		}
	}

	// 显示资源下载提示
	private void showDownloadPrompt(final String resourceName, String sourceName){
		// Builds a size prompt in megabytes from the stored download record, falling back to 3
		// when there is no record or its size is 0. It then asks before downloading on mobile
		// data, starts at once on any other network, and shows a toast when there is no network.
		Resources resources = getResources();
		String promptFormat = resources.getString(R.string.mobiledata_function_package_download);
		long packageSize = 3;
		// 从本地获取下载包的大小,如果没有则使用默认大小3M
		DownloadDao.DownloadInfo downloadInfo = DownloadDao.queryByName(context, resourceName);
		if(downloadInfo != null && downloadInfo.resourceSize != 0){
			// Integer division truncates before the +1. For example, 5,500,000 bytes gives
			// 5,500,000/1024 = 5371, then 5371/1024 = 5, then +1 = 6 MB. An exact 3,145,728 bytes
			// gives 3+1 = 4.
			packageSize = downloadInfo.resourceSize / 1024 / 1024 + 1;// 按照实际情况向上加1
		}
		String downloadPrompt = String.format(promptFormat, packageSize);
		// The mobile check comes first, so a metered connection always gets the confirm dialog.
		// What happens on confirm is left to the positive listener, which is given this view, the
		// resource name and the dialog.
		if(NetworkUtils.isMobileNetwork(context)){
			ConfirmDialog confirmDialog = new ConfirmDialog(context);
			confirmDialog.setMessage(downloadPrompt);
			confirmDialog.setNegativeText(R.string.cancel);
			confirmDialog.setPositiveText(R.string.download);
			confirmDialog.setNegativeListener(new WordDetailDismissListener(this,confirmDialog));
			confirmDialog.setPositiveListener(new WordDetailSpeakListener(this, resourceName, confirmDialog));
			confirmDialog.show();
		}else if(NetworkUtils.isNetworkAvailable(context)){
			startDownload(resourceName);
		}else {
			Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
		}
	}

	// 显示资源更新提示
	private void showUpgradePrompt(final String resourceName, String sourceName){
		// Same flow as showDownloadPrompt, but uses the upgrade message, an OK button and
		// different dialog listener classes.
		Resources resources = getResources();
		String promptFormat = resources.getString(R.string.mobiledata_function_package_upgrade);
		long packageSize = 3;
		// 从本地获取下载包的大小,如果没有则使用默认大小3M
		DownloadDao.DownloadInfo downloadInfo = DownloadDao.queryByName(context, resourceName);
		if(downloadInfo != null && downloadInfo.resourceSize != 0){
			packageSize = downloadInfo.resourceSize / 1024 / 1024 + 1;// 按照实际情况向上加1
		}
		String downloadPrompt = String.format(promptFormat, packageSize);
		if(NetworkUtils.isMobileNetwork(context)){
			ConfirmDialog confirmDialog = new ConfirmDialog(context);
			confirmDialog.setMessage(downloadPrompt);
			confirmDialog.setNegativeText(R.string.cancel);
			confirmDialog.setPositiveText(R.string.ok);
			confirmDialog.setNegativeListener(new WordDetailCloseListener(this,confirmDialog));
			confirmDialog.setPositiveListener(new WordDetailPronounceListener(this, resourceName, confirmDialog));
			confirmDialog.show();
		}else if(NetworkUtils.isNetworkAvailable(context)){
			startDownload(resourceName);
		}else {
			Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does nothing when DownloadHelper reports the resource as stopped, or when
	 * FileUtils3.canDownload refuses it. Otherwise it hands the resource to DownloadHelper
	 * together with a "file:line" label of this call. Package-private, so helper classes in this
	 * package can call it.
	 */
	void startDownload(String resourceName){
		if(DownloadHelper.isStopped(resourceName)){
			return;
		}
		if(FileUtils3.canDownload(context, resourceName)){
			StackTraceElement element = new Throwable().getStackTrace()[0];
			DownloadHelper.startDownload(context, 3, resourceName, false, element.getFileName()+":"+element.getLineNumber());
		}
	}

	/**
	 * Shows the word without writing search history, then scrolls the page to the top.
	 */
	public void setViewsVaule(final BasicsWordInfo wordInfo){
		showWordDetail(wordInfo, false);
		WordDetailView.this.scrollView.fullScroll(ScrollView.FOCUS_UP);
	}

	/**
	 * 显示搜索的单词详情
	 * @param wordInfo
	 * @param saved
	 */
	public void showWordDetail(final BasicsWordInfo wordInfo, boolean saved){
		// A null word or empty word text only logs an error and leaves the page as it was. When
		// saved is true, history is written with the translation text and the value 1 before
		// anything is drawn.
		if (wordInfo != null && !TextUtils.isEmpty(wordInfo.word)) {
			listItemCount = 0;
			if (saved) {
				SearchHistoryDb.saveHistory(context, wordInfo.word, wordInfo.ext, 1);
			}
			// Only a word that already carries a positive id and a translation is rendered
			// locally. Otherwise the full detail is fetched from the server first.
			if(wordInfo.id > 0 && wordInfo.ext != null){
				// renderWord must run first: it sets currentWord, which the asynchronous section
				// results are compared against in onResult.
				renderWord(wordInfo);
				loadPartOfSpeech(wordInfo.word);
				showSynonymSection(wordInfo.word);
				showSentenceSection(wordInfo.word);
			} else {
				// The online detail has no synonyms or sentences: those of the word shown before
				// are hidden, as onResult hides an entry that is not the current word's.
				synonymHeaderLayout.setVisibility(GONE);
				synonymContentLayout.setVisibility(GONE);
				sentenceHeaderLayout.setVisibility(GONE);
				sentenceContentLayout.setVisibility(GONE);
				requestWordDetail(wordInfo.word, true);
			}
		} else {
			Logger.logError();
		}
	}

	/**
	 * 显示单词词性部分区块
	 * @param word
	 */
	private void loadPartOfSpeech(String word){
		// Only when the database reports writable and not enabled is the local EntryWorker
		// queried. Every other combination fetches the detail over the network with saved=false,
		// which also shows the loading view.
		if(DictionaryDatabase.getInstance().isWritable()){
			if(!DictionaryDatabase.getInstance().isEnabled()){
				requestPartOfSpeech(word);
			}else{
				requestWordDetail(word,false);
			}
		}else{
			requestWordDetail(word,false);
		}
	}

	/**
	 * 一次性请求词性数据
	 * @param word
	 */
	private void requestPartOfSpeech(String word) {
		// An empty word sends no query. Operation id 1 routes the answer to the first case of
		// onResult.
		if(!TextUtils.isEmpty(word)) {
			EntryWorker.getInstance().queryEntry(1, word, 6L, this);
		}
	}

	/**
	 * Results for the part-of-speech, synonym and sentence sections arrive here with the operation
	 * id given when each query was made. A section is hidden, not just left unchanged, when its
	 * result is null, has a non-positive id or belongs to a different word. For example, a late
	 * synonym answer for "act" that arrives after "actor" is shown hides the synonym section
	 * instead of showing "act" data.
	 */
	@Override
	public void onResult(int operId, Object result) {
		switch (operId) {
		case 1:
			// Only this case also checks currentWord for null before reading its word.
			WordResult partOfSpeechEntry = (WordResult) result;
			if (partOfSpeechEntry == null || currentWord == null ||
					partOfSpeechEntry.id <= 0 || !partOfSpeechEntry.word.equals(currentWord.word)) {
				dictionaryOptionRow.setVisibility(View.GONE);
				dictionaryHeaderLayout.setVisibility(View.GONE);
				partOfSpeechLayout.setVisibility(View.GONE);
			} else {
				showPartOfSpeech(partOfSpeechEntry);
			}
			break;
		case 42:
			SynonymQuery.WordEntry synonymEntry = (SynonymQuery.WordEntry) result;
			if (synonymEntry == null || synonymEntry.id <= 0 || !synonymEntry.word.equals(currentWord.word)) {
				synonymContentLayout.setVisibility(GONE);
				synonymHeaderLayout.setVisibility(GONE);
			} else {
				showSynonymData(synonymEntry);
			}
			break;
		case 43:
			SentenceQuery.SentenceResult sentenceEntry = (SentenceQuery.SentenceResult) result;
			if (sentenceEntry == null || sentenceEntry.id <= 0 || !currentWord.word.equals(sentenceEntry.word)) {
				sentenceHeaderLayout.setVisibility(GONE);
				sentenceContentLayout.setVisibility(GONE);
			} else {
				showSentenceData(sentenceEntry);
			}

		default:
			break;
		}
	}

	// 数字转大写字母
	private String numberToLetter(int number){
		// Maps a zero-based index to a letter and wraps every 26: 0 gives "A", 25 gives "Z", 26
		// gives "A" again and 27 gives "B". Callers pass list positions, so the number is expected
		// to be non-negative.
		if(number > 25){// 超出范围，循环使用26个字母
			number = number % 26;
		}
		String retValue = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(number, number + 1);
		return retValue;
	}

	// 创建水平布局
	private LinearLayout createRowLayout() {
		// Horizontal row with a sidePadding left margin and 10dp top padding; used for the header
		// row of each explanation group.
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams linearParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearParams.setMargins(sidePadding, 0, 0, 0);
		linearLayout.setPadding(0, UiUtil.dpToPx(context, 10), 0, 0);
		linearLayout.setLayoutParams(linearParams);
		return linearLayout;
	}

	// 创建居中文本
	private TextView createCenterTextView() {
		// Text sizes in these factories are read as pixel dimensions and applied with
		// COMPLEX_UNIT_PX, so the resource's own density scaling is used once and not applied a
		// second time.
		TextView centerTextView = new TextView(context);
		centerTextView.setTextColor(textColor);
		centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_14sp));
		centerTextView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		centerTextView.setLayoutParams(layoutParams);
		return centerTextView;
	}

	// 创建标题文本
	private TextView createTitleTextView() {
		// 19sp title text with a 7dp right margin and 2dp top padding; callers use it for the
		// italic letter index at the start of a header row.
		TextView centerTextView = new TextView(context);
		centerTextView.setTextColor(textColor);
		centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_19sp));
		centerTextView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins( 0, 0, UiUtil.dpToPx(context, 7), 0);
		centerTextView.setPadding(0, UiUtil.dpToPx(context, 2), 0, 0);
		centerTextView.setLayoutParams(layoutParams);
		return centerTextView;
	}

	// 创建子标题文本
	private TextView createSubTextView() {
		// Sub-label placed half a sidePadding to the right of the previous view in the row and
		// centered vertically.
		TextView centerTextView = new TextView(context);
		centerTextView.setTextColor(textColor);
		centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_14sp));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(sidePadding / 2, 0, 0, 0);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		centerTextView.setLayoutParams(layoutParams);
		return centerTextView;
	}

	// 创建语音按钮
	private void bindVoiceButtons(RelativeLayout voiceLayout, BasicsWordInfo wordInfo) {
		// Reuses child 0 of the voice layout as the UK button and child 1 as the US button when
		// they are TextViews. Otherwise it creates a button and appends it to the end of the
		// layout. A missing phonetic hides that button instead of removing it, so the two child
		// slots stay in place for the next word.
		final int initialIndexOfUk = 0;
		View ukView = voiceLayout.getChildAt(initialIndexOfUk);
		TextView ukVoiceView = null;
		if(ukView == null || !(ukView instanceof TextView)) {
			ukVoiceView = createVoiceButton();
			ukVoiceView.setOnClickListener(voiceClickListener);
			voiceLayout.addView(ukVoiceView);
		}else {
			ukVoiceView = (TextView) ukView;
		}
		// voice_english is a format string that receives the phonetic text. The tag is the word
		// followed by the UK suffix.
		if (!TextUtils.isEmpty(wordInfo.ukPhonetic)) {
			String uk = String.format(resources.getString(R.string.voice_english), wordInfo.ukPhonetic);
			ukVoiceView.setText(uk);
			ukVoiceView.setTag(wordInfo.word + UK_VOICE_TAG_SUFFIX);
			ukVoiceView.setVisibility(View.VISIBLE);
		} else {
			ukVoiceView.setVisibility(View.GONE);
		}

		View usView = voiceLayout.getChildAt(initialIndexOfUk +1);
		TextView usVoiceView = null;
		if(usView == null || !(usView instanceof TextView)) {
			usVoiceView = createVoiceButton();
			usVoiceView.setOnClickListener(voiceClickListener);
			voiceLayout.addView(usVoiceView);
		}else {
			usVoiceView = (TextView) usView;
		}

		if (!TextUtils.isEmpty(wordInfo.usPhonetic)) {
			String us = String.format(resources.getString(R.string.voice_usa), wordInfo.usPhonetic);
			usVoiceView.setText(us);
			usVoiceView.setTag(wordInfo.word + US_VOICE_TAG_SUFFIX);
			usVoiceView.setVisibility(View.VISIBLE);
		} else {
			usVoiceView.setVisibility(View.GONE);
		}
	}

	/**
	 * Child 0 of simpleDefinitionLayout is a header, so translation rows sit at child i+1. Null
	 * text leaves the rows untouched. Lines that parseTranslationLines drops do not count toward
	 * fanyiSize.
	 */
	private void bindSimpleDefinitions(String fanyiStr) {
		List<String[]> fanyiList = parseTranslationLines(fanyiStr);
		if(fanyiList != null) {
			final int fanyiSize = fanyiList.size();
			int childCount = simpleDefinitionLayout.getChildCount()-1;// 减去头部层
			// Example: 3 parsed lines and 5 children (header plus 4 rows) give childCount 4, so
			// the row at child 4 is hidden and rows 1 to 3 are rebound. With 6 lines, 2 new rows
			// are appended first. bindSimpleItem makes a rebound row visible again.
			if(fanyiSize > childCount){
				for(int i = childCount; i<fanyiSize; i++){
					TranslationRowView rowView = new TranslationRowView(context);
					simpleDefinitionLayout.addView(rowView);
				}
			}else if(fanyiSize < childCount){
				for(int i = fanyiSize; i<childCount; i++){
					View rowView = simpleDefinitionLayout.getChildAt(i+1);
					rowView.setVisibility(View.GONE);
				}
			}
			for(int i=0; i<fanyiSize; i++){
				TranslationRowView rowView = (TranslationRowView) simpleDefinitionLayout.getChildAt(i+1);
				if(rowView != null){
					rowView.bindSimpleItem(fanyiList.get(i));
				}
			}
		}
	}

	/**
	 * A null list does nothing. A new PartOfSpeechListView is added only when no child exists yet
	 * at listItemCount. The counter advances only when bindItems accepts a non-empty list, so an
	 * empty list keeps the slot free for the next call.
	 */
	private void bindPartOfSpeechGroups(LinearLayout parent, List<Explanation> explanationList) {
		if (explanationList != null) {
			if (parent.getChildCount() <= listItemCount) {
				PartOfSpeechListView listView = new PartOfSpeechListView(context);
				parent.addView(listView);
			}

			PartOfSpeechListView listView = (PartOfSpeechListView) parent.getChildAt(listItemCount);
			if(listView.bindItems(explanationList)) {
				listItemCount ++;
			}
		}
	}

	// 创建大文本框
	private TextView createLargeTextView() {
		// Base text view at 19sp in the main text color; most callers override the size
		// afterwards.
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_19sp));
		textView.setTextColor(textColor);
		return textView;
	}

	// 创建箭头
	private ImageView createArrowView() {
		// Square arrow whose size comes from a dimension resource; the drawable is chosen by
		// UiUtil.isLoggedIn. Gravity is set on the same params object after it has been assigned,
		// so it still takes effect.
		ImageView arrow = new ImageView(context);
		int arrowLength = resources.getDimensionPixelSize(R.dimen.word_detail_cixing_shiyi_arrow_length);
		LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(arrowLength, arrowLength);
		arrow.setLayoutParams(arrowParams);
		arrowParams.gravity = Gravity.CENTER_VERTICAL;
		if (UiUtil.isLoggedIn(context)) {
			arrow.setImageResource(R.drawable.arrow_up_transparent);
		}else {
			arrow.setImageResource(R.drawable.arrow_up_transparent_gril);
		}

		arrow.setScaleType(ImageView.ScaleType.CENTER);
		return arrow;
	}

	// 创建分割线
	private ImageView createDividerView() {
		// One-pixel-high line that spans the parent minus sidePadding on each side; its color is
		// chosen by UiUtil.isLoggedIn.
		ImageView line = new ImageView(context);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
		lineParams.setMargins(sidePadding, 0, sidePadding, 0);
		line.setLayoutParams(lineParams);
		if (UiUtil.isLoggedIn(context)) {
			line.setBackgroundResource(R.color.cut_line_color);
		}else {
			line.setBackgroundResource(R.color.cut_line_color_night);
		}
		return line;
	}

	// 创建语音按钮
	private TextView createVoiceButton() {
		// Returns a Button, typed as TextView so bindVoiceButtons can treat new and reused
		// children alike. The speaker icon is placed in the right-hand compound slot.
		Button voiceButton = new Button(context);
		voiceButton.setBackgroundResource(R.drawable.selector_button_default);
		int imageId = R.drawable.word_voice;
		if (!UiUtil.isLoggedIn(context)) {
			imageId = R.drawable.word_voice_gril;
		}
		Drawable leftDrawable = resources.getDrawable(imageId);
		// setCompoundDrawables uses the drawable's bounds as they are, so without setBounds the
		// icon would have zero size and not appear.
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		voiceButton.setCompoundDrawables(null, null, leftDrawable, null);
		int buttonPadding = resources.getDimensionPixelSize(R.dimen.voice_padding);
		voiceButton.setCompoundDrawablePadding(buttonPadding);
		voiceButton.setTextColor(secondaryTextColor);
		voiceButton.setPadding(buttonPadding/2,buttonPadding/2,buttonPadding/2,buttonPadding/2);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The margin is reduced by half the button padding so the text starts at sidePadding. For
		// example, sidePadding 30 and buttonPadding 10 give a margin of 25 plus an inner padding
		// of 5, which is 30.
		linearParams.setMargins(sidePadding - buttonPadding / 2,
				buttonPadding / 2, sidePadding - buttonPadding / 2,
				buttonPadding / 2);
		voiceButton.setLayoutParams(linearParams);
		voiceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX , resources.getDimension(R.dimen.text_size_14sp));
		return voiceButton;
	}

	/**
	 * 播放或下载英文发音
	 * @param audioName Audio's name
	 */
	final void playVoiceOrDownload(String audioName) {
		if(!AudioDownloader.isAudioDownloaded(audioName)) {
			AudioDownloader audioDownloader = new AudioDownloader();
			audioDownloader.startAudioDownload(context, audioName, new WordDetailAudioDownloadListener(this));
		} else {
			setAudioResource(audioName);
		}
	}

	/**
	 * reset runs before load so a clip that is still playing stops before the new one auto-plays
	 * from the downloaded path.
	 */
	final void setAudioResource(String audioName){
		audioPlayer.reset();
		audioPlayer.load(AudioDownloader.getAudioPath(audioName), null, null, Player.PlayMode.AUTO_PLAY);
	}

	/**
	 * Resets the player so audio does not keep playing after the view leaves the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		audioPlayer.reset();
		super.onDetachedFromWindow();
	}

	/**
	 * When hidden, every part-of-speech child and the dictionary download button are hidden, and
	 * the held part-of-speech data is cleared so the next expand offers the download row. For any
	 * visibility, expand-all and close-all become unclickable until renderWord enables close-all
	 * again.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (visibility == GONE) {
			// 隐藏词性释义
			for(int i = 0, count = partOfSpeechLayout.getChildCount(); i<count; i++){
				View childView = partOfSpeechLayout.getChildAt(i);
				childView.setVisibility(GONE);
			}
			// 隐藏按钮
			dictionaryDownloadButton.setVisibility(GONE);
			currentPartOfSpeechData = null;
		}
		closeAllView.setClickable(false);
		expandAllView.setClickable(false);
		super.setVisibility(visibility);
	}

	/**
	 * Appends to the base URL the FileUtils3 hash of the word followed by a fixed suffix; the same
	 * word always gives the same URL.
	 */
	public static String buildVoiceUrl(final String word) {
		return VOICE_URL_BASE + FileUtils3.hashString(word+"YOUR_VOICE_SALT");
	}

	/**
	 * 将带制表符的字符串解析成列表
	 * <p>包含的一行文本，如<br/>act	生效</p>
	 *
	 * @param str 需要解析的文本
	 * @return 由数组表示的解析后的文本，如{'act', '生效'}，null表示没有解析出来
	 */
	private static List<String[]> parseTranslationLines(String str){
		// Only lines with exactly two tab-separated fields are kept. "act\t生效\tx" has three fields
		// and is dropped. "act\t" splits to just "act", because String.split removes trailing
		// empty strings, so it is dropped too. Empty input gives an empty list, not null.
		List<String[]> retList = null;
		if(str != null) {
			retList = new ArrayList<String[]>();
			String[] lines = str.split("\n");
			for(String line:lines){
				String[] group = line.split("\t");
				if(group.length == 2) {
					retList.add(group);
				}
			}
		}
		return retList;
	}

	/**
	 * 对匹配的文本进行红色高亮显示
	 *
	 * @param tv
	 *            text view
	 * @param textContent
	 *            需要设置的文本
	 * @param word
	 *            高亮目标字符串
	 */
	public void highlightText(TextView tv, CharSequence textContent, String word) {
		// Either argument empty leaves the text view unchanged, keeping its previous text. The
		// search ignores case and colors only the first match. For example, "Act now" with the
		// word "act" finds index 0 and colors characters 0 to 3.
		if (!TextUtils.isEmpty(textContent) && !TextUtils.isEmpty(word)) {
			SpannableString spanStr = new SpannableString(textContent);
			int textColor = context.getResources().getColor(R.color.color_text_word_detail_red);
			// 为了防止目标中的大写影响结果展示
			int index = textContent.toString().toLowerCase()
					.indexOf(word.toLowerCase(), 0);
			if (index >= 0) {
				spanStr.setSpan(new ForegroundColorSpan(textColor), index, index
						+ word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tv.setText(spanStr);

		}
	}

	/**
	 * Broadcasts that arrive before any word has been rendered are ignored, because the finished
	 * action re-queries using currentWord's word.
	 */
	public void handleDownloadBroadcast(String type,String action,int percent){
		// 当前单词尚未显示时不处理下载广播
		if(currentWord != null) {
			postDownloadMessage(type,action,percent);
		}
	}

	// 通过Handler发送资源下载消息
	private void postDownloadMessage(String type,String action,int percent){
		// Broadcasts with an empty action or type are dropped. sendToTarget queues the message on
		// downloadHandler, so the view is updated from that handler's thread and not from the
		// caller's.
		if(TextUtils.isEmpty(action) || TextUtils.isEmpty(type)){
			return;
		}
		Message message = downloadHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		bundle.putString("resourceName", type);
		bundle.putInt("step", percent);
		message.setData(bundle);
		message.sendToTarget();
	}

	// 更新资源下载状态
	final void updateDownloadState(String resourceType,String action,int percent){
		// Handles each of the three resource types the same way. Waiting and start hide the button
		// and show an empty state label. A step shows the percentage in the label and on the
		// progress bar: 42 becomes "42%". Pausing and paused bring back the Download button.
		// Finished hides the option row and queries the local data for the current word again. An
		// unknown action or type changes nothing.
		if("dictionary".equals(resourceType)) {
			// 更新资源下载状态
			if(action.equals("com.melravan.norrazo.action.broadcast_download_waiting")){
				dictionaryDownloadButton.setVisibility(View.GONE);
				dictionaryDownloadState.setVisibility(View.VISIBLE);
				dictionaryDownloadState.setText("");
			}else if(action.equals("com.melravan.norrazo.action.broadcast_download_start")){
				dictionaryDownloadButton.setVisibility(View.GONE);
				dictionaryDownloadState.setVisibility(View.VISIBLE);
				dictionaryDownloadState.setText("");
			}else if(action.equals("com.melravan.norrazo.action.broadcast_download_step")){
				dictionaryDownloadButton.setVisibility(View.GONE);
				dictionaryDownloadState.setVisibility(View.VISIBLE);
				dictionaryDownloadState.setText(percent + "" + "%");
				dictionaryDownloadProgress.setProgress(percent);
				dictionaryDownloadProgress.setVisibility(View.VISIBLE);
			}else if(action.equals("com.melravan.norrazo.action.broadcast_download_pauseing")){
				dictionaryDownloadState.setVisibility(View.GONE);
				dictionaryDownloadButton.setVisibility(View.VISIBLE);
				dictionaryDownloadButton.setText(R.string.download);
			}else if(action.equals("com.melravan.norrazo.action.broadcast_download_paused")){
				dictionaryDownloadState.setVisibility(View.GONE);
				dictionaryDownloadButton.setVisibility(View.VISIBLE);
				dictionaryDownloadButton.setText(R.string.download);
			}else if(action.equals("com.melravan.norrazo.action.broadcast_download_finished")){
				dictionaryOptionRow.setVisibility(View.GONE);
				requestPartOfSpeech(currentWord.word);
			}
		}
		else if ("dictionary_synonym".equals(resourceType)) {
			if(action.equals("com.melravan.norrazo.action.broadcast_download_waiting")){
				synonymDownloadButton.setVisibility(View.GONE);
				synonymDownloadState.setVisibility(View.VISIBLE);
				synonymDownloadState.setText("");
			}else if(action.equals("com.melravan.norrazo.action.broadcast_download_start")){
				synonymDownloadButton.setVisibility(View.GONE);
				synonymDownloadState.setVisibility(View.VISIBLE);
				synonymDownloadState.setText("");
			}else if(action.equals("com.melravan.norrazo.action.broadcast_download_step")){
				synonymDownloadButton.setVisibility(View.GONE);
				synonymDownloadState.setVisibility(View.VISIBLE);
				synonymDownloadState.setText(percent + "" + "%");
				synonymDownloadProgress.setProgress(percent);
				synonymDownloadProgress.setVisibility(View.VISIBLE);
			}else if(action.equals("com.melravan.norrazo.action.broadcast_download_pauseing")){
				synonymDownloadState.setVisibility(View.GONE);
				synonymDownloadButton.setVisibility(View.VISIBLE);
				synonymDownloadButton.setText(R.string.download);
			}else if(action.equals("com.melravan.norrazo.action.broadcast_download_paused")){
				synonymDownloadState.setVisibility(View.GONE);
				synonymDownloadButton.setVisibility(View.VISIBLE);
				synonymDownloadButton.setText(R.string.download);
			}else if(action.equals("com.melravan.norrazo.action.broadcast_download_finished")){
				synonymOptionRow.setVisibility(View.GONE);
				requestSynonymData(currentWord.word);
			}
		} else if ("dictionary_sentence".equals(resourceType)) {
			if(action.equals("com.melravan.norrazo.action.broadcast_download_waiting")){
				sentenceDownloadButton.setVisibility(View.GONE);
				sentenceDownloadState.setVisibility(View.VISIBLE);
				sentenceDownloadState.setText("");
			}else if(action.equals("com.melravan.norrazo.action.broadcast_download_start")){
				sentenceDownloadButton.setVisibility(View.GONE);
				sentenceDownloadState.setVisibility(View.VISIBLE);
				sentenceDownloadState.setText("");
			}else if(action.equals("com.melravan.norrazo.action.broadcast_download_step")){
				sentenceDownloadButton.setVisibility(View.GONE);
				sentenceDownloadState.setVisibility(View.VISIBLE);
				sentenceDownloadState.setText(percent + "" + "%");
				sentenceDownloadProgress.setProgress(percent);
				sentenceDownloadProgress.setVisibility(View.VISIBLE);
			}else if(action.equals("com.melravan.norrazo.action.broadcast_download_pauseing")){
				sentenceDownloadState.setVisibility(View.GONE);
				sentenceDownloadButton.setVisibility(View.VISIBLE);
				sentenceDownloadButton.setText(R.string.download);
			}else if(action.equals("com.melravan.norrazo.action.broadcast_download_paused")){
				sentenceDownloadState.setVisibility(View.GONE);
				sentenceDownloadButton.setVisibility(View.VISIBLE);
				sentenceDownloadButton.setText(R.string.download);
			}else if(action.equals("com.melravan.norrazo.action.broadcast_download_finished")){
				sentenceOptionBar.setVisibility(View.GONE);
				requestSentenceData(currentWord.word);
			}
		}
	}

	/**
	 * 请求单词详细数据
	 * @param word
	 * @param saved
	 */
	private void requestWordDetail(String word, boolean saved) {
		// The signature is the FileUtils3 hash of word + timestamp in milliseconds + a fixed
		// suffix. The word, time and sign are then appended as URL parameters. The request goes on
		// the queue obtained from the application context, and the response and error listeners
		// receive this view and the saved flag.
		String timeStamp = ""+System.currentTimeMillis();
		String signatureBaseStr = word + timeStamp+"YOUR_SIGN_SALT";
		String sign = FileUtils3.hashString(signatureBaseStr);
		String url = StrUtil.addUrlParam(WORD_QUERY_URL, "word", word);
		url = StrUtil.addUrlParam(url, "time", timeStamp);
		url = StrUtil.addUrlParam(url, "sign", sign);

		QueryWordDetailRequest request = new QueryWordDetailRequest(url,
				new WordDetailResponseListener(this,saved),
				new WordDetailErrorListener(this,saved));
        RequestQueueProvider.getQueue(context.getApplicationContext()).add(request);
		loadingView.setVisibility(VISIBLE);
	}

	//-------------------词性释义-----------------------//
	/**
	 * 显示词性释义
	 * @param partOfSpeechEntry
	 */
	void showPartOfSpeech(WordResult partOfSpeechEntry) {
		// An empty explanation list hides the whole dictionary section. Otherwise the data is kept
		// for onClick, the arrow is reset to expanded and the groups are bound.
		if (partOfSpeechEntry.explanations == null || partOfSpeechEntry.explanations.size() == 0) {
			dictionaryOptionRow.setVisibility(View.GONE);
			dictionaryHeaderLayout.setVisibility(View.GONE);
			partOfSpeechLayout.setVisibility(View.GONE);

		}  else {
			currentPartOfSpeechData = partOfSpeechEntry;
			dictionaryArrow.setImageResource(R.drawable.arrow_up_transparent);
			dictionaryArrow.setTag(true);

			dictionaryOptionRow.setVisibility(View.GONE);
			dictionaryHeaderLayout.setVisibility(View.VISIBLE);
			partOfSpeechLayout.setVisibility(View.VISIBLE);
			bindPartOfSpeechGroups(partOfSpeechLayout, partOfSpeechEntry.explanations);
		}
	}
	//-------------------词性释义-----------------------//

	//-------------------发音 同义词 双语例句-----------------------//
	/**
	 * 显示单词的发音，单词默认的释义
	 * @param wordInfo
	 */
	void renderWord(BasicsWordInfo wordInfo) {
		// Scrolls to the top, enables only close-all (every section starts expanded) and sets
		// currentWord before any section result can be compared with it. Part-of-speech content
		// stays hidden until its result arrives.
		scrollView.fullScroll(ScrollView.FOCUS_UP);
		closeAllView.setClickable(true);
		expandAllView.setClickable(false);
		currentWord = wordInfo;
		// 重置页面选项
		emptyPromptView.setVisibility(View.GONE);
		partOfSpeechLayout.setVisibility(View.GONE);
		dictionaryHeaderLayout.setVisibility(View.GONE);

		headerLayout.setVisibility(View.VISIBLE);
		voiceLayout.setVisibility(View.VISIBLE);
		simpleDefinitionLayout.setVisibility(View.VISIBLE);
		wordTextLabel.setText(wordInfo.word);
		bindVoiceButtons(voiceLayout, wordInfo);
		bindSimpleDefinitions(wordInfo.ext);
	}

	/**
	 * 显示同义词部分区块
	 * @param word
	 */
	private void showSynonymSection(String word) {
		// Queries synonyms only when the dictionary is writable and not enabled. In every other
		// case the header and the download option row are shown expanded, with the content hidden.
		if(SynonymDictionary.getInstance().isWritable()){
			if(!SynonymDictionary.getInstance().isEnabled()) {
				requestSynonymData(word);
			} else {
				synonymHeaderLayout.setVisibility(VISIBLE);
				synonymContentLayout.setVisibility(GONE);
				synonymOptionRow.setVisibility(VISIBLE);
				synonymArrow.setImageResource(R.drawable.arrow_up_transparent);
				synonymArrow.setTag(true);
			}
		} else {
			synonymHeaderLayout.setVisibility(VISIBLE);
			synonymContentLayout.setVisibility(GONE);
			synonymOptionRow.setVisibility(VISIBLE);
			synonymArrow.setImageResource(R.drawable.arrow_up_transparent);
			synonymArrow.setTag(true);
		}

	}

	/**
	 * 显示例句部分区块
	 * @param word
	 */
	private void showSentenceSection(String word) {
		// Same rule as the synonym section, applied to the sentence dictionary and its option bar.
		if(SentenceDictionary.getInstance().isWritable()){
			if(!SentenceDictionary.getInstance().isEnabled()) {
				requestSentenceData(word);
			} else {
				sentenceHeaderLayout.setVisibility(VISIBLE);
				sentenceContentLayout.setVisibility(GONE);
				sentenceOptionBar.setVisibility(VISIBLE);
				sentenceArrow.setImageResource(R.drawable.arrow_up_transparent);
				sentenceArrow.setTag(true);
			}
		} else {
			sentenceHeaderLayout.setVisibility(VISIBLE);
			sentenceContentLayout.setVisibility(GONE);
			sentenceOptionBar.setVisibility(VISIBLE);
			sentenceArrow.setImageResource(R.drawable.arrow_up_transparent);
			sentenceArrow.setTag(true);
		}

	}

	/**
	 * 请求同义词详细数据
	 * @param word
	 */
	private void requestSynonymData(String word){
		// Operation id 42 routes the answer to the synonym case of onResult; an empty word sends
		// no query.
		if(!TextUtils.isEmpty(word)) {
			SynonymManager.getInstance().requestSynonym(42, word, 30L, this);
		}
	}

	/**
	 * 请求双语例句详细数据
	 * @param word
	 */
	private void requestSentenceData(String word){
		// Operation id 43 routes the answer to the sentence case of onResult; an empty word sends
		// no query.
		if(!TextUtils.isEmpty(word)) {
			SentenceManager.getInstance().requestSentence(43, word, 6L, this);
		}
	}

	/**
	 * 显示同义词数据
	 * @param wordEntry
	 */
	private void showSynonymData(SynonymQuery.WordEntry wordEntry) {
		// Fills three blocks: synonyms into sameMeaningLayout, antonyms into translationLayout and
		// sameAnalysis into differentMeaningLayout. Each empty block is hidden and counted.
		if (wordEntry == null) {
			synonymContentLayout.setVisibility(GONE);
			synonymHeaderLayout.setVisibility(GONE);
		} else {
			currentSynonymData = wordEntry;
			int emptyResultNum = 0;
			if (wordEntry.synonyms == null || wordEntry.synonyms.size() == 0) {
				emptyResultNum ++;
				sameMeaningLayout.setVisibility(GONE);
			} else {
				sameMeaningLayout.setVisibility(VISIBLE);
				bindTranslationGroups(sameMeaningLayout, wordEntry.synonyms);
			}

			if (wordEntry.antonyms == null || wordEntry.antonyms.size() == 0) {
				emptyResultNum ++;
				translationLayout.setVisibility(GONE);
			} else {
				translationLayout.setVisibility(VISIBLE);
				bindTranslationGroups(translationLayout, wordEntry.antonyms);
			}

			if (wordEntry.sameAnalysis == null || wordEntry.sameAnalysis.size() == 0) {
				emptyResultNum ++;
				differentMeaningLayout.setVisibility(GONE);
			} else {
				differentMeaningLayout.setVisibility(VISIBLE);
				bindRelatedGroups(differentMeaningLayout, wordEntry.sameAnalysis);
			}

			// All three empty hides the section and clears the data, so a later expand offers the
			// download row. For example, 2 synonyms with no antonyms and no analysis gives a count
			// of 2, and the section shows only the synonym block.
			if (emptyResultNum == 3) {
				synonymHeaderLayout.setVisibility(GONE);
				synonymContentLayout.setVisibility(GONE);
				currentSynonymData = null;
			} else {
				synonymHeaderLayout.setVisibility(VISIBLE);
				synonymContentLayout.setVisibility(VISIBLE);
				synonymArrow.setImageResource(R.drawable.arrow_up_transparent);
				synonymArrow.setTag(true);
			}
		}
	}

	/**
	 * The first two children come from the layout and are headers, so group i sits at child i+2.
	 * Returns true only for a non-empty list. In the reuse branch bindGroup sets each group's own
	 * visibility, so a group hidden for an earlier word reappears.
	 */
	public boolean bindTranslationGroups(LinearLayout linearLayout, List<SynonymQuery.Sense> senseList) {
		boolean result = false;
		if(senseList != null && senseList.size() != 0) {
			result = true;
			final int senseSize = senseList.size();
			// 减去两个词头
			final int translationChildCount = linearLayout.getChildCount() - 2;
			// Example: 1 sense with 5 children gives a count of 3, so group 0 is rebound and the
			// groups at children 3 and 4 are hidden. 5 senses with the same children rebind 3
			// groups and append 2.
			if (senseSize > translationChildCount) {
				for (int i=0; i<translationChildCount; i++) {
					TranslationGroupView childView = (TranslationGroupView) linearLayout.getChildAt(i+2);
					if (childView != null) {
						childView.bindGroup(senseList.get(i), i);
						childView.setVisibility(VISIBLE);
					}
				}

				for (int i=translationChildCount; i<senseSize; i++) {
					TranslationGroupView translationGroupView = new TranslationGroupView(context);
					linearLayout.addView(translationGroupView);
					translationGroupView.bindGroup(senseList.get(i), i);
				}
			}else {
				for (int i=0; i<senseSize; i++) {
					TranslationGroupView childView = (TranslationGroupView) linearLayout.getChildAt(i+2);
					if (childView != null) {
						childView.bindGroup(senseList.get(i), i);
					}
				}

				for (int i=senseSize; i<translationChildCount; i++) {
					View childView = linearLayout.getChildAt(i+2);
					childView.setVisibility(GONE);
				}
			}
		}
		return result;
	}

	/**
	 * Title of one meaning inside a translation group, indented by twice sidePadding so its tags
	 * line up under it.
	 */
	private TextView createGroupTitleView() {
		TextView centerTextView = new TextView(context);
		centerTextView.setTextColor(textColor);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins( sidePadding*2, UiUtil.dpToPx(context, 10),sidePadding, 0);
		centerTextView.setLayoutParams(layoutParams);
		centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_14sp));
		return centerTextView;
	}

	// 创建标签布局
	private FlowRelativeLayout createTagLayout(){
		// Flow layout for word tags: same double indentation as the group titles, 12dp between
		// tags horizontally and no extra vertical gap.
		FlowRelativeLayout linearLayout = new FlowRelativeLayout(context);
		linearLayout.setPadding(sidePadding * 2, 0, sidePadding, 0);
		linearLayout.setVerticalSpacing(0);
		linearLayout.setHorizontalSpacing(UiUtil.dpToPx(context, 12));
		return linearLayout;
	}

	// 添加标签
	private void bindTagList(FlowRelativeLayout tagLayout, List<String> contents) {
		// A null or empty list returns at once and leaves the old tags as they are. Each tag's
		// text and its tag field hold the word, which WordClickListener reads. Only newly created
		// tags get the listener attached; reused tags already have it from when they were created.
		if(contents == null || contents.size() == 0) {
			return;
		}
		int contentSize = contents.size();
		int tagViewCount = tagLayout.getChildCount();
		if(contentSize > tagViewCount){
			for(int i=0; i<tagViewCount; i++){
				TextView tagView = (TextView)tagLayout.getChildAt(i);
				tagView.setText(contents.get(i));
				tagView.setTag(contents.get(i));
				tagView.setVisibility(VISIBLE);
			}
			for(int i=tagViewCount; i<contentSize; i++){
				TextView tagView = createTagView(contents.get(i));
				tagView.setTag(contents.get(i));
				tagView.setPadding(0, UiUtil.dpToPx(context, 2), 0, UiUtil.dpToPx(context, 3));
				tagView.setOnClickListener(wordClickListener);
				tagLayout.addView(tagView);
			}
		}else{
			for(int i=0; i<contentSize; i++){
				TextView tagView = (TextView)tagLayout.getChildAt(i);
				tagView.setText(contents.get(i));
				tagView.setTag(contents.get(i));
				tagView.setVisibility(VISIBLE);
			}
			for(int i=contentSize; i<tagViewCount; i++){
				View tagView = tagLayout.getChildAt(i);
				tagView.setVisibility(GONE);
			}
		}
	}

	// 创建标签
	private TextView createTagView(String content) {
		// Tag text in a fixed blue color at 15sp with no padding; callers add their own padding.
		TextView txtTag = new TextView(context);
		txtTag.setTextColor(0xFF7DA4EF);
		txtTag.setPadding(0, 0, 0, 0);
		txtTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_15sp));
		txtTag.setText(content);
		return txtTag;
	}

	/**
	 * Same reuse scheme as bindTranslationGroups, with the two header children at indexes 0 and 1
	 * and RelatedGroupView children from index 2.
	 */
	public boolean bindRelatedGroups(LinearLayout linearLayout, List<SynonymQuery.Analysis> analysisList) {
		boolean result = false;
		if(analysisList != null && analysisList.size() != 0) {
			result = true;
			final int relatedSize = analysisList.size();
			// 减去两个词头
			final int relatedChildCount = linearLayout.getChildCount() - 2;
			if (relatedSize > relatedChildCount) {
				for (int i=0; i<relatedChildCount; i++) {
					RelatedGroupView childView = (RelatedGroupView) linearLayout.getChildAt(i+2);
					if (childView != null) {
						childView.bindGroup(analysisList.get(i));
						childView.setVisibility(VISIBLE);
					}
				}

				for (int i=relatedChildCount; i<relatedSize; i++) {
					RelatedGroupView relatedGroupView = new RelatedGroupView(context);
					linearLayout.addView(relatedGroupView);
					relatedGroupView.bindGroup(analysisList.get(i));
				}
			}else {
				for (int i=0; i<relatedSize; i++) {
					RelatedGroupView childView = (RelatedGroupView) linearLayout.getChildAt(i+2);
					if (childView != null) {
						childView.bindGroup(analysisList.get(i));
					}
				}

				for (int i=relatedSize; i<relatedChildCount; i++) {
					View childView = linearLayout.getChildAt(i+2);
					childView.setVisibility(GONE);
				}
			}
		}
		return result;
	}

	// 创建水平RelativeLayout
	private RelativeLayout createRelativeRow() {
		// Container for one related-word row, with sidePadding on both sides.
		RelativeLayout relativeLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearParams.setMargins(sidePadding, 0, sidePadding , 0);
		relativeLayout.setLayoutParams(linearParams);
		return relativeLayout;
	}

	// 格式化序号显示
	private String formatIndexLabel(int index){
		// Turns a zero-based index into a one-based label: 0 gives "1)".
		return (index+1)+")";
	}

	/**
	 * 显示例句数据
	 * @param sentence
	 */
	private void showSentenceData(SentenceQuery.SentenceResult sentence) {
		// The content layout is a divider followed by triples of views: index label, translation
		// text with the word highlighted, and text in the secondary color. A null result or an
		// empty sentence list hides the section.
		if (sentence == null || sentence.sentences == null || sentence.sentences.size() == 0) {
			sentenceHeaderLayout.setVisibility(GONE);
			sentenceContentLayout.setVisibility(GONE);
		} else {
			currentSentenceData = sentence;
			sentenceHeaderLayout.setVisibility(VISIBLE);
			sentenceContentLayout.setVisibility(VISIBLE);
			sentenceArrow.setImageResource(R.drawable.arrow_up_transparent);
			sentenceArrow.setTag(true);
			// The divider is added only on the first fill, so every later fill can assume child 0
			// is the divider and triple i starts at child i*3+1.
			if (sentenceContentLayout.getChildCount() == 0) {
				ImageView lineView = new ImageView(context);
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
				lineParams.setMargins(sidePadding, 0, sidePadding, 0);
				lineView.setBackgroundColor(getResources().getColor(R.color.cut_line_color));
				lineView.setLayoutParams(lineParams);
				sentenceContentLayout.addView(lineView);
				sentenceContentLayout.setStartIndex(1);
			}
			int examplesSize = sentence.sentences.size();
			// Example: 7 children hold 2 triples. Showing 3 sentences rebinds both and appends one
			// more triple, giving 10 children; showing 1 sentence hides triple 1 at children 4 to
			// 6.
			int itemCount = (sentenceContentLayout.getChildCount()-1)/3;// 减去分割线
			if(examplesSize > itemCount){
				for(int i=0;i<itemCount; i++){
					TextView viewIndex = (TextView) sentenceContentLayout.getChildAt(i*3+1);
					if(viewIndex != null){
						viewIndex.setText(formatIndexLabel(i));
						viewIndex.setVisibility(VISIBLE);
					}
					TextView viewEnglishSentence = (TextView) sentenceContentLayout.getChildAt(i*3 + 1 + 1);
					if(viewEnglishSentence != null){
						highlightText(viewEnglishSentence,sentence.sentences.get(i).translation,sentence.word);
						viewEnglishSentence.setVisibility(VISIBLE);
					}
					TextView viewChineseSentence = (TextView) sentenceContentLayout.getChildAt(i*3 + 1 + 2);
					if(viewEnglishSentence != null){
						viewChineseSentence.setText(sentence.sentences.get(i).text);
						viewChineseSentence.setVisibility(VISIBLE);
					}
				}
				for(int i=itemCount; i<examplesSize; i++){
					TextView viewIndex = new TextView(context);
					viewIndex.setTextColor(textColor);
					viewIndex.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_14sp));
					viewIndex.setText(formatIndexLabel(i));
					viewIndex.setPadding(0, UiUtil.dpToPx(context, 10), UiUtil.dpToPx(context, 10), 0);
					sentenceContentLayout.addView(viewIndex);
					TextView viewEnglishSentence = new TextView(context);
					viewEnglishSentence.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_14sp));
					viewEnglishSentence.setTextColor(textColor);
					highlightText(viewEnglishSentence,sentence.sentences.get(i).translation,sentence.word);
					viewEnglishSentence.setPadding(0, UiUtil.dpToPx(context, 10),0, 0);
					viewEnglishSentence.setLineSpacing(1, 1.2f);
					viewEnglishSentence.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					sentenceContentLayout.addView(viewEnglishSentence);
					TextView viewChineseSentence = new TextView(context);
					viewChineseSentence.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_14sp));
					viewChineseSentence.setTextColor(secondaryTextColor);
					viewChineseSentence.setText(sentence.sentences.get(i).text);
					viewChineseSentence.setLineSpacing(1, 1.2f);
					viewChineseSentence.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					sentenceContentLayout.addView(viewChineseSentence);
				}
			}else{
				for(int i=0; i<examplesSize; i++){
					TextView viewIndex = (TextView) sentenceContentLayout.getChildAt(i*3+1);
					if(viewIndex != null){
						viewIndex.setText(formatIndexLabel(i));
						viewIndex.setVisibility(VISIBLE);
					}
					TextView viewEnglishSentence = (TextView) sentenceContentLayout.getChildAt(i*3 + 1 + 1);
					if(viewEnglishSentence != null){
						highlightText(viewEnglishSentence,sentence.sentences.get(i).translation,sentence.word);
						viewEnglishSentence.setVisibility(VISIBLE);
					}
					TextView viewChineseSentence = (TextView) sentenceContentLayout.getChildAt(i*3 + 1 + 2);
					if(viewEnglishSentence != null){
						viewChineseSentence.setText(sentence.sentences.get(i).text);
						viewChineseSentence.setVisibility(VISIBLE);
					}
				}
				// Surplus triples are hidden, not removed, so a later word with more sentences can
				// reuse them.
				for (int i = examplesSize; i<itemCount; i++) {
					sentenceContentLayout.getChildAt(i*3+1).setVisibility(GONE);
					sentenceContentLayout.getChildAt(i*3+ 1 + 1).setVisibility(GONE);
					sentenceContentLayout.getChildAt(i*3+ 1 + 2).setVisibility(GONE);
				}
			}
		}
	}
	//-------------------发音 同义词 双语例句-----------------------//

	/**
	 * 搜索示例View
	 *
	 */
	private class ExampleItemView extends LinearLayout {
		/**
		 * One pair of English and Chinese views per example, in the order added to examplesLayout;
		 * pair k is at children 2k and 2k+1.
		 */
		private final List<TextView[]> exampleViews;
		private final TextView indexView;
		private final TextView titleView;
		private final LinearLayout examplesLayout;

		public ExampleItemView(Context context) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			int textSizeInDp = resources.getDimensionPixelSize(R.dimen.text_size_14sp);
			int marginBottom = resources.getDimensionPixelSize(R.dimen.word_detail_cixing_shiyi_margin_bottom);

			indexView = createLargeTextView();
			indexView.setPadding(sidePadding, marginBottom, sidePadding / 2, 0);
			indexView.setTextColor(textColor);
			indexView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInDp);
			this.addView(indexView);// 添加序号视图

			LinearLayout linearLayout = new LinearLayout(WordDetailView.this.context);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			this.addView(linearLayout);

			titleView = createLargeTextView();
			titleView.setPadding(0, marginBottom, sidePadding, 0);
			titleView.setTextColor(textColor);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInDp);
			linearLayout.addView(titleView);// 添加标题视图

			examplesLayout = new LinearLayout(WordDetailView.this.context);
			examplesLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.addView(examplesLayout);

			exampleViews = new ArrayList<TextView[]>();

		}

		/**
		 * A null meaning, empty text or null example list returns before any change, so a reused
		 * row keeps its previous content and visibility. Otherwise the row shows "n." for index
		 * n-1 and the meaning text, then grows, rebinds or hides example pairs to match.
		 */
		public void bindExample(Meaning meaning, int meaningsIndex) {
			if (meaning == null || TextUtils.isEmpty(meaning.text) || meaning.examples == null) {
				return;
			}
			setVisibility(VISIBLE);
			indexView.setText((meaningsIndex + 1) + ".");
			titleView.setText(meaning.text);
			int meanings = meaning.examples.size();
			int displayMeanings = exampleViews.size();

			if(meanings > displayMeanings) {
				int textSizeInDp = resources.getDimensionPixelSize(R.dimen.text_size_14sp);

				// 需要增加视图
				for(int i=displayMeanings; i < meanings; i++) {
					TextView englishExample = createLargeTextView();
					englishExample.setTextColor(textColor);
					englishExample.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInDp);
					englishExample.setPadding(0, UiUtil.dpToPx(context, 7),sidePadding, 0);
					examplesLayout.addView(englishExample);

					TextView chineseExample = createLargeTextView();
					chineseExample.setTextColor(secondaryTextColor);
					chineseExample.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInDp);
					chineseExample.setPadding(0, UiUtil.dpToPx(context, 3),sidePadding, 0);
					examplesLayout.addView(chineseExample);

					TextView[] exampleText = new TextView[] {englishExample, chineseExample};
					exampleViews.add(exampleText);
				}
			} else if(meanings < displayMeanings) {
				for(int i=meanings; i < displayMeanings; i++) {
					exampleViews.get(i)[0].setVisibility(GONE);
					exampleViews.get(i)[1].setVisibility(GONE);
					exampleViews.get(i)[0].setText("");
					exampleViews.get(i)[1].setText("");
				}
			}

			for(int i=0; i<meanings; i++) {
				TextView[] exampleItemView = exampleViews.get(i);
				if (exampleItemView != null) {
					String example = meaning.examples.get(i);
					int splitIndex = example.indexOf("|");
					if (splitIndex > 0 && splitIndex < example.length()) {
						String englishExp = example.substring(0, splitIndex);
						String chineseExp = example.substring(splitIndex+1, example.length());
						// Uses the shown word for highlighting when there is one; otherwise the
						// English part is shown plain.
						if (currentWord != null) {
							highlightText(exampleItemView[0], englishExp, currentWord.word);
						}else {
							exampleItemView[0].setText(englishExp);
						}
						exampleItemView[1].setText(chineseExp);

						exampleItemView[0].setVisibility(VISIBLE);
						exampleItemView[1].setVisibility(VISIBLE);
					}else {
						exampleItemView[0].setText("");
						exampleItemView[1].setText("");
						exampleItemView[0].setVisibility(View.GONE);
						exampleItemView[1].setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * 词性释义数据展示View
	 *
	 */
	private class PartOfSpeechItemView extends LinearLayout {
		/**
		 * Children: a divider, then the header row (italic letter index, part-of-speech label,
		 * localized tag names), then one ExampleItemView per meaning, kept in order in items.
		 */
		List<ExampleItemView> items;
		LinearLayout headerLayout;
		TextView wordView;
		TextView meaningView;
		TextView indexView;

		public PartOfSpeechItemView(Context context) {
			super(context);
			this.setOrientation(LinearLayout.VERTICAL);
			this.setPadding(0, 0, 0, UiUtil.dpToPx(WordDetailView.this.context, 15));
			// 添加分割线
			ImageView dividerView = createDividerView();
			this.addView(dividerView);

			// 添加头
			headerLayout = createRowLayout();
			indexView = createTitleTextView();
			indexView.setTypeface(null, Typeface.ITALIC);
			wordView = createCenterTextView();
			meaningView = createSubTextView();
			headerLayout.addView(indexView);
			headerLayout.addView(wordView);
			headerLayout.addView(meaningView);

			this.addView(headerLayout);
			items = new ArrayList<ExampleItemView>();
		}

		/**
		 * An explanation with no meanings returns before any change. An empty part of speech hides
		 * the header but still binds the meanings. The index is turned into a letter, so the first
		 * explanation shows "A".
		 */
		public void bindItem(Explanation explanation, int index) {
			if (explanation == null || explanation.meanings == null || explanation.meanings.size() == 0) {
				return;
			}
			setVisibility(VISIBLE);
			if(!TextUtils.isEmpty(explanation.partOfSpeech)) {
				indexView.setText(numberToLetter(index));
				wordView.setText(explanation.partOfSpeech);
				// Each "&"-separated piece is looked up as a string resource name, and the results
				// are joined with "&"; the trailing "&" is then cut off. A value made only of "&"
				// splits into no pieces, so tagsExplain stays empty, the length check skips
				// setText and the previous text remains.
				String[] tags = explanation.partOfSpeech.split("&");
				String tagsExplain = "";
				for (String tag : tags){
					int tagId = FileUtils3.getStringResId(context, tag);
					tagsExplain += resources.getString(tagId) + "&";
				}
				// 去除最后一个&
				int lastIndex = tagsExplain.length();
				if(lastIndex > 0) {
					meaningView.setText(tagsExplain.substring(0, lastIndex-1));
				}
				headerLayout.setVisibility(VISIBLE);
			} else {
				wordView.setText("");
				meaningView.setText("");
				headerLayout.setVisibility(GONE);
			}
			int meaningSize = explanation.meanings.size();
			int meaningViews = items.size();
			if(meaningSize > meaningViews) {
				for(int i=meaningViews; i < meaningSize; i++) {
					ExampleItemView itemView = new ExampleItemView(context);
					items.add(itemView);
					this.addView(itemView);
				}
			} else if(meaningSize < meaningViews) {
				for(int i=meaningSize; i < meaningViews; i++) {
					items.get(i).setVisibility(GONE);
				}
			}
			for(int i=0; i<meaningSize; i++) {
				ExampleItemView itemView = items.get(i);
				if (itemView != null) {
					itemView.bindExample(explanation.meanings.get(i),i);
				} else {
					Logger.logError();
				}
			}
		}
	}

	/**
	 * Holds one PartOfSpeechItemView per explanation. The first one is created in the constructor,
	 * so a single explanation needs no new view.
	 */
	private class PartOfSpeechListView extends LinearLayout {
		PartOfSpeechItemView firstItemView;

		public PartOfSpeechListView(Context context) {
			super(context);
			this.setBackgroundResource(R.color.white);
			this.setOrientation(LinearLayout.VERTICAL);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			this.setLayoutParams(params);
			firstItemView = new PartOfSpeechItemView(WordDetailView.this.context);
			this.addView(firstItemView);
		}
		/**
		 * Returns true only for a non-empty list. It appends item views up to the list size and
		 * hides the surplus; bindItem makes a rebound item visible again.
		 */
		public boolean bindItems( List<Explanation> explanations) {
			boolean itemSet = false;
			if (explanations != null && explanations.size() != 0) {
				itemSet = true;
				int explanationsSize = explanations.size();
				int itemCount = this.getChildCount();
				if (explanationsSize > itemCount) {
					for (int i = itemCount; i < explanationsSize; i++) {
						PartOfSpeechItemView itemView = new PartOfSpeechItemView(WordDetailView.this.context);
						this.addView(itemView);
					}
				} else if (explanationsSize < itemCount) {
					for (int i = explanationsSize; i < itemCount; i++) {
						View itemView = this.getChildAt(i);
						itemView.setVisibility(View.GONE);
					}
				}
				for (int i = 0; i < explanationsSize; i++) {
					PartOfSpeechItemView itemView = (PartOfSpeechItemView) this.getChildAt(i);
					if (itemView != null) {
						itemView.bindItem(explanations.get(i), i);
					}
				}
				this.setVisibility(View.VISIBLE);
			}
			return itemSet;
		}
	};

	/**
	 * 翻译结果View
	 * <p>包含中文释义和对应的英文词语</p>
	 */
	private class TranslationRowView extends LinearLayout {

		/**
		 * Shows one parsed translation line: field 0 in meaningView and field 1 in detailView.
		 */
		TextView meaningView;
		TextView detailView;

		public TranslationRowView(Context context) {
			super(context);
			this.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			linearParams.setMargins(sidePadding, UiUtil.dpToPx(WordDetailView.this.context, 5), sidePadding, 0);
			this.setLayoutParams(linearParams);
			meaningView = createMeaningView();
			detailView = createDetailView();

			this.addView(meaningView);
			this.addView(detailView);
		}

		// 创建词义标题文本
		private TextView createMeaningView() {
			TextView centerTextView = new TextView(context);
			centerTextView.setTextColor(textColor);
			centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_14sp));
			centerTextView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			centerTextView.setLayoutParams(layoutParams);
			int paddingTop = resources.getDimensionPixelSize(R.dimen.word_detail_simple_shiyi_margin_top);
			centerTextView.setPadding(0, 0, sidePadding, paddingTop);
			return centerTextView;
		}

		// 创建词义英文单词文本
		private TextView createDetailView() {
			TextView centerTextView = new TextView(context);
			centerTextView.setTextColor(textColor);
			centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_14sp));
			int lineSpacing = 0;
			float lineScale = 1.4f;// 设置行间距
			centerTextView.setLineSpacing(lineSpacing, lineScale);
			return centerTextView;
		}

		/**
		 * Anything other than a two-element array logs an error and hides the row. An empty first
		 * field hides only the meaning cell, and the detail is still shown.
		 */
		public void bindSimpleItem(String[] fanyiItem) {
			if(fanyiItem != null && fanyiItem.length == 2) {
				if(!TextUtils.isEmpty(fanyiItem[0])) {
					meaningView.setText(fanyiItem[0]);
					meaningView.setVisibility(VISIBLE);
				}else {
					meaningView.setText("");
					meaningView.setVisibility(GONE);
				}
				detailView.setText(fanyiItem[1]);
				detailView.setVisibility(VISIBLE);
				setVisibility(VISIBLE);
			} else {
				Logger.logError();
				setVisibility(GONE);
			}
		}
	}


	/**
	 * Header with a count label and an arrow, tracking its own expanded flag. Toggling it also
	 * re-enables the outer expand-all or close-all label, whichever now applies.
	 */
	private class CollapsibleHeaderView extends LinearLayout {

		public TextView countView;
		public ImageView arrowView;

		private boolean expanded;

		public CollapsibleHeaderView(Context context) {
			super(context);
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setBackgroundResource(R.color.white);
			int height = resources.getDimensionPixelSize(R.dimen.word_detail_block_header_height);
			this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, height));
			this.setPadding(sidePadding, 0, sidePadding, 0);
			this.setGravity(Gravity.CENTER_VERTICAL);

			countView = createLargeTextView();
			countView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
			countView.setGravity(Gravity.CENTER_VERTICAL);
			countView.setTextColor(textColor);
			int countTextSize = resources.getDimensionPixelSize(R.dimen.text_size_14sp);
			countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTextSize);
			this.addView(countView);

			arrowView = createArrowView();
			this.addView(arrowView);
		}

		/**
		 * A count of zero or less only clears the label. A positive count marks the header
		 * expanded and shows the up arrow.
		 */
		public void setCount(int count) {
			if (count <= 0) {
				countView.setText("");
			} else {
				countView.setText(count);
				expanded = true;
				if (UiUtil.isLoggedIn(context)) {
					arrowView.setImageResource(R.drawable.arrow_up_transparent);
				}else {
					arrowView.setImageResource(R.drawable.arrow_up_transparent_gril);
				}
			}
		}

		/**
		 * Toggles only when the wanted state differs from the current one, so repeated calls with
		 * the same value change nothing.
		 */
		public void setExpanded(boolean expanded) {
			if (expanded) {
				if (!this.expanded) {
					toggleExpanded();
				}
			} else {
				if (this.expanded) {
					toggleExpanded();
				}
			}
		}

		/**
		 * Flips the flag and returns the new state. Collapsing makes expand-all clickable;
		 * expanding makes close-all clickable. The arrow drawable is chosen by UiUtil.isLoggedIn.
		 */
		public boolean toggleExpanded() {
			boolean expanded;
			if (this.expanded) {
				// 收缩
				expanded = false;
				this.expanded = false;
				expandAllView.setClickable(true);
				if (UiUtil.isLoggedIn(context)) {
					arrowView.setImageResource(R.drawable.arrow_down_transparent);
				}else {
					arrowView.setImageResource(R.drawable.arrow_down_transparent_gril);
				}

			} else {
				expanded = true;
				this.expanded = true;
				closeAllView.setClickable(true);
				if (UiUtil.isLoggedIn(context)) {
					arrowView.setImageResource(R.drawable.arrow_up_transparent);
				}else {
					arrowView.setImageResource(R.drawable.arrow_up_transparent_gril);
				}

			}
			return expanded;
		}
	}

	/**
	 * 词组短语View
	 */
	private class RelatedGroupView extends LinearLayout {

		/**
		 * The title lists every example word followed by a comma, then the part of speech: words
		 * "big" and "large" with "adj." give "big,large,adj.". itemLayouts keeps one three-child
		 * row per example.
		 */
		TextView titleView;
		List<RelativeLayout> itemLayouts;

		public RelatedGroupView(Context context) {
			super(context);
			this.setOrientation(LinearLayout.VERTICAL);
			this.setPadding(0, 0, 0, 0);

			titleView = new TextView(WordDetailView.this.context);
			titleView.setTextColor(textColor);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(sidePadding,
					UiUtil.dpToPx(WordDetailView.this.context, 10), sidePadding, 0);
			titleView.setLayoutParams(layoutParams);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX , context.getResources().getDimensionPixelSize(R.dimen.text_size_14sp));
			titleView.setLineSpacing(1, 1.2f);

			this.addView(titleView);
			itemLayouts = new ArrayList<RelativeLayout>();
		}

		/**
		 * A missing part of speech or an empty example list hides the whole group. Reused rows
		 * that do not have exactly three children are skipped.
		 */
		public void bindGroup(SynonymQuery.Analysis analysis) {
			if (analysis == null || TextUtils.isEmpty(analysis.partOfSpeech)
					|| analysis.examples == null || analysis.examples.size() == 0) {
				this.setVisibility(GONE);
			} else {
				this.setVisibility(VISIBLE);
				String title = "";
				for(SynonymQuery.WordExplain wordExplain : analysis.examples) {
					title += wordExplain.word + ",";
				}
				title += analysis.partOfSpeech;
				titleView.setText(title);

				int wordSize = analysis.examples.size();
				int itemSize = itemLayouts.size();
				if(wordSize > itemSize) {
					for(int i=0; i<itemSize; i++) {
						RelativeLayout container = itemLayouts.get(i);
						if (container == null || container.getChildCount() != 3) {
							continue;
						}
						TextView viewIndex = (TextView) container.getChildAt(0);
						TextView viewWord = (TextView) container.getChildAt(1);
						TextView viewTypical = (TextView) container.getChildAt(2);
						viewIndex.setText(formatIndexLabel(i));
						viewWord.setTag(analysis.examples.get(i).word);
						viewWord.setText(analysis.examples.get(i).word);
						viewTypical.setText(analysis.examples.get(i).explanation);
						container.setVisibility(VISIBLE);
					}
					for(int i=itemSize; i<wordSize; i++) {

						// These RelativeLayout children have no position rules, so all three start
						// at the top-left corner. Margins and padding alone keep them apart: the
						// index 9dp down, the word indented by sidePadding and 8dp down, and the
						// explanation 30dp down.
						RelativeLayout container = createRelativeRow();

						TextView viewIndex = new TextView(WordDetailView.this.context);
						viewIndex.setTextColor(textColor);
						RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						layoutParams1.setMargins(0,
								UiUtil.dpToPx(WordDetailView.this.context, 9),
								0, 0);
						viewIndex.setLayoutParams(layoutParams1);
						viewIndex.setTextSize(TypedValue.COMPLEX_UNIT_PX , context.getResources().getDimensionPixelSize(R.dimen.text_size_14sp));
						viewIndex.setText(formatIndexLabel(i));
						container.addView(viewIndex);

						TextView viewWord = createTagView(analysis.examples.get(i).word);
						viewWord.setPadding(sidePadding, UiUtil.dpToPx(context, 8), UiUtil.dpToPx(context, 10), 0);
						viewWord.setTag(analysis.examples.get(i).word);
						viewWord.setOnClickListener(wordClickListener);
						container.addView(viewWord);

						TextView viewTypical = new TextView(WordDetailView.this.context);
						viewTypical.setTextColor(textColor);
						RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						layoutParams2.setMargins(sidePadding,
								UiUtil.dpToPx(WordDetailView.this.context, 30),
								0, 0);
						viewTypical.setLayoutParams(layoutParams2);
						viewTypical.setTextSize(TypedValue.COMPLEX_UNIT_PX , context.getResources().getDimensionPixelSize(R.dimen.text_size_14sp));
						viewTypical.setText(analysis.examples.get(i).explanation);
						container.addView(viewTypical);

						itemLayouts.add(container);
						this.addView(container);
					}

				} else {
					for(int i=0; i<wordSize; i++) {
						RelativeLayout container = itemLayouts.get(i);
						if (container == null || container.getChildCount() != 3) {
							continue;
						}
						TextView viewIndex = (TextView) container.getChildAt(0);
						TextView viewWord = (TextView) container.getChildAt(1);
						TextView viewTypical = (TextView) container.getChildAt(2);
						viewIndex.setText(formatIndexLabel(i));
						viewWord.setTag(analysis.examples.get(i).word);
						viewWord.setText(analysis.examples.get(i).word);
						viewTypical.setText(analysis.examples.get(i).explanation);
					}
					for(int i=wordSize; i<itemSize; i++){
						itemLayouts.get(i).setVisibility(GONE);
					}

				}
			}
		}

	}


	/**
	 * 释义用法等数据展示View<br/>
	 * 包含词义的中文释义和对应的用法短语
	 *
	 */
	private class TranslationGroupView extends LinearLayout {

		/**
		 * Children: the header row at 0, then one title and one tag layout per meaning,
		 * alternating. titleViews[j] and tagLayouts[j] belong to the same meaning.
		 */
		LinearLayout headerLayout;
		TextView wordView;
		TextView meaningView;
		TextView indexView;

		List<TextView> titleViews;
		List<FlowRelativeLayout> tagLayouts;

		public TranslationGroupView(Context context) {
			super(context);
			this.setOrientation(LinearLayout.VERTICAL);
			this.setPadding(0, 0, 0, 0);

			headerLayout = createRowLayout();
			indexView = createTitleTextView();
			indexView.setTypeface(null, Typeface.ITALIC);
			wordView = createCenterTextView();
			meaningView = createSubTextView();
			headerLayout.addView(indexView);
			headerLayout.addView(wordView);
			headerLayout.addView(meaningView);
			this.addView(headerLayout);

			titleViews = new ArrayList<TextView>();
			tagLayouts = new ArrayList<FlowRelativeLayout>();
		}

		/**
		 * i is the sense's position in its list and is shown as a letter. The part-of-speech tags
		 * are localized as in PartOfSpeechItemView.bindItem. Meanings are rebound, appended or
		 * hidden as title and tag-layout pairs.
		 */
		public void bindGroup(SynonymQuery.Sense sense, int i) {
			if (sense == null || sense.means == null || sense.means.size() == 0) {
				this.setVisibility(GONE);
			} else {
				this.setVisibility(VISIBLE);
				if (TextUtils.isEmpty(sense.partOfSpeech)) {
					wordView.setText("");
					meaningView.setText("");
					headerLayout.setVisibility(GONE);
				} else {
					indexView.setText(numberToLetter(i));
					wordView.setText(sense.partOfSpeech);
					String[] tags = sense.partOfSpeech.split("&");
					String tagsExplain = "";
					for (String tag : tags){
						int tagId = FileUtils3.getStringResId(context, tag);
						tagsExplain += resources.getString(tagId) + "&";
					}
					// 去除最后一个&
					int lastIndex = tagsExplain.length();
					if(lastIndex > 0) {
						meaningView.setText(tagsExplain.substring(0, lastIndex-1));
					}
					headerLayout.setVisibility(VISIBLE);
				}

				int sampleSize = sense.means.size();
				int titleSize = titleViews.size();
				if(sampleSize > titleSize) {
					for(int j=0; j<titleSize; j++) {
						TextView subTitleView = titleViews.get(j);
						if (subTitleView != null) {
							subTitleView.setText(sense.means.get(j).text);
							subTitleView.setVisibility(VISIBLE);
						}
						FlowRelativeLayout tagLayout =tagLayouts.get(j);
						if (subTitleView != null) {
							bindTagList(tagLayout, sense.means.get(j).words);
							tagLayout.setVisibility(VISIBLE);
						}
					}

					for(int j=titleSize; j<sampleSize; j++) {
						// 添加标注
						TextView subTitleView = createGroupTitleView();
						subTitleView.setText(sense.means.get(j).text);
						this.addView(subTitleView);
						titleViews.add(subTitleView);
						// 添加标签
						FlowRelativeLayout tagLayout = createTagLayout();
						bindTagList(tagLayout, sense.means.get(j).words);
						this.addView(tagLayout);
						tagLayouts.add(tagLayout);
					}
				} else {
					for(int j=0; j<sampleSize; j++) {
						TextView subTitleView = titleViews.get(j);
						if (subTitleView != null) {
							subTitleView.setText(sense.means.get(j).text);
							subTitleView.setVisibility(VISIBLE);
						}
						FlowRelativeLayout tagLayout =tagLayouts.get(j);
						if (subTitleView != null) {
							bindTagList(tagLayout, sense.means.get(j).words);
							tagLayout.setVisibility(VISIBLE);
						}
					}
					for(int j=sampleSize; j<titleSize; j++) {
						TextView subTitleView = titleViews.get(j);
						subTitleView.setVisibility(GONE);
						tagLayouts.get(j).setVisibility(GONE);
					}
				}
			}
		}
	}

	/**
	 * Opens BookWordDetailActivity with the tapped word as the "word" extra. Views without a tag
	 * are ignored; the tag must be a String, as bindTagList and RelatedGroupView set it.
	 */
	private class WordClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (view.getTag() != null) {
				String selectedWord = (String) view.getTag();
				Intent intent = new Intent(context, BookWordDetailActivity.class);
				intent.putExtra("word",selectedWord);
				context.startActivity(intent);
			}
		}
	}
}
