/*
 * Runs a touch-reading screen: a pager shows book page images with tappable anchors, and tapping
 * an anchor plays the matching stretch of audio. Startup reads playback settings, requests the
 * page list and a second list through DictQueryWorker, and binds AnchorPagerAdapter, whose
 * setPrimaryItem loads the current page's records into currentUnitPages and its anchor groups into
 * anchorGroups. The Player reports progress to onProgress, which steps through records, repeats
 * them, pauses through the handler or turns pages, depending on the play mode and the
 * single-repeat flag. findRecord and the play paths write the shared fields currentRecord,
 * currentRecordIndex, currentSectionId and anchorGroupIndex, the progress logic reads them, and
 * resetPlayback returns them to single-read defaults when a mode ends.
 */
package com.melravan.norrazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.database.ContentWorker;
import com.melravan.norrazo.database.DictQueryWorker;
import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.book.BookDownloadItem;
import com.melravan.norrazo.book.BookPackageUtils;
import com.melravan.norrazo.book.CatalogQuery;
import com.melravan.norrazo.book.PageDao.Anchor;
import com.melravan.norrazo.book.PageDao.Page;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.download.AudioDownloader;
import com.melravan.norrazo.download.DownloadHelper;
import com.melravan.norrazo.player.Player;
import com.melravan.norrazo.player.Player.PlayMode;
import com.melravan.norrazo.player.Player.PlaybackState;
import com.melravan.norrazo.player.PlayerFactory;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.image.ImageCacheManager;
import com.melravan.norrazo.image.ImageRequestHolder;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.NetworkStateListener;
import com.melravan.norrazo.utils.NetworkUtils;
import com.melravan.norrazo.utils.ScreenKeepAwake;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.utils.net.LongToucheQueryWordRequest;
import com.melravan.norrazo.view.AnchorImageView;
import com.melravan.norrazo.view.AnchorImageView.AnchorMode;
import com.melravan.norrazo.view.ConfirmDialog;
import com.melravan.norrazo.view.ControllViewPager;
import com.melravan.norrazo.view.DownloadAlertDialog;
import com.melravan.norrazo.view.PageABReaptTipsView;
import com.melravan.norrazo.view.PopupHelper;
import com.melravan.norrazo.view.ReadSettingView;
import com.melravan.norrazo.view.TourHighlightView;
import com.melravan.norrazo.view.WordQueryDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TouchReadActivity extends BaseActivity implements View.OnClickListener,
		WorkerBase.ResultListener, Player.PlayerListener, AnchorImageView.OnAnchorClickListener {
	/**
	 * Extra keys. onCreate stops early unless EXTRA_DETAIL_INFO holds a CatalogItem, EXTRA_UNIT_ID
	 * is sent to BookWordActivity, and EXTRA_IS_SUPPORT_CHACI is read both from the launching
	 * intent and from the chaci broadcast.
	 */
	public static final String EXTRA_DETAIL_INFO = "detail_info";
	public static final String EXTRA_UNIT_ID = "unit_id";
	public static final String EXTRA_START_PAGE = "start_page";
	public static final String EXTRA_IS_SUPPORT_CHACI = "is_support_chaci";
	/**
	 * Codes for messages posted to handler: MSG_ADVANCE when an AB range reaches the end of its
	 * later record, and MSG_RESUME_PLAY after the pause between repeats.
	 */
	private static final int MSG_ADVANCE = 1;
	private static final int MSG_RESUME_PLAY = 2;
	private static final int DEFAULT_DELAY_MS = 60000;
	private static final boolean DEFAULT_ENABLED = true;
	private ImageView loadingAnimView;
	View loadingView;
	private LinearLayout translatePanel;
	private AnchorImageView currentAnchorImage;
	private ImageView translateIcon;
	private TextView translateText;
	private ImageView lianduIcon;
	private TextView lianduText;
	private ImageView genduIcon;
	private TextView genduText;
	private ImageView singleRepeatIcon;
	private TextView singleRepeatText;
	private ImageView abRepeatIcon;
	private TextView abRepeatText;
	private PageABReaptTipsView abRepeatTipsView;
	PopupHelper abRepeatPopup;
	/**
	 * Pages in pager order, replaced by the type 5 query result. Pager positions and view tags
	 * index straight into this list.
	 */
	List<Page> pageList;
	/**
	 * Catalog records per page number. Each SparseArray is keyed by the anchors' endTime, which
	 * findRecord and currentSectionId treat as a section id, and holds that section's records in
	 * the order the player indexes them.
	 */
	Map<String, SparseArray<List<CatalogQuery.CatalogItem>>> anchorsByUnit;
	private int bookId;
	Page currentUnit;
	private boolean edgeToastShown;
	private boolean translateEnabled;
	/**
	 * Pager position of the page being read. advanceNext can set it to the next page before the
	 * pager has moved.
	 */
	int currentPageIndex;
	private int activeColor;
	private int inactiveColor;
	/**
	 * Extra plays each record of the current section has had, indexed like currentRecordIndex.
	 * playAudio sizes it and resetAnchorCounts zeroes it.
	 */
	private int[] pageRepeatCounts;
	private Map<Integer, String> units;
	View maskLayer;
	private int detailUnitId;
	private boolean hasOfflineData;
	AnchorPagerAdapter pagerAdapter;
	private ScreenKeepAwake alarm;
	LongToucheQueryWordRequest queryWordRequest;
	WordQueryDialog queryWordDialog;
	private ImageView queryWordModeButton;
	private ImageView dianduModeButton;
	private boolean supportsChaci;
	private ChaciReceiver chaciReceiver;
	private CatalogQuery.CatalogItem detailRecord;
	CatalogQuery.CatalogItem currentRecord;
	/**
	 * The anchorsByUnit entry for the page on screen. It stays null until that page's records are
	 * present, and most play actions do nothing while it is null or empty.
	 */
	SparseArray<List<CatalogQuery.CatalogItem>> currentUnitPages;
	/**
	 * Anchors of the page on screen, grouped into runs of equal endTime under keys 0, 1, 2 and so
	 * on in page order. setPrimaryItem rebuilds it.
	 */
	private SparseArray<List<Anchor>> anchorGroups;
	/**
	 * Position of currentRecord within its section list, passed to player.seekToIndex.
	 */
	int currentRecordIndex;
	/**
	 * Audio URI last passed to loadAudio. Comparing a record's audioUri with it decides whether to
	 * seek in the loaded audio or load new audio.
	 */
	private String lastPlayedId;
	/**
	 * Key into anchorGroups of the group being played.
	 */
	int anchorGroupIndex;
	/**
	 * endTime of the section being played, used as the key into currentUnitPages.
	 */
	private int currentSectionId;
	boolean suppressPageChange;
	/**
	 * flags of the anchor last highlighted during automatic stepping, so the same anchor is not
	 * highlighted twice; resetPlayback sets it to -1.
	 */
	int lastAnchorId;
	private long lastPageTurnTime;
	private boolean autoAdvancePending;
	private boolean destroyed;
	private boolean singleRepeat;
	Player player;
	private PlaybackListener networkStateListener;
	private Anchor selectedAnchor;
	/**
	 * AB endpoints. Once setAbRepeatAnchor has ordered them, abEndRecord holds the earlier record
	 * where playback starts and abStartRecord holds the later record where each loop ends.
	 */
	private CatalogQuery.CatalogItem abStartRecord;
	CatalogQuery.CatalogItem abEndRecord;
	private int abStartPageIndex;// 复读开始页
	private boolean hintShown;
	/**
	 * Pause between plays in milliseconds, taken from settings. It is also the player's configured
	 * delay and the delay for MSG_RESUME_PLAY.
	 */
	int pauseDurationMs;
	private TextView backButton;
	private TextView chineseText;
	ControllViewPager pager;
	private ViewGroup pageContainer;
	private View lianduButton;
	private View genduButton;
	private View singleRepeatButton;
	private View translateButton;
	private ImageView playButton;
	private ImageView stopButton;
	private View searchWordButton;
	private View changeUnitButton;
	private View abRepeatButton;
	private View settingButton;
	ReadSettingView settingsView;
	private TextView queryWordTipsText;
	private View playOptionPanel;
	int loadedCount = 0;
	PlayMode playMode = PlayMode.SIGGLE_DIANDU;
	/**
	 * Page that seekToRecord last moved to; -1 makes the next seek always move the pager.
	 */
	private int lastPageIndex = -1;
	/**
	 * Total plays per record, so 1 means each record plays once.
	 */
	int repeatCount = 1;
	float playbackSpeed = 1.0F;
	boolean scrollEnabled = true;
	private AnchorMode anchorMode = AnchorMode.MODE_NORMAL;
	private BroadcastReceiver screenReceiver = new ScreenOffReceiver(this);
	/**
	 * Receives MSG_ADVANCE and MSG_RESUME_PLAY; onClick and resetPlayback remove all of its
	 * pending messages.
	 */
	Handler handler = new PageSwitchHandler(this);

	/**
	 * Static bridges that let helper classes reach this activity's private methods on a given
	 * instance, such as the settings, dialog and download listeners.
	 */
	static void access$3500(TouchReadActivity activity, int pauseDurationMs, int loopCount, float speed) {
		activity.setPlaySettingsSimple(pauseDurationMs, loopCount, speed);
	}

	static void access$3600(TouchReadActivity activity, CatalogQuery.CatalogItem record) {
		activity.seekToRecord(record);
	}

	static void access$3700(TouchReadActivity activity, String audioUrl) {
		activity.prepareDownload(audioUrl);
	}

	static void access$4200(TouchReadActivity activity, String audioUri) {
		activity.downloadAndPlay(audioUri);
	}

	static void access$4300(TouchReadActivity activity, boolean show) {
		activity.showAnchors(show);
	}

	static int access$4500(TouchReadActivity activity, CatalogQuery.CatalogItem record) {
		return activity.indexOfRecord(record);
	}

	static void access$5000(TouchReadActivity activity, CatalogQuery.CatalogItem record) {
		activity.playRecord(record);
	}

	static void access$5100(TouchReadActivity activity, boolean enabled) {
		activity.setScrollEnabled(enabled);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detailRecord = (CatalogQuery.CatalogItem) getIntent()
				.getSerializableExtra(EXTRA_DETAIL_INFO);
		supportsChaci = getIntent().getBooleanExtra(EXTRA_IS_SUPPORT_CHACI,
				false);
		// With no detail record the layout is never set and none of the setup below runs.
		if (detailRecord == null) {
			Logger.log("params error");
		} else {
			// Order matters. findViews needs this layout, loadReadSettings uses settingsView and
			// loadingAnimView found there, and bindListeners needs every view to be present.
			setContentView(R.layout.activity_page);
			initData();
			findViews();
			loadReadSettings();
			bindListeners();
			initTranslateState();
		}
	}

	private void initData() {
		units = new HashMap<Integer, String>();
		// Keeps the screen on for 900000 ms, which is 15 minutes; onDestroy cancels it.
		alarm = new ScreenKeepAwake(getWindow());
		alarm.keepScreenOnFor(900000L);
		pageList = new ArrayList<Page>();
		anchorsByUnit = new HashMap<String, SparseArray<List<CatalogQuery.CatalogItem>>>();
		anchorGroups = new SparseArray<List<Anchor>>();
		// activeColor and inactiveColor mark the on and off states of every toolbar toggle.
		activeColor = UiUtil.getColorRes(getApplicationContext(), R.color.white);
		inactiveColor = UiUtil.getColorRes(getApplicationContext(),
				R.color.white_half_transparent);
	}

	private void bindListeners() {
		showVolumeDialog();
		dianduModeButton.setOnClickListener(this);
		queryWordModeButton.setOnClickListener(this);
		abRepeatButton.setOnClickListener(this);
		singleRepeatButton.setOnClickListener(this);
		genduButton.setOnClickListener(this);
		lianduButton.setOnClickListener(this);
		translateButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		pager.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		maskLayer.setOnClickListener(this);
		pager.setOnTouchListener(new TouchInterceptListener(this));
		searchWordButton.setOnClickListener(this);
		changeUnitButton.setOnClickListener(this);
		pager.setOnPageChangeListener(new ReadPageChangeListener(this));
		settingsView.setOnPageSettingClickListener(new ReadSettingListener(this));
		settingsView.setOnAnimationListener(new ReadSettingVisibilityListener(this));
		// Each receiver and callback registered here is removed in onDestroy. The local broadcast
		// only updates supportsChaci.
		registerScreenReceiver();
		networkStateListener = new PlaybackListener();
		NetworkStateListener.getInstance((Context) this).addCallback(networkStateListener);
		chaciReceiver = new ChaciReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.melravan.norrazo.action.broadcast_diandu_chaci_request_finished");
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(chaciReceiver, intentFilter);
	}

	/**
	 * Screen-off and close-system-dialogs broadcasts go to ScreenOffReceiver, and onDestroy
	 * unregisters it.
	 */
	private void registerScreenReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);
	}

	/**
	 * Only ever shows the panel. A later false value from the broadcast leaves it visible.
	 */
	private void updateChaciPanel() {
		if (supportsChaci) {
			findViewById(R.id.ll_diandu_chaci_panel).setVisibility(View.VISIBLE);
		}
	}

	private void findViews() {
		updateChaciPanel();
		playOptionPanel = findViewById(R.id.ll_play_option_panel);
		queryWordTipsText = (TextView) findViewById(R.id.tv_query_word_mode_tips);
		queryWordModeButton = (ImageView) findViewById(R.id.btn_query_word_mode);
		dianduModeButton = (ImageView) findViewById(R.id.btn_diandu_mode);
		maskLayer = findViewById(R.id.tv_mask_layer);
		settingsView = (ReadSettingView) findViewById(R.id.view_page_setting);
		settingsView.setIsShowReaptCount(true);
		settingsView.setIsShowSpeedPanel(true);
		settingsView.setIsShowPronunciation(false);
		settingButton = findViewById(R.id.btn_setting);
		abRepeatTipsView = (PageABReaptTipsView) findViewById(R.id.view_ab_repeat_tips);
		abRepeatPopup = new PopupHelper(this);
		abRepeatButton = findViewById(R.id.btn_ab_repeat);
		abRepeatIcon = (ImageView) findViewById(R.id.iv_ab_repeat);
		abRepeatText = (TextView) findViewById(R.id.tv_ab_repeat);
		singleRepeatButton = findViewById(R.id.btn_single_repeat);
		singleRepeatIcon = (ImageView) findViewById(R.id.iv_single_repeat);
		singleRepeatText = (TextView) findViewById(R.id.tv_single_repeat);
		loadingView = findViewById(R.id.view_loading_image);
		genduIcon = (ImageView) findViewById(R.id.iv_gendu);
		genduText = (TextView) findViewById(R.id.tv_gendu);
		lianduIcon = (ImageView) findViewById(R.id.iv_liandu);
		lianduText = (TextView) findViewById(R.id.tv_liandu);
		loadingAnimView = (ImageView) findViewById(R.id.view_loading_info);
		chineseText = (TextView) findViewById(R.id.tv_chinese);
		translateIcon = (ImageView) findViewById(R.id.iv_translate);
		translateText = (TextView) findViewById(R.id.tv_translate);
		searchWordButton = findViewById(R.id.btn_search_word);
		translatePanel = (LinearLayout) findViewById(R.id.rl_translate_panel);
		lianduButton = findViewById(R.id.btn_liandu);
		playButton = (ImageView) findViewById(R.id.btn_play);
		stopButton = (ImageView) findViewById(R.id.btn_pause);
		genduButton = findViewById(R.id.btn_gendu);
		translateButton = findViewById(R.id.btn_translate);
		backButton = (TextView) findViewById(R.id.page_button_back);
		pager = (ControllViewPager) findViewById(R.id.page_viewpager);
		// Keeps up to three pages alive on each side, so pageContainer can hold several
		// AnchorImageViews at once; refreshAnchorModes and refreshAnchorHighlights walk all of
		// them.
		pager.setOffscreenPageLimit(3);
		changeUnitButton = findViewById(R.id.btn_change_unit);
	}

	private void initTranslateState() {
		// Restores the stored translate toggle and styles its button to match; onTranslateClick
		// writes the toggle back.
		translateEnabled = SettingStore.getShowTranslate(getApplicationContext());
		if (translateEnabled) {
			translateIcon.setImageResource(R.drawable.ic_translate);
			translateText.setTextColor(activeColor);
		} else {
			translateIcon.setImageResource(R.drawable.ic_translate_pressed);
			translateText.setTextColor(inactiveColor);
		}
	}

	/**
	 * Shows the edge toast only when the user drags and lets go without a fling. Dragging past the
	 * last page and releasing goes DRAGGING then IDLE with the flag still false, so the toast
	 * shows. A normal swipe passes through SETTLING, which sets the flag first, so IDLE stays
	 * quiet. On a one-page book both toasts can show, because index 0 is also the last index.
	 */
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1
					&& !edgeToastShown) {
				showToast(R.string.page_end_toast_text);
			}
			if (pager.getCurrentItem() == 0 && !edgeToastShown) {
				showToast(R.string.page_start_toast_text);
			}
			edgeToastShown = true;
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			edgeToastShown = false;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			edgeToastShown = true;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		AnalyticsHelper.trackEvent(this, "page_resume");
		super.onResume();
	}

	private void loadReadSettings() {
		SettingStore.SettingRecord settingRecord = SettingStore
				.getSettings(getApplicationContext());
		// Pause, loop count and speed come from the stored settings record; these fields feed
		// every player that playAudio creates later.
		pauseDurationMs = settingRecord.text7First;
		repeatCount = settingRecord.text7Second;
		playbackSpeed = settingRecord.text7Scale;
		// Initial player, so methods that read player state work before any audio loads. playAudio
		// releases it and makes a new one on each load.
		player = PlayerFactory.create(true, pauseDurationMs, playbackSpeed);
		setPlaySettingsSimple(pauseDurationMs, repeatCount, playbackSpeed);
		settingsView.setAnchorEnabled(true, settingRecord.showAnchor);
		bookId = SettingStore.getBookId(this);
		loadingAnimView.setVisibility(View.VISIBLE);
		// The codes 40 and 5 passed here are the result types that onResult switches on.
		DictQueryWorker.getInstance().queryListWithExtra(40, bookId, this);
		Drawable drawable = loadingAnimView.getDrawable();
		// The animation starts only when the drawable is an AnimationDrawable.
		if (drawable != null && (drawable instanceof AnimationDrawable)) {
			((AnimationDrawable) loadingAnimView.getDrawable()).start();
		}
		DictQueryWorker.getInstance().queryPackages(5, bookId, this);
		detailUnitId = detailRecord.parentId;
		// The adapter is built now, but setupPager sets it on the pager only when offline data
		// exists.
		pagerAdapter = new AnchorPagerAdapter();
	}

	/**
	 * Shows the values in the settings view and updates the live player's delay. The
	 * pauseDurationMs, repeatCount and playbackSpeed fields are not changed here.
	 */
	void setPlaySettingsSimple(int pauseDurationMs, int loopCount,
			float speed) {
		settingsView.setPlaySettingsSimple(pauseDurationMs, loopCount, speed);
		if (player != null) {
			player.configureDelay(pauseDurationMs, true);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResult(int resultType, Object result) {
		switch (resultType) {
		case 5:
			// Type 5 carries the page list. An empty or null list only logs, and the pager stays
			// unbound.
			pageList = (List<Page>) result;
			if (pageList != null && pageList.size() != 0) {
				setupPager();
				break;
			}
			Logger.logEmptyResult();
			break;
		case 40:
			// Any non-empty type 40 list shows the change-unit button; otherwise the button is
			// removed from the layout.
			List<?> freeBooks = (List<?>) result;
			if (freeBooks != null && freeBooks.size() > 0) {
				changeUnitButton.setVisibility(View.VISIBLE);
			} else {
				changeUnitButton.setVisibility(View.GONE);
			}
			break;
		default:
			Logger.log(resultType);
			break;
		}
	}

	/**
	 * A fully downloaded book binds the pager straight away. Otherwise the download prompt may come
	 * first, then the first pages' images are fetched, and ImageCallback carries on from there.
	 */
	private void setupPager() {
		// isDbExists picks the path. The offline path binds the adapter and jumps to the detail
		// page at once, and the other path first checks the book's download state.
		hasOfflineData = BookDownloadItem.getInstance(BookPackageUtils.getBookResource(this))
				.isDbExists();
		if (hasOfflineData) {
			pager.setAdapter(pagerAdapter);
			selectCurrentUnit();
		} else {
			checkAudioAvailable(BookPackageUtils.getBookResource(this));
		}
	}

	/**
	 * Chooses between fetching page images at once and prompting about the book download. Elapsed
	 * time is counted in whole days by integer division: a stamp 30 hours old gives 1. Each stored
	 * stamp skips the prompt only on day 0. A pending, offline or queued download also skips it,
	 * and an existing file prompts only when DownloadHelper reports an update. Every other case
	 * shows the play prompt.
	 */
	private void checkAudioAvailable(String bookDir) {
		long updateTimeStamp = SettingStore.getText4(this);
		if (updateTimeStamp > 0) {
			long currentTime = System.currentTimeMillis();
			int interval = (int) ((currentTime - updateTimeStamp) / (1000 * 60 * 60 * 24));
			if (interval < 7 && interval == 0) {
				prefetchUnitAudio();
				return;
			}
		}
		long timeStamp = SettingStore.getText5(this);
		if (timeStamp > 0) {
			long currentTime = System.currentTimeMillis();
			if ((int) ((currentTime - timeStamp) / (1000 * 60 * 60 * 24)) <= 0) {
				prefetchUnitAudio();
				return;
			}
		}
		if (DownloadHelper.isPending(bookDir)) {
			prefetchUnitAudio();
			return;
		}
		if (DownloadHelper.isOfflineBook(bookDir)) {
			prefetchUnitAudio();
			return;
		}
		if (DownloadHelper.isQueued(bookDir)) {
			prefetchUnitAudio();
			return;
		}
		if (DownloadHelper.isFileExists(1, bookDir)) {
			if (DownloadHelper.hasUpdate(this, 1, bookDir)) {
				startDownloadPrompt(bookDir);
			} else {
				prefetchUnitAudio();
			}
			return;
		}
		if (FileUtils3.canDownload(getApplicationContext(), bookDir)) {
			showPlayPrompt(bookDir);
		} else {
			showPlayPrompt(bookDir);
		}
	}

	/**
	 * Returns when the activity is finishing, so no dialog is shown on a closing window.
	 */
	private void showPlayPrompt(String bookDir) {
		if (isFinishing()) {
			return;
		}
		// The out-line button takes the book directory, the on-line button only dismisses, and
		// cancelling goes to ReadCancelListener.
		DownloadAlertDialog dialog = new DownloadAlertDialog(TouchReadActivity.this);
		dialog.setOutLineClickListener(new StringArgDismissListener(this, bookDir, dialog));
		dialog.setOnLineClickListener(new DismissClickListener(this, dialog));
		dialog.setOnCancelListener(new ReadCancelListener(this));
		dialog.show();
	}

	/**
	 * Same dialog as showPlayPrompt, but with the update texts and an on-line listener that
	 * confirms; unlike showPlayPrompt it does not check isFinishing.
	 */
	private void startDownloadPrompt(String bookDir) {
		DownloadAlertDialog dialog = new DownloadAlertDialog(TouchReadActivity.this);
		dialog.setOutLineTextResId(R.string.use_out_line_update);
		dialog.setContentResId(R.string.dialog_alert_download_content_update);
		dialog.setPromptResId(R.string.dialog_alert_download_content_prompt_update);
		dialog.setOutLineClickListener(new StringArgDismissClickListener(this, bookDir, dialog));
		dialog.setOnLineClickListener(new AbRepeatConfirmClickListener(this, dialog));
		dialog.setOnCancelListener(new ReadCancelListener(this));
		dialog.show();
	}

	void prepareDownload(String audioUrl) {
		// not a offline book, allow download
		if (!DownloadHelper.isOfflineBook(audioUrl)
				&& NetworkStateListener.isDownloadAllowed(this, audioUrl)) {
			// Starts a type 1 download only for books not marked offline and only when
			// NetworkStateListener allows it for this URL.
			DownloadHelper.startDownload(getApplicationContext(), 1, audioUrl,
					false, "");
		}
	}

	/**
	 * Moves the pager to the first page whose pageNo equals the detail record's and makes that
	 * page currentUnit. currentUnitPages is set only when anchorsByUnit already has entries;
	 * otherwise it keeps its value. If no page matches, nothing changes.
	 */
	final void selectCurrentUnit() {
		if (pageList.size() == 0) {
			return;
		}
		int pages = pageList.size();
		Page page;
		for (int i = 0; i < pages; i++) {
			page = pageList.get(i);
			if (page.pageNo.equals(detailRecord.pageNo)) {
				currentPageIndex = i;
				pager.setCurrentItem(currentPageIndex);
				currentUnit = pageList.get(currentPageIndex);
				if (anchorsByUnit.size() > 0) {
					currentUnitPages = anchorsByUnit.get(currentUnit.pageNo);
				}
				return;
			}
		}
	}

	/**
	 * Requests images for the first three pages of the detail record's unit, or fewer if the unit
	 * is shorter. Each request carries its position and start time, and every callback gets the
	 * same page count: a unit of five pages issues three loads, at positions 0 to 2, each with
	 * count 3. Pages already collected are skipped by equals.
	 */
	final void prefetchUnitAudio() {
		loadedCount = 0;
		List<Page> pageTags = new ArrayList<Page>();
		for (Page page : pageList) {
			if (page.unitId == detailRecord.parentId && !pageTags.contains(page)) {
				pageTags.add(page);
			}
		}
		int pages = pageTags.size() <= 3 ? pageTags.size() : 3;
		int position = 0;
		for (int j = 0; j < pages; j++) {
			long currentTimeMillis = System.currentTimeMillis();
			ImageCacheManager.getInstance(this).loadWithHolder(
					pageTags.get(j).imageUri,
					new ImageRequestHolder(this, position, currentTimeMillis),
					new ChapterLoadCallback(this, pages));
			position++;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	final boolean isPlaying() {
		return player.isPlaying();
	}

	/**
	 * Distinct endTime values in first-seen order: anchors with endTime 12, 12, 15, 12 give [12,
	 * 15]. The list uses contains, so the cost grows with the square of the anchor count.
	 */
	private List<Integer> collectAnchorIds(Anchor[] anchors) {
		List<Integer> anchorIds = new ArrayList<Integer>();
		int size = anchors.length;
		Anchor anchor;
		for (int i = 0; i < size; i++) {
			anchor = anchors[i];
			if (!anchorIds.contains(anchor.endTime)) {
				anchorIds.add(anchor.endTime);
			}
		}
		return anchorIds;
	}

	/**
	 * Sets the mode and picks the record to start from. AB repeat keeps currentRecord and uses its
	 * parentId as the section; the other modes take the first anchor of the current group. Returns
	 * with nothing played if that group is missing or empty.
	 */
	private void switchPlayMode(PlayMode playMode) {
		if (anchorGroups == null) {
			return;
		}
		this.playMode = playMode;
		if (this.playMode == PlayMode.AB_REPEAT) {
			if (currentRecord != null) {
				currentSectionId = currentRecord.parentId;
			}
		} else {
			List<Anchor> anchorGroups = this.anchorGroups.get(anchorGroupIndex);
			if (anchorGroups == null || anchorGroups.size() == 0) {
				return;
			}
			Anchor anchor = anchorGroups.get(0);
			currentSectionId = anchor.endTime;
			// findRecord also sets anchorGroupIndex and currentRecordIndex as side effects.
			currentRecord = findRecord(anchor.endTime, anchor.startTime);
		}
		// Different audio is loaded from scratch. The same audio restarts through
		// startPlaybackFromRecord when idle, and when it is already playing the player only seeks.
		if (currentRecord != null) {
			if (!currentRecord.audioUri.equals(lastPlayedId)) {
				player.reset();
				startPlaybackFromRecord();
			} else {
				if (!player.isPlaying()) {
					startPlaybackFromRecord();
				} else {
					playRecord(currentRecord);
				}
			}
		}
	}

	/**
	 * Seeks to currentRecordIndex at the record's audioSt. Only audioSt is taken from the
	 * argument, so callers must set currentRecordIndex for the same record first.
	 */
	void playRecord(CatalogQuery.CatalogItem record) {
		if (player != null) {
			setVolumeDialogEnabled(true);
			player.seekToIndex(currentRecordIndex, record.audioSt);
		}
	}

	/**
	 * Needs the current page's records. The hint toast shows only once until resetPlayback clears
	 * hintShown.
	 */
	private void startLianduMode() {
		if (currentUnitPages != null && currentUnitPages.size() != 0) {
			if (!hintShown) {
				hintShown = true;
				UiUtil.showShortToastRes(getApplicationContext(), R.string.liandu_open);
			}
			lianduIcon.setImageResource(R.drawable.ic_lianxu);
			lianduText.setTextColor(activeColor);
			genduIcon.setImageResource(R.drawable.ic_speker_pressed);
			genduText.setTextColor(inactiveColor);
			switchPlayMode(PlayMode.LIANDU);
		}
	}

	@Override
	protected boolean shouldShowVolumeDialog() {
		// The volume dialog is offered only while audio plays.
		return player.isPlaying();
	}

	/**
	 * Calls resetPlayback before switching, which clears hintShown, so the gendu hint toast shows
	 * on every start. The liandu hint does not reset this way.
	 */
	private void startGenduMode() {
		if (currentUnitPages != null && currentUnitPages.size() != 0) {
			resetPlayback();
			lianduIcon.setImageResource(R.drawable.ic_lianxu_pressed);
			lianduText.setTextColor(inactiveColor);
			genduIcon.setImageResource(R.drawable.ic_speker);
			genduText.setTextColor(activeColor);
			switchPlayMode(PlayMode.GENDU);
			if (!hintShown) {
				hintShown = true;
				UiUtil.showShortToastRes(getApplicationContext(), R.string.gendu_open);
			}
		}
	}

	/**
	 * True only when the page on screen has a non-empty anchor array.
	 */
	private boolean hasAnchors() {
		boolean result = false;
		if (currentAnchorImage != null) {
			Anchor[] anchors = currentAnchorImage.getAnchors();
			if (anchors != null && anchors.length != 0) {
				result = true;
			}
		}
		return result;
	}

	private void resetBeforeModeSwitch() {
		resetPlayFlags();
		// Playback is reset only for AB repeat and single read; a running liandu or gendu keeps
		// playing until the click handler decides.
		if (playMode == PlayMode.AB_REPEAT || playMode == PlayMode.SIGGLE_DIANDU) {
			resetPlayback();
		}
	}

	/**
	 * Toggles liandu. getPlayMode reads the player's type rather than the playMode field, so it
	 * reflects the mode the loaded audio was set up with. An active liandu is turned off whether
	 * or not audio plays; otherwise liandu starts, after a reset if something is playing.
	 */
	private void onLianduClick() {
		if (!hasAnchors()) {
			UiUtil.showShortToastRes(getApplicationContext(), R.string.no_audio_play);
		} else {
			resetBeforeModeSwitch();
			if (currentAnchorImage != null && currentAnchorImage.getAnchorSize() > 0) {
				if (player.isPlaying()) {
					if (getPlayMode() != PlayMode.LIANDU) {
						resetPlayback();
						startLianduMode();
					} else {
						resetPlayback();
						UiUtil.showShortToastRes(getApplicationContext(), R.string.liandu_close);
					}
				} else if (getPlayMode() == PlayMode.LIANDU) {
					resetPlayback();
					UiUtil.showShortToastRes(getApplicationContext(), R.string.liandu_close);
				} else {
					startLianduMode();
				}
			}
			AnalyticsHelper.trackEvent(this, "page_liandu_click");
		}
	}

	/**
	 * Toggles gendu the same way onLianduClick toggles liandu.
	 */
	private void onGenduClick() {
		if (!hasAnchors()) {
			UiUtil.showShortToastRes(getApplicationContext(), R.string.no_audio_play);
		} else {
			resetBeforeModeSwitch();
			if (currentAnchorImage != null && currentAnchorImage.getAnchorSize() > 0) {
				// Entering or leaving gendu always clears single repeat and restyles its button as
				// off.
				singleRepeat = false;
				singleRepeatClick(true);
				if (player.isPlaying()) {
					if (getPlayMode() != PlayMode.GENDU) {
						resetPlayback();
						startGenduMode();
					} else {
						resetPlayback();
						UiUtil.showShortToastRes(getApplicationContext(), R.string.gendu_close);
					}
				} else if (getPlayMode() == PlayMode.GENDU) {
					resetPlayback();
					UiUtil.showShortToastRes(getApplicationContext(), R.string.gendu_close);
				} else {
					startGenduMode();
				}
			}
			AnalyticsHelper.trackEvent(this, "page_gendu_click");
		}
	}

	/**
	 * Flips translation, hides the panel when turning it off and shows the current record's text
	 * straight away when turning it on. The choice is stored through SettingStore.
	 */
	private void onTranslateClick() {
		if (translateEnabled) {
			translatePanel.setVisibility(View.GONE);
			translateIcon.setImageResource(R.drawable.ic_translate_pressed);
			translateText.setTextColor(inactiveColor);
			translateEnabled = false;
			UiUtil.showShortToastRes(getApplicationContext(), R.string.translate_closed);
		} else {
			translateEnabled = true;
			translateIcon.setImageResource(R.drawable.ic_translate);
			translateText.setTextColor(activeColor);
			UiUtil.showShortToastRes(getApplicationContext(), R.string.translate_opened);
			if (currentRecord != null) {
				showTranslation(currentRecord.shortName);
			}
		}
		SettingStore.setShowTranslate(getApplicationContext(), translateEnabled);
		AnalyticsHelper.trackEvent(this, "page_fanyi_click");
	}

	private void onSearchClick(View v) {
		// Pauses before leaving so audio does not keep playing behind SearchActivity.
		stopPlayback();
		startActivity(new Intent(this, SearchActivity.class));
		AnalyticsHelper.trackEvent(this, "page_search_click");
	}

	void showAnchors(boolean show) {
		if (currentAnchorImage != null) {
			setAnchorsVisible(show);
		}
	}

	private void onUnitWordClick(View v) {
		// Needs a page on screen, because its unitId is passed to BookWordActivity.
		if (currentUnit == null) {
			return;
		}
		stopPlayback();
		Intent intent = new Intent(this, BookWordActivity.class);
		intent.putExtra(EXTRA_UNIT_ID, currentUnit.unitId);
		startActivity(intent);
		AnalyticsHelper.trackEvent(this, "page_unit_word_table");
	}

	/**
	 * Turning single repeat off resets playback only when idle in single-read mode. Turning it on
	 * first ends gendu, just as onGenduClick clears single repeat.
	 */
	private void onSingleRepeatClick() {
		if (singleRepeat) {
			resetPlayFlags();
			if (!player.isPlaying()
					&& playMode == PlayMode.SIGGLE_DIANDU) {
				resetPlayback();
			}
			UiUtil.showShortToastRes(getApplicationContext(),
					R.string.text_close_single_repeat);
		} else {
			if (getPlayMode() == PlayMode.GENDU) {
				resetPlayback();
			}
			enableSingleRepeat();
			UiUtil.showShortToastRes(getApplicationContext(),
					R.string.text_open_single_repeat);
			AnalyticsHelper.trackEvent(getApplicationContext(), "page_single_read_click");
		}
	}

	@Override
	public void onClick(View v) {
		// Every tap first drops pending MSG_ADVANCE and MSG_RESUME_PLAY messages, so a queued
		// automatic step cannot fire after the user acts.
		handler.removeCallbacksAndMessages(null);
		if (v.equals(backButton)) {
			finish();
		} else if (v.equals(lianduButton)) {
			onLianduClick();
		} else if (v.equals(genduButton)) {
			onGenduClick();
		} else if (v.equals(translateButton)) {
			onTranslateClick();
		} else if (v.equals(playButton)) {
			continuePlayback();
			// The stop button shows even when continuePlayback returns early because nothing was
			// loaded.
			stopButton.setVisibility(View.VISIBLE);
		} else if (v.equals(stopButton)) {
			stopPlayback();
		} else if (v.equals(searchWordButton)) {
			onSearchClick(v);
		} else if (v.equals(changeUnitButton)) {
			onUnitWordClick(v);
		} else if (v.equals(singleRepeatButton)) {
			onSingleRepeatClick();
		} else if (v.equals(abRepeatButton)) {
			onAbRepeatClick();
		} else if (v.equals(settingButton)) {
			onSettingClick();
		} else if (v.equals(maskLayer)) {
			settingsView.hidePanel();
		} else if (v.equals(queryWordModeButton)) {
			onQueryModeClick(queryWordModeButton, false);
		} else if (v.equals(dianduModeButton)) {
			onQueryModeClick(dianduModeButton, false);
		}
	}

	/**
	 * Each button acts only when the page view is in the other mode, so a second tap on the active
	 * mode does nothing. Entering query-word mode pauses audio and hides translation. onClick
	 * passes isDialogClick as false, so the toast shows and the tips stay visible. The chosen
	 * anchorMode is pushed to every live page view.
	 */
	private void onQueryModeClick(View view, boolean isDialogClick) {
		if (currentAnchorImage != null) {
			if (view.equals(queryWordModeButton)) {
				AnchorMode clickMode = currentAnchorImage.getClickMode();
				if (clickMode == AnchorMode.MODE_NORMAL) {
					stopPlayback();
					translatePanel.setVisibility(View.GONE);
					queryWordTipsText.setVisibility(View.VISIBLE);
					queryWordModeButton
							.setImageResource(R.drawable.btn_chaci);
					dianduModeButton
							.setImageResource(R.drawable.btn_diandu_mode_pressed);
					anchorMode = AnchorMode.MODE_QUERY_WORD;
					if (!isDialogClick) {
						UiUtil.showShortToastRes(getApplicationContext(),
								R.string.open_click_query_word);
					} else {
						queryWordTipsText.setVisibility(View.INVISIBLE);
						playOptionPanel.setVisibility(View.INVISIBLE);
					}
					refreshAnchorModes();
					AnalyticsHelper.trackEvent(getApplicationContext(), "page_chaci_mode_click");
				}
			} else if (view.equals(dianduModeButton)) {
				AnchorMode clickMode = currentAnchorImage.getClickMode();
				if (clickMode == AnchorMode.MODE_QUERY_WORD) {
					queryWordTipsText.setVisibility(View.GONE);
					queryWordModeButton
							.setImageResource(R.drawable.btn_chaci_pressed);
					dianduModeButton.setImageResource(R.drawable.btn_diandu_mode);
					anchorMode = AnchorMode.MODE_NORMAL;
					refreshAnchorModes();
					AnalyticsHelper.trackEvent(getApplicationContext(), "page_diandu_mode_click");
				}
			}
		}
	}

	/**
	 * Casts every child of the pager container to AnchorImageView; the adapter is the only thing
	 * that adds children there.
	 */
	final void refreshAnchorModes() {
		if (pageContainer != null) {
			int childCount = pageContainer.getChildCount();
			if (pageContainer != null && childCount > 0) {
				AnchorImageView anchorView;
				for (int i = 0; i < childCount; i++) {
					anchorView = (AnchorImageView) pageContainer.getChildAt(i);
					if (anchorView != null) {
						anchorView.setMode(anchorMode);
					}
				}
			}
		}
	}

	private void onSettingClick() {
		settingsView.showPanel();
	}

	/**
	 * Returns true only when it has just ended AB repeat, which lets onAbRepeatClick work as a
	 * toggle.
	 */
	final boolean stopAbRepeatIfActive() {
		if (playMode == PlayMode.AB_REPEAT) {
			resetPlayback();
			UiUtil.showShortToastRes(getApplicationContext(),
					R.string.ab_repeat_closed);
			return true;
		}
		return false;
	}

	/**
	 * Starting AB mode only sets the playMode field and the UI and shows the start tip. Nothing
	 * plays until two anchors have been tapped, which onAnchorClick hands to setAbRepeatAnchor.
	 */
	private void onAbRepeatClick() {
		if (!stopAbRepeatIfActive() && currentUnitPages != null
				&& currentUnitPages.size() != 0) {
			if (this.playMode != PlayMode.AB_REPEAT) {
				resetPlayback();
			}
			this.playMode = PlayMode.AB_REPEAT;
			lianduIcon.setImageResource(R.drawable.ic_lianxu_pressed);
			lianduText.setTextColor(inactiveColor);
			genduIcon.setImageResource(R.drawable.ic_speker_pressed);
			genduText.setTextColor(inactiveColor);
			abRepeatIcon.setImageResource(R.drawable.a_b_repeat);
			abRepeatText.setTextColor(activeColor);
			abRepeatTipsView.show(UiUtil.getStringRes(getApplicationContext(),
							R.string.choose_repeat_start),
					new AbRepeatTipsListener(this));
			AnalyticsHelper.trackEvent(getApplicationContext(), "page_ab_read_click");
		}
	}

	private void enableSingleRepeat() {
		singleRepeat = true;
		// singleRepeatClick takes an inactive flag, so passing !singleRepeat styles the button as
		// on.
		singleRepeatClick(!singleRepeat);
	}

	private void singleRepeatClick(boolean inactive) {
		if (inactive) {
			singleRepeatText.setTextColor(inactiveColor);
			singleRepeatIcon.setImageResource(R.drawable.icon_single_repeat_pressed);
		} else {
			singleRepeatText.setTextColor(activeColor);
			singleRepeatIcon.setImageResource(R.drawable.icon_single_repeat);
		}
	}

	/**
	 * Shows the play button only when something was playing or a continuous mode is set, so an
	 * idle single read gets no play button. The player state goes back to NORMAL before the pause.
	 */
	public void stopPlayback() {
		if (player.isPlaying() || playMode != PlayMode.SIGGLE_DIANDU) {
			playButton.setVisibility(View.VISIBLE);
		}
		stopButton.setVisibility(View.GONE);
		player.setState(PlaybackState.NORMAL);
		player.pause();
		lastPageTurnTime = System.currentTimeMillis();
	}

	/**
	 * Needs loaded audio and a current record. Recomputes the record's index and seeks to its
	 * start, unlike continuePlayback, which carries on from the paused position.
	 */
	public void resumePlayback() {
		if (TextUtils.isEmpty(lastPlayedId)) {
			return;
		}
		if (currentRecord == null) {
			return;
		}
		playButton.setVisibility(View.GONE);
		if (player.getDuration() > 0) {
			stopButton.setVisibility(View.VISIBLE);
		}
		// Modes other than single read get USER_PAUSE state before restarting.
		if (player.getPlayType() != PlayMode.SIGGLE_DIANDU) {
			player.setState(PlaybackState.USER_PAUSE);
		}
		currentRecordIndex = indexOfRecord(currentRecord);
		playRecord(currentRecord);
	}

	/**
	 * Resumes from where the player paused, using start2, under the same preconditions as
	 * resumePlayback.
	 */
	public void continuePlayback() {
		if (TextUtils.isEmpty(lastPlayedId)) {
			return;
		}
		if (currentRecord == null) {
			return;
		}
		playButton.setVisibility(View.GONE);
		if (player.getDuration() > 0) {
			stopButton.setVisibility(View.VISIBLE);
		}
		if (player.getPlayType() != PlayMode.SIGGLE_DIANDU) {
			player.setState(PlaybackState.USER_PAUSE);
		}
		player.start2();
	}

	/**
	 * Sets anchor visibility on every live page. When anchors are being shown during playback, it
	 * also highlights the anchor in the current group whose flags equal the current record's
	 * sequence.
	 */
	private void setAnchorsVisible(boolean show) {
		if (pageContainer != null) {
			int childCount = pageContainer.getChildCount();
			for (int i = 0; i < childCount; i++) {
				((AnchorImageView) pageContainer.getChildAt(i)).setIshowAnchor(show);
			}
			if (show && player.isPlaying()) {
				List<Anchor> list = anchorGroups.get(anchorGroupIndex);
				if (list != null) {
					for (Anchor anchor : list) {
						if (anchor.flags == currentRecord.sequence) {
							currentAnchorImage.setCurrentClickAnchor(anchor);
							lastAnchorId = anchor.flags;
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * lastPlayedId is set even when loadAudio goes on to a download, a dialog or a no-network
	 * toast, so a later tap on the same audio is treated as already loaded.
	 */
	void startPlaybackFromRecord() {
		chineseText.setText(currentRecord.shortName);
		loadAudio(currentRecord);
		lastPlayedId = currentRecord.audioUri;
	}

	/**
	 * Cached audio plays at once. Otherwise a book with a local database either goes through the
	 * update check or asks ContentWorker for the unit's text, and a book without one streams
	 * through playOnline.
	 */
	private void loadAudio(CatalogQuery.CatalogItem record) {
		if (AudioDownloader.isAudioCached(record.audioUri)) {
			playAudio(record.audioUri);
		} else {
			String bookDir = BookPackageUtils.getBookResource(this);
			if (BookDownloadItem.getInstance(bookDir).isDbExists()) {
				if (DownloadHelper.hasUpdate(this, 1, bookDir)) {
					playWithUpdateCheck(bookDir, record.audioUri);
				} else {
					requestAudioUrl(bookDir, record.parentId);
				}
			} else {
				playOnline(record.audioUri);
			}
		}
	}

	private void playWithUpdateCheck(String bookDir, String audioUri) {
		// On mobile data it plays only if mobile voice is enabled, and otherwise points to
		// settings. On other networks with no pending or offline download, it asks whether to
		// update the book first; in the remaining cases it downloads and plays.
		if (NetworkUtils.isNetworkAvailable(this)) {
			if (NetworkUtils.isMobileNetwork(this)) {
				if (SettingStore.getMobileVoice(this)) {
					downloadAndPlay(audioUri);
				} else {
					UiUtil.showConfirmDialog(this, R.string.dialog_net_play_setting,
							R.string.go_to_setting, null, null);
				}
			} else if (!DownloadHelper.isPending(bookDir)
					&& !DownloadHelper.isOfflineBook(bookDir)) {
				showConfirmDialog(R.string.force_update_book_voice_dialog_text_wifi, R.string.update,
						R.string.cancel, new DualArgClickListener(this, audioUri, bookDir),
						new StringArgClickListener(this, audioUri));
			} else {
				downloadAndPlay(audioUri);
			}
		} else {
			UiUtil.showShortToastRes(this, R.string.net_is_not_word);
		}
	}

	/**
	 * Type 1 text query for the unit; ResultStringCallback carries on with the result.
	 */
	private void requestAudioUrl(String bookDir, int unitId) {
		ContentWorker.getInstance().queryText(1, bookDir, unitId, new ResultStringCallback(this));
	}

	/**
	 * Like playWithUpdateCheck without the update question: mobile data needs mobile voice
	 * enabled, and no network only shows a toast.
	 */
	void playOnline(String audioUri) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			if (NetworkUtils.isMobileNetwork(this)) {
				if (SettingStore.getMobileVoice(this)) {
					downloadAndPlay(audioUri);
				} else {
					UiUtil.showConfirmDialog(this, R.string.dialog_net_play_setting,
							R.string.go_to_setting, null, null);
				}
			} else {
				downloadAndPlay(audioUri);
			}
		} else {
			UiUtil.showShortToastRes(this, R.string.net_is_not_word);
		}
	}

	private void showConfirmDialog(int messageRes, int positiveRes, int negativeRes,
			View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage(messageRes);
		dialog.setNegativeText(negativeRes);
		dialog.setPositiveText(positiveRes);
		// The wrappers receive the dialog, and the negative one accepts a null listener, as the
		// settings prompt passes.
		dialog.setNegativeListener(new NullableClickWrapper(this, negativeListener, dialog));
		dialog.setPositiveListener(new ClickWrapper(this, positiveListener, dialog));
		dialog.show();
	}

	/**
	 * While the download runs, paging is locked and the loading view shows; AudioDownloadListener
	 * receives the outcome for this URI.
	 */
	private void downloadAndPlay(String audioUri) {
		if (!AudioDownloader.isAudioCached(audioUri)) {
			pager.setScrollable(false);
			loadingView.setVisibility(View.VISIBLE);
			new AudioDownloader().startAudioDownload(this, audioUri, new AudioDownloadListener(this, audioUri));
		} else {
			playAudio(audioUri);
		}
	}

	/**
	 * Does nothing after onDestroy or without a current record, so late download callbacks cannot
	 * start audio.
	 */
	final void playAudio(String audioUri) {
		if (!destroyed && currentRecord != null && currentRecord != null) {
			// Remote URLs are mapped to their downloaded local path.
			if (audioUri.startsWith("http:") || audioUri.startsWith("https:")) {
				audioUri = AudioDownloader.getAudioPath(audioUri);
			}
			// AB repeat locks paging because seekToRecord moves the pager itself.
			if (playMode == PlayMode.AB_REPEAT) {
				pager.setScrollable(false);
			} else {
				pager.setScrollable(true);
			}
			// A fresh player is built on every load with the current pause and speed, and the old
			// one is released first.
			if (player != null) {
				player.release();
				player = null;
			}
			player = PlayerFactory.create(true, pauseDurationMs, playbackSpeed);
			List<Integer> anchorIds = collectAnchorIds();
			// The repeat counters are sized to the section's record count, one slot per anchor id
			// given to the player.
			pageRepeatCounts = null;
			pageRepeatCounts = new int[anchorIds.size()];
			player.configureDelay(pauseDurationMs, true);
			player.load(audioUri, this, anchorIds, playMode);
			playRecord(currentRecord);
			stopButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * audioSt of each record in the current section, in list order; these are the positions the
	 * player indexes by currentRecordIndex. The list is empty when the section is unknown.
	 */
	private List<Integer> collectAnchorIds() {
		List<Integer> anchorIds = new ArrayList<Integer>();
		if (currentUnitPages != null) {
			List<CatalogQuery.CatalogItem> list = currentUnitPages.get(currentSectionId);
			if (list != null) {
				for (CatalogQuery.CatalogItem r : list) {
					anchorIds.add(r.audioSt);
				}
			}
		}
		return anchorIds;
	}

	/**
	 * Shown in place of playback while the page prompt setting is on; PopupCloseListener handles
	 * its closing.
	 */
	private void showWordTipPopup(Anchor anchor, float touchX, float touchY) {
		TourHighlightView tourHighlightView = new TourHighlightView(this);
		tourHighlightView.show(currentAnchorImage, anchor, new String[]{UiUtil.getStringRes(getApplicationContext(),
				R.string.click_anchor_tips)},
				touchX, touchY, new PopupCloseListener(this));
	}

	/**
	 * Used for taps outside an AB range. resetPlayback ends AB mode first, so the tap then plays
	 * as a plain single read.
	 */
	private void jumpToAnchor(Anchor anchor, int sequence) {
		resetPlayback();
		playFromAnchor(anchor, sequence);
	}

	/**
	 * Keeps the scrollEnabled flag in step with the pager; onAnchorLongTouch reads the flag to
	 * ignore new lookups while one is open.
	 */
	void setScrollEnabled(boolean enabled) {
		if (enabled) {
			pager.setScrollable(true);
			scrollEnabled = true;
		} else {
			pager.setScrollable(false);
			scrollEnabled = false;
		}
	}

	@Override
	public void onAnchorLongTouch(AnchorImageView view, Page page,
			float x, float y) {
		// A lookup is already in progress while paging is disabled.
		if (!scrollEnabled) {
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			UiUtil.showShortToastRes(getApplicationContext(),
					R.string.page_query_word_no_net_tips);
			return;
		}
		// Paging stays locked until a listener calls setScrollEnabled again.
		setScrollEnabled(false);
		// The dialog is created once and reused; its cancel listener is set only at creation.
		if (queryWordDialog == null) {
			queryWordDialog = new WordQueryDialog(this);
			queryWordDialog.setOnCancelListener(new ReadCancelDialogListener(this));
		}
		// The request carries the touch point, truncated to whole pixels, and the page image URI;
		// the response and error listeners get this activity.
		queryWordRequest = new LongToucheQueryWordRequest((int) x, (int) y,
				page.imageUri, new NetworkInfoResponse(this),
				new NetworkInfoErrorListener(this));
		queryWordDialog.show();
		RequestQueueProvider.getQueue(getApplicationContext()).add(
				queryWordRequest);
	}

	/**
	 * Ignored while the loading animation is visible. With the page prompt on, it shows the tip
	 * instead of playing. In AB mode the first two taps set the endpoints. After that, a tap
	 * inside the range plays in place and a tap outside ends AB mode through jumpToAnchor.
	 */
	@Override
	public void onAnchorClick(Anchor anchor, int pageIndex,
			int sequence, float touchX, float touchY) {
		if (loadingAnimView.getVisibility() == View.GONE) {
			if (SettingStore.getPagePrompt(getApplicationContext())) {
				showWordTipPopup(anchor, touchX, touchY);
				return;
			}
			if (playMode == PlayMode.AB_REPEAT) {
				if (abEndRecord == null || abStartRecord == null) {
					setAbRepeatAnchor(anchor, sequence);
					return;
				}
				CatalogQuery.CatalogItem r = findRecord(anchor.endTime, sequence);
				if (r == null) {
					return;
				}
				// In one section the range is sequence abEndRecord to abStartRecord inclusive:
				// with endpoints 2 and 7, a tap on 5 plays in place and a tap on 9 jumps.
				if (isAbRepeatSameUnit()) {
					if (r.sequence >= abEndRecord.sequence
							&& r.sequence <= abStartRecord.sequence) {
						playFromAnchor(anchor, sequence);
					} else {
						jumpToAnchor(anchor, sequence);
					}
				} else {
					// Across sections, taps in the earlier endpoint's section count from its
					// sequence onward and taps in the later section count up to its sequence.
					// Other sections are compared by parentId.
					if (r.parentId == abEndRecord.parentId) {
						if (r.sequence < abEndRecord.sequence) {
							jumpToAnchor(anchor, sequence);
						} else {
							playFromAnchor(anchor, sequence);
						}
					} else if (r.parentId < abStartRecord.parentId) {
						playFromAnchor(anchor, sequence);
					} else if (r.parentId == abStartRecord.parentId) {
						if (r.sequence > abStartRecord.sequence) {
							jumpToAnchor(anchor, sequence);
						} else {
							playFromAnchor(anchor, sequence);
						}
					} else {
						jumpToAnchor(anchor, sequence);
					}
				}
			} else {
				playFromAnchor(anchor, sequence);
			}
		}
	}

	/**
	 * The first tap stores abEndRecord and remembers the page and anchor so setPrimaryItem can
	 * re-highlight it. The second tap stores abStartRecord, orders the pair by parentId and then
	 * sequence, and starts the loop. Taps at sequence 7 then 2 in one section are swapped, so
	 * playback starts at 2 and loops after 7. If either lookup fails, the second step waits for
	 * another tap.
	 */
	private void setAbRepeatAnchor(Anchor anchor, int sequence) {
		if (abEndRecord == null) {
			abStartPageIndex = currentPageIndex;
			selectedAnchor = anchor;
			currentSectionId = anchor.endTime;
			abEndRecord = findRecord(anchor.endTime, sequence);
			currentAnchorImage.setCurrentClickAnchor(anchor);
			abRepeatTipsView.setTips(UiUtil.getStringRes(getApplicationContext(), R.string.choose_repeat_end));
		} else {
			abStartRecord = findRecord(anchor.endTime, sequence);
			if (abEndRecord != null && abStartRecord != null) {
				if (abEndRecord.parentId > abStartRecord.parentId) {
					swapAbRepeatRecords();
				} else if (abEndRecord.parentId == abStartRecord.parentId) {
					if (abEndRecord.sequence > abStartRecord.sequence) {
						swapAbRepeatRecords();
					}
				}
				currentRecord = abEndRecord;
				abRepeatTipsView.hide();
				startAbRepeat();
			}
		}
	}

	private void swapAbRepeatRecords() {
		CatalogQuery.CatalogItem temp = abEndRecord;
		abEndRecord = abStartRecord;
		abStartRecord = temp;
	}

	/**
	 * Makes the tapped record current and clears the repeat counters. If playback is paused with
	 * the play button showing, it resumes from this record. Otherwise new audio loads, the same
	 * audio seeks, and an idle gendu seeks without reloading. The anchor is highlighted by hand
	 * only for single read or single repeat, because the continuous modes highlight as they step.
	 */
	private void playFromAnchor(Anchor anchor, int sequence) {
		currentSectionId = anchor.endTime;
		currentRecord = findRecord(anchor.endTime, sequence);
		resetAnchorCounts();
		if (!player.isPlaying() && playButton.getVisibility() == View.VISIBLE) {
			resumePlayback();
			currentAnchorImage.setCurrentClickAnchor(anchor);
		} else if (currentRecord != null) {
			showTranslation(currentRecord.shortName);
			if (!currentRecord.audioUri.equals(lastPlayedId)) {
				player.reset();
				startPlaybackFromRecord();
			} else {
				if (!player.isPlaying()) {
					if (getPlayMode() == PlayMode.GENDU) {
						playRecord(currentRecord);
					} else {
						startPlaybackFromRecord();
					}
				} else {
					playRecord(currentRecord);
				}
			}
			if (getPlayMode() == PlayMode.SIGGLE_DIANDU || singleRepeat) {
				currentAnchorImage.setCurrentClickAnchor(anchor);
			}
		}
	}

	/**
	 * Moves the pager to the first endpoint's page and sets its index before switchPlayMode, which
	 * then seeks there or loads its audio.
	 */
	private void startAbRepeat() {
		seekToRecord(abEndRecord);
		currentRecordIndex = indexOfRecord(abEndRecord);
		switchPlayMode(PlayMode.AB_REPEAT);
		UiUtil.showShortToastRes(getApplicationContext(),
				R.string.ab_mode_scroll_tips);
	}

	/**
	 * Position of the record in its section, compared by identity. If it is absent, the previous
	 * currentRecordIndex is kept. With a null record or no section map, it finishes the activity
	 * and returns 0.
	 */
	int indexOfRecord(CatalogQuery.CatalogItem record) {
		int index = 0;
		if (record != null && currentUnitPages != null) {
			List<CatalogQuery.CatalogItem> list = currentUnitPages.get(record.parentId);
			if (list != null) {
				int size = list.size();
				for (; index < size; index++) {
					if (list.get(index) == record) {
						return index;
					}
				}
			}
			index = currentRecordIndex;
		} else {
			finish();
			index = 0;
		}
		return index;
	}

	/**
	 * Turns the pager only when the record's page differs from the last one sought, and sets
	 * suppressPageChange before doing so.
	 */
	void seekToRecord(CatalogQuery.CatalogItem r) {
		int pageIndex = indexOfUnit(r.pageNo);
		if (lastPageIndex != pageIndex) {
			suppressPageChange = true;
			pager.setCurrentItem(pageIndex);
			currentPageIndex = pageIndex;
		}
		lastPageIndex = pageIndex;
	}

	/**
	 * An empty text hides the panel, which refreshAnchorHighlights relies on. Nothing changes
	 * while translation is off.
	 */
	private void showTranslation(String chineseText) {
		if (!translateEnabled) {
			return;
		}
		if (!TextUtils.isEmpty(chineseText)) {
			translatePanel.setVisibility(View.VISIBLE);
			this.chineseText.setText(chineseText);
		} else {
			translatePanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the section by endTime and returns the record whose id matches. As side effects it
	 * sets anchorGroupIndex to the key's position in currentUnitPages, which is -1 when the key is
	 * absent, and sets currentRecordIndex when a record is found. Returns null when there is no
	 * page view or no section map.
	 */
	private CatalogQuery.CatalogItem findRecord(int endTime, int recordId) {
		if (currentAnchorImage != null && currentUnitPages != null) {
			List<CatalogQuery.CatalogItem> list = currentUnitPages.get(endTime);
			anchorGroupIndex = currentUnitPages.indexOfKey(endTime);
			if (list != null) {
				int index = 0;
				for (CatalogQuery.CatalogItem r : list) {
					if (r.id == recordId) {
						currentRecordIndex = index;
						return r;
					}
					index++;
				}
			}
		}
		return null;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while loading and closes the settings panel before leaving. Any
		// exception simply finishes the activity.
		try {
			if (loadingAnimView.getVisibility() != View.VISIBLE) {
				if (settingsView.isPanelShowing()) {
					settingsView.hidePanel();
				} else {
					super.onBackPressed();
				}
			}
		} catch (Exception e) {
			finish();
		}
	}

	public PlayMode getPlayMode() {
		// Reads the mode from the player, which can differ from the playMode field until playAudio
		// loads audio with the field's value.
		return player.getPlayType();
	}

	/**
	 * First page index from startIndex onward that has any anchors, or -1 when none is found or
	 * startIndex is already past the end.
	 */
	private int findNextUnitWithAnchors(int startIndex) {
		int totalUnits = pageList.size();
		if (startIndex != totalUnits) {
			for (int i = startIndex; i < totalUnits; i++) {
				Anchor[] anchors = pageList.get(i).anchors;
				if (anchors != null && anchors.length > 0) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * Runs when the audio reaches its end. In the continuous modes it moves to the next anchor
	 * group on the same page if there is one. Otherwise it resets on the last page, or turns to
	 * the next page with anchors and starts from its group 0. Example with ten pages: on page 4
	 * with group 2 of 3 done, it searches from page 5. Single read resets instead.
	 */
	private void advanceNext(int duration, int position, int index) {
		PlayMode playType = getPlayMode();
		if (playType == PlayMode.LIANDU || playType == PlayMode.GENDU
				|| playType == PlayMode.AB_REPEAT) {
			if (currentPageIndex <= pageList.size() - 1) {
				// 翻页模式下自动翻下一页
				if (currentPageIndex < pageList.size() - 1) {
					currentPageIndex = (Integer) currentAnchorImage.getTag()
							+ 1;
				}
				int anchorGroupsSize = anchorGroups.size();
				if (anchorGroupsSize > 1 && anchorGroupIndex < anchorGroupsSize - 1) {
					anchorGroupIndex++;
				} else {
					// Only the last page ends it; currentPageIndex already names the next page.
					if ((Integer) currentAnchorImage.getTag() >= pageList.size() - 1) {
						resetPlayback();
						return;
					}
					anchorGroupIndex = 0;
					currentPageIndex = findNextUnitWithAnchors(currentPageIndex);
					if (currentPageIndex == -1) {
						resetPlayback();
						return;
					}
					pager.setCurrentItem(currentPageIndex);
					if (playType == PlayMode.AB_REPEAT) {
						// AB repeat on a new page restarts from that page's first group instead of
						// re-entering liandu or gendu.
						startPlayModeOnGroup(playType);
						return;
					}
				}
				if (playType == PlayMode.LIANDU) {
					startLianduMode();
				} else if (playType == PlayMode.GENDU) {
					startGenduMode();
				} else {
					startPlayModeOnGroup(playType);
				}
			}
		} else {
			anchorGroupIndex = 0;
			resetPlayback();
		}
	}

	/**
	 * Starts the given mode from the first anchor of the current group. currentRecordIndex is
	 * forced to 0 after findRecord, since that anchor is taken as the section's first record.
	 */
	private void startPlayModeOnGroup(PlayMode playMode) {
		List<Anchor> list = anchorGroups.get(anchorGroupIndex);
		if (list != null && list.size() != 0) {
			Anchor anchor = list.get(0);
			currentSectionId = anchor.endTime;
			currentRecord = findRecord(anchor.endTime, anchor.startTime);
			currentRecordIndex = 0;
			switchPlayMode(playMode);
		}
	}

	/**
	 * Points anchorGroupIndex at the first group whose first anchor's endTime equals parentId. It
	 * is left unchanged when none matches. Groups are never empty, because setPrimaryItem creates
	 * each one with an anchor.
	 */
	private void selectAnchorGroupByUnit(int parentId) {
		int anchorGroupSize = anchorGroups.size();
		for (int i = 0; i < anchorGroupSize; i++) {
			if (anchorGroups.get(i).get(0).endTime == parentId) {
				anchorGroupIndex = i;
				break;
			}
		}
	}

	private void finishWithoutRecords() {
		resetPlayback();
		finish();
	}

	/**
	 * Finishes the activity when an AB endpoint is missing; otherwise reports whether both
	 * endpoints share a section.
	 */
	private boolean isAbRepeatSameUnit() {
		if (abEndRecord == null || abStartRecord == null) {
			finishWithoutRecords();
			return false;
		}
		return abEndRecord.parentId == abStartRecord.parentId;
	}

	/**
	 * Past the end of the section's last record, it clears the highlights. It returns true outside
	 * AB mode so advanceToRecord stops stepping, while AB mode goes on to its own end check.
	 */
	private boolean checkLastRecord(List<CatalogQuery.CatalogItem> list, int position) {
		if (list.size() > 0
				&& position >= list.get(list.size() - 1).audioEn) {
			refreshAnchorHighlights();
			return playMode != PlayMode.AB_REPEAT;
		}
		return false;
	}

	private void resetAnchorCounts() {
		if (pageRepeatCounts != null && pageRepeatCounts.length > 0) {
			int count = pageRepeatCounts.length;
			for (int i = 0; i < count; i++) {
				pageRepeatCounts[i] = 0;
			}
		}
	}

	/**
	 * Same section: once position passes the later record's end, MSG_ADVANCE is sent, delayed by
	 * pauseDurationMs only when that record closes its section and otherwise sent at once.
	 * Different sections: once the later section passes the later record's end, playback jumps
	 * back to the earlier endpoint and restarts. Returns true when it has handled the step.
	 */
	private boolean checkAbRepeatEnd(int position) {
		if (currentRecord != null && playMode == PlayMode.AB_REPEAT) {
			if (abStartRecord == null || abEndRecord == null) {
				finishWithoutRecords();
				return true;
			}
			if (isAbRepeatSameUnit()) {
				if (position >= abStartRecord.audioEn) {
					List<CatalogQuery.CatalogItem> list = currentUnitPages.get(currentSectionId);
					int delay = list.get(list.size() - 1) == abStartRecord ? pauseDurationMs : 0;
					resetAnchorCounts();
					Message msg = handler.obtainMessage();
					msg.what = MSG_ADVANCE;
					handler.sendMessageDelayed(msg, delay);
					return true;
				}
			} else {
				if (currentRecord.parentId == abStartRecord.parentId
						&& position > abStartRecord.audioEn) {
					seekToRecord(abEndRecord);
					currentRecord = abEndRecord;
					currentRecordIndex = indexOfRecord(currentRecord);
					switchPlayMode(playMode);
					resetAnchorCounts();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Pauses only when a pause is configured, then shows the stop button and sends MSG_RESUME_PLAY
	 * after pauseDurationMs. With 0 the message is queued at once.
	 */
	private void advanceToPlayPauseDelay() {
		if (pauseDurationMs > 0) {
			stopPlayback();
		}
		playButton.setVisibility(View.GONE);
		stopButton.setVisibility(View.VISIBLE);
		Message msg = handler.obtainMessage();
		msg.what = MSG_RESUME_PLAY;
		handler.sendMessageDelayed(msg, pauseDurationMs);
	}

	/**
	 * With repeatCount 3, a record's counter goes 0 to 1, then 1 to 2, with a pause after each,
	 * and at 2 the check fails, so the record plays three times in all before stepping on.
	 */
	private boolean checkRepeatCount(int position) {
		if (currentRecord != null && pageRepeatCounts != null
				&& currentRecordIndex < pageRepeatCounts.length
				&& position >= currentRecord.audioEn) {
			int count = pageRepeatCounts[currentRecordIndex];
			if (count < this.repeatCount - 1) {
				pageRepeatCounts[currentRecordIndex] = count + 1;
				advanceToPlayPauseDelay();
				return true;
			}
		}
		return false;
	}

	/**
	 * index is the record the player has reached. Repeats come first; then the section's
	 * last-record and AB checks. The record is made current, the pager follows its page, and its
	 * anchor is highlighted once, with the translation updated. With index -1, the last anchor's
	 * highlight is cleared once its record ends.
	 */
	private void advanceToRecord(int duration, int position, int index) {
		if (checkRepeatCount(position)) {
			return;
		}
		if (index != -1 && currentUnitPages != null && currentAnchorImage != null) {
			List<CatalogQuery.CatalogItem> list = currentUnitPages.get(currentSectionId);
			if (list == null || list.size() == 0 || index >= list.size()
					|| checkLastRecord(list, position)) {
				return;
			}
			currentRecord = list.get(index);
			if (currentRecord == null || checkAbRepeatEnd(position)) {
				return;
			}
			seekToRecord(currentRecord);
			currentRecordIndex = index;
			selectAnchorGroupByUnit(currentRecord.parentId);
			List<Anchor> anchors = anchorGroups.get(anchorGroupIndex);
			if (lastAnchorId != currentRecord.sequence && anchors != null) {
				for (Anchor anchor : anchors) {
					if (anchor.flags == currentRecord.sequence) {
						currentAnchorImage.setCurrentClickAnchor(anchor);
						lastAnchorId = anchor.flags;
						break;
					}
				}
			}
			showTranslation(currentRecord.shortName);
		} else if (currentUnitPages != null && currentAnchorImage != null
				&& currentRecord != null) {
			List<Anchor> list = anchorGroups.get(anchorGroupIndex);
			if (list != null && list.size() > 0) {
				Anchor anchor = list.get(list.size() - 1);
				if (anchor != null && anchor.flags == currentRecord.sequence
						&& position >= currentRecord.audioEn) {
					refreshAnchorHighlights();
				}
			}
		}
	}

	/**
	 * Clears the highlight on the current view and on the views at child positions next to
	 * currentPageIndex, then hides the translation.
	 */
	final void refreshAnchorHighlights() {
		if (currentAnchorImage != null) {
			currentAnchorImage.clearCurrentAnchor();
		}
		if (pageContainer != null) {
			int childCount = pageContainer.getChildCount();
			if (pageContainer != null && childCount > 0) {
				if (currentPageIndex == 0) {
					refreshAnchorView(currentPageIndex + 1);
				} else if (currentPageIndex == pageList.size() - 1) {
					refreshAnchorView(currentPageIndex - 1);
				} else {
					refreshAnchorView(currentPageIndex + 1);
					refreshAnchorView(currentPageIndex - 1);
				}
			}
			showTranslation("");
		}
	}

	private void refreshAnchorView(int position) {
		int childCount = pageContainer.getChildCount();
		// Positions outside the live children are skipped.
		if (position >= 0 && childCount != 0 && position < childCount) {
			AnchorImageView v = (AnchorImageView) pageContainer
					.getChildAt(position);
			if (v != null) {
				v.clearCurrentAnchor();
			}
		}
	}

	// 自动播放
	@Override
	public void onProgress(int duration, int position, int index) {
		// The end of the audio with anchor groups present goes to advanceNext. Otherwise single
		// repeat waits out the pause at each record's end, continuous modes step through records,
		// and single read resets at the record's end. A NullPointerException from any branch is
		// reported with this frame's location and finishes the screen.
		try {
			if (position == duration
					&& anchorGroups != null && anchorGroups.size() > 0) {
				advanceNext(duration, position, index);
			} else if (singleRepeat) {
				// 单句复读
				if (position >= currentRecord.audioEn) {
					advanceToPlayPauseDelay();
				}
			} else if (player.getPlayType() != PlayMode.SIGGLE_DIANDU) {
				advanceToRecord(duration, position, index);
			} else if (position >= currentRecord.audioEn) {
				anchorGroupIndex = 0;
				resetPlayback();
			}
		} catch (NullPointerException e) {
			StackTraceElement stackTraceElements = new Throwable()
					.getStackTrace()[0];
			AnalyticsHelper.trackErrorReport(stackTraceElements.getFileName() + ":"
					+ stackTraceElements.getLineNumber(), e.toString(),
					"error_report_other", "error_report_activity");
			finish();
		}
	}

	/**
	 * First index whose pageNo matches, or -1.
	 */
	private int indexOfUnit(String pageNo) {
		int i = 0;
		Page page;
		for (Iterator<Page> iterator = pageList.iterator(); iterator.hasNext();) {
			page = iterator.next();
			if (page.pageNo.equals(pageNo)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * Returns everything to single read: it closes the word dialog, drops pending messages, clears
	 * AB endpoints and flags, unlocks paging, resets the player, restyles liandu and AB as off,
	 * turns single repeat off and clears the highlights. Setting lastPageIndex to -1 makes the
	 * next seekToRecord always turn the pager.
	 */
	final void resetPlayback() {
		closeQueryDialog();
		handler.removeCallbacksAndMessages(null);
		selectedAnchor = null;
		playButton.setVisibility(View.GONE);
		stopButton.setVisibility(View.GONE);
		suppressPageChange = false;
		autoAdvancePending = false;
		lastAnchorId = -1;
		currentRecordIndex = 0;
		playMode = PlayMode.SIGGLE_DIANDU;
		pager.setScrollable(true);
		abStartPageIndex = -1;
		hintShown = false;
		player.reset();
		abRepeatTipsView.hide();
		abEndRecord = null;
		abStartRecord = null;
		lianduIcon.setImageResource(R.drawable.ic_lianxu_pressed);
		lianduText.setTextColor(inactiveColor);
		abRepeatIcon.setImageResource(R.drawable.a_b_repeat_pressed);
		abRepeatText.setTextColor(inactiveColor);
		pager.setScrollable(true);
		resetPlayFlags();
		refreshAnchorHighlights();
		lastPageIndex = -1;
	}

	/**
	 * Cancelling the word dialog runs its cancel listener, which also drops the pending lookup.
	 */
	private void closeQueryDialog() {
		if (queryWordDialog != null) {
			queryWordDialog.dismiss();
		}
	}

	/**
	 * Turns single repeat off and styles its button as off.
	 */
	private void resetPlayFlags() {
		singleRepeat = false;
		singleRepeatClick(!singleRepeat);
	}

	/**
	 * Player state and type changes need no handling here.
	 */
	@Override
	public void onStateChanged(PlaybackState playerState) {
	}

	@Override
	public void onPlayTypeChanged(PlayMode playType) {
	}

	@Override
	protected void onDestroy() {
		// Cancels the open lookup, releases the player and marks the screen destroyed so playAudio
		// ignores late callbacks. Each receiver, callback and timer registered earlier is removed.
		// Everything runs in one try, so an exception skips the remaining releases.
		try {
			if (queryWordRequest != null) {
				queryWordRequest.cancel();
			}
			player.release();
			destroyed = true;
			NetworkStateListener.getInstance((Context) this).removeCallback(networkStateListener);
			LocalBroadcastManager.getInstance(getApplicationContext())
					.unregisterReceiver(chaciReceiver);
			alarm.cancelTimeout();
			unregisterReceiver(screenReceiver);
			if (currentAnchorImage != null) {
				currentAnchorImage.release();
			}
			handler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Supplies one AnchorImageView per page, reuses views the pager discards, and on each
	 * primary-page change rebuilds the activity's current-page state.
	 */
	class AnchorPagerAdapter extends PagerAdapter {
		final TouchReadActivity activity = TouchReadActivity.this;
		/**
		 * Views handed back by destroyItem, reused by instantiateItem before any new view is
		 * built.
		 */
		private final LinkedList<AnchorImageView> recycledViews;

		public AnchorPagerAdapter() {
			// Building the adapter hides and stops the loading animation that loadReadSettings
			// starts.
			loadingAnimView.setVisibility(View.GONE);
			Drawable drawable = loadingAnimView.getDrawable();
			if (drawable != null && (drawable instanceof AnimationDrawable)) {
				((AnimationDrawable) loadingAnimView.getDrawable()).stop();
			}
			recycledViews = new LinkedList<AnchorImageView>();
		}

		@Override
		public int getCount() {
			return pageList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			final AnchorImageView v = (AnchorImageView) view;
			// Each view is recycled before it is parked, so a reused view starts without its old
			// page.
			v.recycle();
			container.removeView(v);
			recycledViews.add(v);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			AnchorImageView v;
			// Only new views get the click listener, layout params and the pager's size; reused
			// views keep those from their first build.
			if (recycledViews.size() == 0) {
				v = new AnchorImageView(TouchReadActivity.this);
				v.setOnAnchorClickListener(TouchReadActivity.this);
				v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				v.setViewSize(pager.getWidth(), pager.getHeight());
			} else {
				v = recycledViews.removeFirst();
			}
			v.setIshowAnchor(SettingStore.getShowAnchor(getApplicationContext()));
			Page page = pageList.get(position);
			v.bindPage(hasOfflineData, page);
			container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// 使用 instantiateItem 加载 anchor
			if (anchorsByUnit.get(page.pageNo) == null) {
				Anchor[] anchors = page.anchors;
				if (anchors != null && anchors.length > 0) {
					List<Integer> anchorIds = collectAnchorIds(anchors);
					DictQueryWorker.getInstance().querySparse(27, anchorIds,
							new ChapterDataCallback(this, page, position));
				}
			}
			return v;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			// Runs on every settle but rebuilds only when the primary view changes. The view is
			// tagged with its position, which advanceNext reads.
			if (currentAnchorImage != object) {
				currentAnchorImage = (AnchorImageView) object;
				// Coming back to the AB start page while paused re-highlights the first chosen
				// anchor.
				if (playMode == PlayMode.AB_REPEAT
						&& abStartPageIndex == position && !isPlaying()) {
					currentAnchorImage.setCurrentClickAnchor(selectedAnchor);
				}
				currentAnchorImage.setTag(position);
				pageContainer = container;
				anchorGroups.clear();
				if (pageList != null && pageList.size() > 0) {
					currentUnit = pageList.get(position);
					currentUnitPages = anchorsByUnit.get(currentUnit.pageNo);
				}
				// Consecutive anchors with the same endTime form one group. endTimes 5, 5, 8, 8,
				// 8, 5 give key 0 with two anchors, key 1 with three, and key 2 with one. A later
				// run of an earlier endTime gets its own key.
				Anchor[] joinGroup = currentAnchorImage.getAnchors();
				if (joinGroup != null && joinGroup.length > 0) {
					int currentEndTime = 0;
					List<Anchor> joinUnitList = null;
					int key = 0;
					for (Anchor anchor : joinGroup) {
						if (anchor.endTime != currentEndTime) {
							joinUnitList = new ArrayList<Anchor>();
							anchorGroups.put(key, joinUnitList);
							joinUnitList.add(anchor);
							key++;
						} else
							joinUnitList.add(anchor);
						currentEndTime = anchor.endTime;
					}
				}
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object in) {
			return view == in;
		}
	}

	/**
	 * Any change of network type pauses playback; restore and loss do nothing.
	 */
	class PlaybackListener implements NetworkStateListener.NetworkStateCallback {

		@Override
		public void onNetworkChanged(String mNetworkType) {
			stopPlayback();
		}

		@Override
		public void onNetworkRestored(String mNetworkType) {
		}

		@Override
		public void onNetworkLost(String mNetworkType) {
		}
	}

	/**
	 * Takes the latest chaci support flag from the local broadcast and applies it to the panel.
	 */
	private class ChaciReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.melravan.norrazo.action.broadcast_diandu_chaci_request_finished"
					.equals(intent.getAction())) {
				supportsChaci = intent.getBooleanExtra(
						EXTRA_IS_SUPPORT_CHACI, false);
				updateChaciPanel();
			}
		}
	}
}
