/*
 * Shows a book's units as pages of a ViewPager, one ListView of word records per unit, and reads
 * the words' audio aloud one at a time or in continuous modes. onCreate reads the starting unit
 * id, binds views and loads settings; the unit list is then queried asynchronously and arrives in
 * onResult, which builds the pager, and each page asks for its own word records when first
 * instantiated. A tap on a voice button goes through playEntry, which either plays audio already
 * on disk or works through download and network checks before startPlayback loads it into the
 * player. In the LIANDU and GENDU modes, onProgress counts each word's repeats in playCounts and
 * posts PlayRunnable after playInterval, which calls playWordAt for the next index. currentPage,
 * currentWordIndex, playMode and manuallyPaused are shared by all these paths, and stopPlayback
 * must reset them before a new mode starts.
 */
package com.melravan.norrazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.database.ContentWorker;
import com.melravan.norrazo.database.DictQueryWorker;
import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.book.BookDownloadItem;
import com.melravan.norrazo.book.BookPackageUtils;
import com.melravan.norrazo.book.CatalogQuery;
import com.melravan.norrazo.book.WordBookQuery;
import com.melravan.norrazo.download.AudioDownloader;
import com.melravan.norrazo.download.DownloadHelper;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.player.Player;
import com.melravan.norrazo.player.PlayerFactory;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.NetworkStateListener;
import com.melravan.norrazo.utils.NetworkUtils;
import com.melravan.norrazo.utils.ScreenKeepAwake;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.view.AudioLoadingProcess;
import com.melravan.norrazo.view.ConfirmDialog;
import com.melravan.norrazo.view.ControllViewPager;
import com.melravan.norrazo.view.ReadSettingView;
import com.melravan.norrazo.view.ViewPagerIndicator;

import java.util.LinkedList;
import java.util.List;

/**
 *
 * 重点单词朗读页
 */
public class BookWordActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        WorkerBase.ResultListener,Player.PlayerListener {

    /**
     * Intent extra key for the starting unit; it is read first as an int and then, if that gives
     * 0, as a numeric string.
     */
    public static final String UNIT_ID_EXTRA = "unit_id";

    // *************************** 界面控件 *********************** //

    private RelativeLayout rootLayout;
    private ViewPagerIndicator indicator;
    ControllViewPager viewPager;
    private TextView titleView;
    private View backButton;

    // ViewPager
    private WordPagerAdapter pagerAdapter;

    private View playButton, pauseButton;
    private View lianduButton, genduButton;
    private TextView lianduText, genduText;
    private ImageView lianduIcon, genduIcon;
    AudioLoadingProcess loadingView;

    private View wordCardButton;
    private View settingButton;
    ReadSettingView settingView;
    View maskLayer;

    // 跟读,循环等完成对话框
    ConfirmDialog completeDialog;

    // ********************* 回调与广播器 ************************** //

    private Handler handler;
    private WordDetailReceiver wordDetailReceiver;
    private NetworkListener networkListener;

    // **************************** 变量区 ************************ //

    private int whiteColor;
    private int dimTextColor;
    private int themeColor;

    /**
     * Repeat counters for each word in the running mode, indexed like currentWords; startPlayMode
     * replaces it with a zeroed array, so counts restart on every mode start.
     */
    private int[] playCounts;

    /**
     * Checked by onPageSelected before it stops playback on a page change; stopPlayback sets it to
     * false.
     */
    boolean isPlaying;
    /**
     * Set only by pausePlayback; while it is true, playWordAt does nothing and onProgress neither
     * counts nor schedules the next word.
     */
    private boolean manuallyPaused;
    private boolean pendingFlag;

    /**
     * Once true, later Wi-Fi taps in playAfterNetworkCheck skip the update prompt for the rest of
     * this activity's life.
     */
    private boolean wifiPromptShown;

    // 控制循环的runnable
    private PlayRunnable playRunnable;

    private List<CatalogQuery.CatalogItem> units;
    private List<WordBookQuery.WordRecord> currentWords;
    private Player player;

    /**
     * 0 means no unit was passed, which findUnitIndex maps to the first page.
     */
    private int unitId;
    /**
     * Position in currentWords of the word being read in a continuous mode; advanced by onProgress
     * and playWordAt, reset to 0 by stopPlayback.
     */
    private int currentWordIndex;

    /**
     * Pager position of the visible unit, also the key into wordListAdapters and the pager
     * adapter's listViews.
     */
    int currentPage;

    /**
     * Delay in milliseconds between the end of one reading and the next PlayRunnable call;
     * readCount is the number of readings per word, useOriginalText picks which audio and text
     * fields of a record are used.
     */
    int playInterval;
    int readCount;
    float speed;
    boolean useOriginalText = true;

    /**
     * SIGGLE_DIANDU is the idle single-tap state; stopPlayback always returns to it, and only
     * startPlayMode sets LIANDU or GENDU.
     */
    Player.PlayMode playMode = Player.PlayMode.SIGGLE_DIANDU;

    /** 控制屏幕常亮 */
    private ScreenKeepAwake screenKeepAwake;

    /**
     * Word list adapters keyed by page position; a page without an entry has not finished loading
     * its words.
     */
    SparseArray<WordListAdapter> wordListAdapters;


    // ************************** 重载方法 ************************** //


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取传入的参数
        unitId = getIntent().getIntExtra(UNIT_ID_EXTRA, 0);
        // getIntExtra returns the default 0 when the extra was sent as a string, so the string
        // form is tried; Integer.valueOf throws NumberFormatException on non-numeric text.
        if (unitId == 0) {
            String extra = getIntent().getStringExtra(UNIT_ID_EXTRA);
            if (!TextUtils.isEmpty(extra)) {
                unitId = Integer.valueOf(extra);
            }
        }

        setContentView(R.layout.activity_bookword);

        screenKeepAwake = new ScreenKeepAwake(getWindow());
        // 15 * 60 * 1000 gives 900,000 ms, i.e. 15 minutes; onDestroy cancels this timeout.
        screenKeepAwake.keepScreenOnFor(15 * 60 * 1000L);

        // 颜色值
        whiteColor = UiUtil.getColorRes(getApplicationContext(), R.color.white);
        dimTextColor = UiUtil.getColorRes(getApplicationContext(), R.color.white_half_transparent);

        // 网络监听器
        networkListener = new NetworkListener();
        // Registered here and removed in onDestroy, so network loss can pause playback while the
        // screen exists.
        NetworkStateListener.getInstance(this).addCallback(networkListener);

        // bindViews must run before loadSettings, which writes to settingView and would otherwise
        // hit a null reference; the word receiver is registered last.
        themeColor = UiUtil.getColorRes(getApplicationContext(), R.color.main_color_boy);

        // 绑定控件
        bindViews();

        // 加载参数设置
        loadSettings();

        // 注册广播
        registerWordReceiver();
    }

    @Override
    protected void onResume() {
        setStatusBarDark(false);
        super.onResume();
        AnalyticsHelper.trackEvent(this, "book_word_resume");
    }

    /** 加载参数设置 */
    private void loadSettings() {
        SettingStore.SettingRecord record = SettingStore.getSettings(getApplicationContext());
        this.readCount = record.text8Second;
        this.speed = record.text8Scale;
        this.playInterval = record.text8First;
        this.useOriginalText = record.text8Enabled;

        // 创建播放器
        this.player = PlayerFactory.create(speed);

        // 标题
        settingView.setLabels(
                UiUtil.getStringRes(getApplicationContext(), R.string.read_params_book_word_title),
                UiUtil.getStringRes(getApplicationContext(), R.string.read_params_book_word_interval),
                UiUtil.getStringRes(getApplicationContext(), R.string.read_params_book_word__interval_detail),
                UiUtil.getStringRes(getApplicationContext(), R.string.read_params_book_word_read_count)
        );

        // Pushes the values just read into settingView so the panel starts with the stored
        // settings.
        applyReadSettings(this.playInterval, this.readCount, this.speed, this.useOriginalText);

        // 初始化adapter
        wordListAdapters = new SparseArray<>();
        // The unit list of the current book is loaded asynchronously; it returns to onResult under
        // token 9, which must match the case there.
        int bookId = SettingStore.getBookId(this);
        DictQueryWorker.getInstance().queryListAlt(9, bookId, this);
    }


    /**
     * 应用参数设置并同步到 UI
     */
    final void applyReadSettings(int intervalMs, int repeatCount, float speed, boolean origin) {
        // These fields are read again at each word end in onProgress and in playWordAt, so a
        // change takes effect at the next repeat decision or delay.
        this.readCount = repeatCount;
        this.speed = speed;
        this.playInterval = intervalMs;
        this.useOriginalText = origin;

        settingView.setPlaySettings(intervalMs, repeatCount, speed, origin);
    }

    @Override
    protected void onDestroy() {
        // Tear-down goes through stopPlayback to drop pending PlayRunnable posts and then
        // unregisters the network callback and local receiver added in onCreate.
        player.release();
        stopPlayback();
        NetworkStateListener.getInstance(this).removeCallback(networkListener);
        unregisterWordReceiver();
        screenKeepAwake.cancelTimeout();
        super.onDestroy();
    }

    /**
     * 绑定界面控件和事件
     */
    private void bindViews() {
        showVolumeDialog();
        wordCardButton = findViewById(R.id.tv_word_card);
        settingView = (ReadSettingView) findViewById(R.id.view_setting);
        maskLayer = findViewById(R.id.tv_mask_layer);
        settingView.setIsShowReaptCount(true);
        settingView.setIsShowPronunciation(true);
        settingView.setIsShowSpeedPanel(false);
        settingView.setAnchorEnabled(false, false);
        settingView.setDefaultTime(1000);

        indicator = (ViewPagerIndicator) findViewById(R.id.view_bookword_indicator);
        viewPager = (ControllViewPager) findViewById(R.id.vp_bookword);
        titleView = (TextView) findViewById(R.id.book_word_title);
        backButton = findViewById(R.id.btn_back);
        rootLayout = (RelativeLayout) findViewById(R.id.book_word_root);
        playButton = findViewById(R.id.btn_play);
        pauseButton = findViewById(R.id.btn_pause);
        lianduButton = findViewById(R.id.btn_liandu);
        genduButton = findViewById(R.id.btn_gendu);

        lianduText = (TextView) findViewById(R.id.tv_liandu);
        genduText = (TextView) findViewById(R.id.tv_gendu);
        genduIcon = (ImageView) findViewById(R.id.iv_gendu);
        lianduIcon = (ImageView) findViewById(R.id.iv_liandu);

        loadingView = (AudioLoadingProcess) findViewById(R.id.view_loading_image);
        settingButton = findViewById(R.id.btn_setting);

        rootLayout.setBackgroundResource(R.color.main_color_boy);
        indicator.setIndicatorColorResource(R.color.main_color_boy);
        indicator.setTabTextColorResources(R.color.text_gray_999999, R.color.main_color_boy);

        // Every control routes to this activity's onClick; list rows are also wired to it in
        // WordListAdapter.getView and land in its final else branch.
        backButton.setOnClickListener(this);
        indicator.setOnPageChangeListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        lianduButton.setOnClickListener(this);
        genduButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        maskLayer.setOnClickListener(this);
        wordCardButton.setOnClickListener(this);

        settingView.setOnPageSettingClickListener(new ReadSettingChangeListener(this));
        settingView.setOnAnimationListener(new BookWordSettingListener(this));
    }

    /**
     * 刷新当前列表
     */
    final void refreshWordList() {
        // Only the current page's adapter is notified; other pages pick up highlight and text
        // changes the next time their rows are bound.
        if (wordListAdapters != null) {
            WordListAdapter adapter = wordListAdapters.get(currentPage);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResult(int token, Object result) {
        // A null result is ignored, so a failed unit query leaves the pager empty.
        if (result == null) {
            // 数据错误
        } else {
            switch (token) {
                // Other tokens fall through without effect.
                case 9: {
                    // 加载该书本的单元列表，完成后加载每个单元的内容
                    units = (List<CatalogQuery.CatalogItem>) result;
                    if (units != null) {
                        // 设置ViewPager
                        setupViewPager();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open settings panel; if super.onBackPressed throws
        // IllegalStateException, the activity is finished directly.
        try {
            if (settingView.isPanelShowing()) {
                settingView.hidePanel();
            } else {
                super.onBackPressed();
            }
        } catch (IllegalStateException e) {
            finish();
        }
    }

    /** 查找进入单元所在的position */
    private int findUnitIndex(int targetUnitId) {
        // 进入后，默认第一页
        int page = 0;
        // Linear scan that returns the index of the first unit whose id matches, or 0 when the id
        // is 0 or absent; e.g. ids [11, 12, 15] give 2 for 15 and 0 for 20. units must be loaded.
        if (targetUnitId != 0) {
            int count = units.size();
            for (int i = 0; i < count; i++) {
                if (targetUnitId == units.get(i).id) {
                    page = i;
                    break;
                }
            }
        }
        return page;
    }

    /**
     * 初始化ViewPager
     */
    private void setupViewPager() {
        // Runs only for the first unit result; currentPage is computed before setCurrentItem so
        // the pager opens on the unit from the intent.
        if (pagerAdapter == null) {
            pagerAdapter = new WordPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            currentPage = findUnitIndex(unitId);
            viewPager.setCurrentItem(currentPage);
            indicator.setViewPager(viewPager);
        }
    }

    /** 词典中是否有朗读的文本 */
    private boolean hasText(String oTitle) {
        // True for any non-null, non-empty audio text; used to decide whether a word can be read
        // at all.
        return !TextUtils.isEmpty(oTitle);
    }

    /**
     * 将一个单词朗读出来
     * 1)是否已下载
     * 2)发起下载并朗读
     */
    private void playEntry(final WordBookQuery.WordRecord entry) {
        // Scrolling stays locked while audio is being found; startPlayback and the no-network
        // branches unlock it.
        viewPager.setScrollable(false);

        // 检查音频是否已下载
        String title = getSpeakText(entry);
        // Decision ladder: audio on disk plays at once; otherwise the book package state chooses
        // between online playback when isDbExists is false, a network check when the package is
        // complete, an update prompt when hasUpdate reports one, and a direct text query in every
        // other case.
        if (AudioDownloader.isAudioDownloaded(title)) {
            startPlayback(title);
        } else {
            String bookPackage = BookPackageUtils.getBookResource(this);
            BookDownloadItem item = BookDownloadItem.getInstance(bookPackage);
            if (!item.isDbExists()) {
                playWithDialogCheck(title);
            } else if (DownloadHelper.isComplete(1, bookPackage)) {
                playAfterNetworkCheck(bookPackage, title);
            } else if (DownloadHelper.hasUpdate(this, 1, bookPackage)) {
                startWordAudio(bookPackage, entry.id);
            } else {
                playWordAudio(bookPackage, entry.id);
            }
        }
    }

    /** 联网之-检查是否允许非Wi-Fi 下播放，已下载则直接播放 */
    private void playAfterNetworkCheck(String bookPackage, String title) {
        // Mobile data plays only when the mobile voice setting is on, else a dialog offers the
        // setting. On another network with the package neither queued nor stopped, the first tap
        // shows the update prompt and later taps play directly; a queued or stopped package plays
        // directly. Without network, scrolling is unlocked and a toast shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (NetworkUtils.isMobileNetwork(this)) {
                if (SettingStore.getMobileVoice(this)) {
                    loadAndPlay(title);
                } else {
                    UiUtil.showConfirmDialog(this, R.string.dialog_net_play_setting, R.string.go_to_setting,
                            new BookWordScrollEnableClickListener(this),
                            new BookWordScrollEnableCancelListener(this));
                }
            } else if (!DownloadHelper.isQueued(bookPackage) && !DownloadHelper.isStopped(bookPackage)) {
                // 只提示一次
                if (wifiPromptShown) {
                    loadAndPlay(title);
                } else {
                    showConfirmDialog(R.string.force_update_book_voice_dialog_text_wifi, R.string.update, R.string.cancel,
                            new BookWordDoubleActionClickListener(this, title, bookPackage),
                            new BookWordSingleActionClickListener(this, title));
                    wifiPromptShown = true;
                }
            } else {
                loadAndPlay(title);
            }
        } else {
            viewPager.setScrollable(true);
            UiUtil.showShortToastRes(this, R.string.net_is_not_word);
        }
    }


    /** 联网之-下载单词音频 */
    private void startWordAudio(String bookPackage, int entryId) {
        // The confirmation dialog appears only off mobile data. On mobile data, or with no
        // network at all, the lookup goes ahead directly.
        if (NetworkUtils.isNetworkAvailable(this)) {// 有网络
            // On mobile data the text query runs at once; on other networks the dialog's listeners
            // get bookPackage and entryId to act on the user's choice.
            if (NetworkUtils.isMobileNetwork(this)) {
                playWordAudio(bookPackage, entryId);
            } else {
                showConfirmDialog(R.string.update_book_voice_dialog_text_wifi, R.string.update, R.string.cancel,
                        new BookWordSaveAndNavigateClickListener(this, bookPackage, entryId),
                        new BookWordSaveClickListener(this, bookPackage, entryId));
            }
        } else {
            playWordAudio(bookPackage, entryId);
        }
    }

    /** 获取单词文件路径，即时播放 */
    final void playWordAudio(String bookPackage, int entryId) {
        // The result comes back asynchronously in BookWordTextResultCallback; useOriginalText is
        // passed so the query follows the original/translation choice.
        ContentWorker.getInstance().queryTextFlag(1, bookPackage, entryId, useOriginalText, new BookWordTextResultCallback(this));
    }


    /** 联网下播放 */
    private void playWithDialogCheck(final String title) {
        // 检查是否联网
        if (NetworkUtils.isNetworkAvailable(this)) {
            // 是否移动网络
            if (NetworkUtils.isMobileNetwork(this)) {
                // Same mobile-data rule as playAfterNetworkCheck, with a locally built Cancel/Open
                // dialog and no Wi-Fi update prompt.
                if (SettingStore.getMobileVoice(this)) {
                    loadAndPlay(title);
                } else {
                    final ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.setMessage(R.string.dialog_net_play_setting);
                    dialog.setNegativeText(R.string.cancel);
                    dialog.setPositiveText(R.string.open);
                    dialog.setPositiveListener(new WordDownloadClickListener(this, dialog, title));
                    dialog.setNegativeListener(new WordLoginClickListener(this, dialog));
                    dialog.show();
                }
            } else {
                loadAndPlay(title);
            }
        } else {
            // Unlike playAfterNetworkCheck, this branch also hides the loading view.
            loadingView.setVisibility(View.GONE);
            viewPager.setScrollable(true);
            UiUtil.showShortToastRes(this,R.string.net_is_not_word);
        }
    }

    /** 显示弹框 */
    private void showConfirmDialog(int message, int confirm, int cancel, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        // A new dialog is built on every call; the caller's listeners are wrapped together with
        // the dialog instance before being attached.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(message);
        dialog.setNegativeText(cancel);
        dialog.setPositiveText(confirm);
        dialog.setNegativeListener(new WordChainedClickListener(this, cancelListener, dialog));
        dialog.setPositiveListener(new WordWrappedClickListener(this, confirmListener, dialog));
        dialog.show();
    }

    // ******************* 播放控制 ************************** //

    /** 播放 */
    final void startPlayback(String title) {
        // Returns early when the activity is finishing, so an asynchronous completion arriving
        // during shutdown loads no audio.
        if (isFinishing()) {
            return;
        }

        loadingView.setVisibility(View.GONE);
        viewPager.setScrollable(true);
        // reset stops the previous word before the new file loads; this activity is passed as
        // listener, so the player's progress reaches onProgress.
        player.reset();
        player.load(AudioDownloader.getAudioPath(title), this, null, Player.PlayMode.AUTO_PLAY);
        setVolumeDialogEnabled(true);

        // LIANDU and GENDU light their own icon and label and show the pause button; single-tap
        // mode keeps the play button visible.
        if (playMode ==  Player.PlayMode.LIANDU) {
            // 连读
            lianduIcon.setImageResource(R.drawable.ic_lianxu);
            lianduText.setTextColor(whiteColor);

            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        } else if (this.playMode == Player.PlayMode.GENDU) {
            // 跟读
            genduIcon.setImageResource(R.drawable.ic_speker);
            genduText.setTextColor(whiteColor);

            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        } else if (playMode ==  Player.PlayMode.SIGGLE_DIANDU) {
            // 单独朗读
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean shouldShowVolumeDialog() {
        // The volume dialog is offered only while the player reports playing.
        return player.isPlaying();
    }

    @Override
    public void onStateChanged(Player.PlaybackState state) {

    }

    /** 下载音频 */
    final void downloadAudio(String bookPackage) {
        // The download starts only when the package is not stopped and storage can hold it.
        if (!DownloadHelper.isStopped(bookPackage) && FileUtils3.canDownload(this, bookPackage)) {
            DownloadHelper.startDownload(this, 1, bookPackage, false, "bwa_21");
        }
    }

    /** 下载并播放 */
    final void loadAndPlay(String title) {
        // Audio already on disk plays at once; otherwise the loading view is shown while
        // AudioDownloader fetches it for WordAudioDownloadListener.
        if (AudioDownloader.isAudioDownloaded(title)) {
            startPlayback(title);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            new AudioDownloader().startAudioDownload(this, title, new WordAudioDownloadListener(this));
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view identity; the final else assumes the view's tag is a ViewHolder, as
        // set for row views in WordListAdapter.getView.
        if (view.equals(backButton)) {
            finish();
        } else if (view.equals(this.genduButton)) {
            // The GENDU and LIANDU buttons toggle: pressing the active mode stops it, pressing the
            // other starts it from the first word after startPlayMode stops any running mode.
            if (this.playMode == Player.PlayMode.GENDU) {
                // 跟读模式下，直接停止
                stopPlayback();
            } else {
                // 默认从第一个单词开始
                startPlayMode(Player.PlayMode.GENDU, 0);
            }
        } else if (view.equals(this.lianduButton)) {
            if (this.playMode == Player.PlayMode.LIANDU) {
                // 连读模式下,直接停止
                stopPlayback();

            } else {
                // 默认从第一个单词开始
                startPlayMode(Player.PlayMode.LIANDU, 0);
            }
        } else if (view.equals(this.playButton)) {
            // From idle single-tap mode the play button starts LIANDU at word 0; in any other
            // state it resumes at currentWordIndex.
            if (!player.isPlaying() && this.playMode == Player.PlayMode.SIGGLE_DIANDU) {
                // 单点模式
                startPlayMode(Player.PlayMode.LIANDU, 0);
            } else {
                resumePlayback();
            }
        } else if (view.equals(this.pauseButton)) {
            pausePlayback();
        } else if (view.equals(settingButton)) {
            if (settingView.isPanelShowing()) {
                settingView.hidePanel();
            } else {
                settingView.showPanel();
            }
        } else if (view.equals(maskLayer)) {
            settingView.hidePanel();
        } else if (view.equals(wordCardButton)) {
            startActivity(new Intent(this,WordCardsActivity.class));
        } else {
            ViewHolder viewHolder = (ViewHolder)view.getTag();
            WordBookQuery.WordRecord entry = viewHolder.entry;
            final Intent intent = new Intent(this, BookWordDetailSlideActivity.class);
            // The detail screen receives the tapped row's unit id and word text.
            intent.putExtra("unit_id", entry.unitId);
            intent.putExtra("word", entry.word);
            startActivity(intent);
            AnalyticsHelper.trackEvent(this, "book_word_item_click");
        }
    }

    /** 恢复播放 */
    private void resumePlayback() {
        // manuallyPaused must be cleared first, because playWordAt does nothing while it is set;
        // the word restarts from its beginning since startPlayback reloads it.
        manuallyPaused = false;
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);

        playWordAt(currentWordIndex);
    }

    /** 暂停播放 */
    private void pausePlayback() {
        // Pause applies only to continuous modes and is a no-op in single-tap mode; onNetworkLost
        // also calls it.
        if (this.playMode != Player.PlayMode.SIGGLE_DIANDU) {
            manuallyPaused = true;
            player.pause();
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }
    }

    /** 播放停止 */
    final void stopPlayback() {
        // Drops any pending PlayRunnable, so a delayed next-word call cannot fire after the stop.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        hideVolumeDialog();

        isPlaying = false;
        player.reset();
        // The index is reset before updateHighlight runs with playing false, which returns every
        // visible title to the theme color.
        currentWordIndex = 0;

        lianduIcon.setImageResource(R.drawable.ic_lianxu_pressed);
        lianduText.setTextColor(dimTextColor);

        genduIcon.setImageResource(R.drawable.ic_speker_pressed);
        genduText.setTextColor(dimTextColor);

        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);

        playMode = Player.PlayMode.SIGGLE_DIANDU;

        manuallyPaused = false;

        if (pagerAdapter != null) {
            ListView listView = pagerAdapter.getListView(currentPage);
            if (listView != null) {
                updateHighlight(listView, currentWordIndex, false);
            }
        }
    }


    /** 开始连读或跟读模式 */
    final void startPlayMode(Player.PlayMode playMode, int index) {

        // 先停掉播放
        stopPlayback();

        // A mode starts only when the current page's words have loaded; the handler and
        // PlayRunnable are created once and reused, and playCounts is sized to this page's words,
        // e.g. 12 words give 12 zeroed counters.
        if (wordListAdapters != null) {
            WordListAdapter adapter = wordListAdapters.get(currentPage);
            if (adapter != null) {
                if (handler == null) {
                    handler = new Handler();
                    playRunnable = new PlayRunnable();
                }

                currentWordIndex = index;
                this.playMode = playMode;

                currentWords = adapter.getWords();
                playCounts = new int[currentWords.size()];

                playWordAt(currentWordIndex);
            }

        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {}

    @Override
    public void onPageScrolled(int i, float v, int i2) {}

    @Override
    public void onPageSelected(int page) {
        // currentPage is updated first because stopPlayback, hideEmptyControls and refreshWordList
        // all read it; any exception, such as a null list for a page not yet instantiated, skips
        // the remaining steps.
        currentPage = page;
        try {
            ListView listView = pagerAdapter.getListView(page);
            listView.setOnScrollListener(scrollListener);

            // 切换了之后停止播放
            if (!isPlaying) {
                stopPlayback();
            }
            // 动态显示、隐藏“连读”“跟读”按钮
            hideEmptyControls(page);

            refreshWordList();
        } catch (Exception e) {
        }
    }

    /**
     * One listener instance is shared by every page's ListView and attached in onPageSelected.
     */
    private final AbsListView.OnScrollListener scrollListener = new WordScrollListener(this);

    /** 从参数设置中获取需要播放的内容，原文和译文 */
    private String getSpeakText(WordBookQuery.WordRecord entry) {
        // The chosen field is both the key for AudioDownloader and the test for whether a word can
        // be read; useOriginalText picks audioUri, otherwise audioAvoUri.
        return useOriginalText ? entry.audioUri : entry.audioAvoUri;
    }

    /** 单独的控制区域 */
    private void hideEmptyControls(int page) {

        // The continuous reading and follow-along buttons are hidden when no word on the page has
        // audio text, and shown again otherwise.
        if (wordListAdapters != null && wordListAdapters.size() > 0) {
            // Without a loaded adapter for the page, the buttons keep their previous visibility;
            // the scan stops at the first word with speakable text, e.g. texts ["", "", "x"] show
            // both buttons.
            WordListAdapter adapter = wordListAdapters.get(page);
            if (adapter != null) {
                // 遍历，找到属性所代表的是原文或者译文
                List<WordBookQuery.WordRecord> words = adapter.getWords();

                boolean hasText = false;
                for (WordBookQuery.WordRecord detail : words) {
                    // 词典中的发音
                    String title = detail.audioUri;
                    if (hasText(getSpeakText(detail))) {
                        hasText = true;
                        break;
                    }
                }

                if (!hasText) {
                    // 没有任何可朗读的单词，则隐藏控件
                    genduButton.setVisibility(View.GONE);
                    lianduButton.setVisibility(View.GONE);
                } else {
                    genduButton.setVisibility(View.VISIBLE);
                    lianduButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onPlayTypeChanged(Player.PlayMode type) {

    }

    @Override
    public void onProgress(int progress, int duration, int bufferProgress) {
        // 进度为最后的时候，判断是否可以停止了
        // 注意当前播放的状态，如果已经是手动暂停，则播放器会触发回调但是直接退出
        if (playMode != Player.PlayMode.SIGGLE_DIANDU
                && currentWords != null && currentWords.size() != 0
                && playCounts != null
                && playCounts.length != 0
                && progress == duration
                && !manuallyPaused
                && this.currentWordIndex < playCounts.length) {
            // Repeat rule traced for readCount 3: the first end raises the counter 0 to 1, the
            // second 1 to 2, and the third sees 2 >= 2 and advances, so each word is read three
            // times; readCount 1 or 0 advances after one reading.
            int count = playCounts[this.currentWordIndex];
            if (count >= readCount - 1) {
                // 已经够数了，播放下一个
                currentWordIndex++;
            } else {
                playCounts[currentWordIndex] = count + 1;
                // 不够数，再读一次
            }
            // handler is non-null here because a non-single mode is only set in startPlayMode,
            // after the handler is created; the check needs progress to equal duration exactly.
            handler.postDelayed(playRunnable, playInterval);
        }
    }

    private void playWordAt(int index) {
        // All callers pass currentWordIndex as index. Words without speakable text are skipped by
        // recursion, one call per skipped word; past the last word, the final page toasts and
        // stops, other pages ask to go on to the next unit.
        ListView currentListView = pagerAdapter.getListView(currentPage);

        if (manuallyPaused || currentListView == null || currentWords == null) {
            // do nothing
        } else {
            if (currentWordIndex < currentWords.size()) {
                // 根据index播放
                WordBookQuery.WordRecord entry = currentWords.get(index);
                if (hasText(getSpeakText(entry))) {
                    // 如果显示空间已经全占满
                    if (currentWordIndex >= currentListView.getLastVisiblePosition() - 1
                            || currentWordIndex < currentListView.getFirstVisiblePosition()) {
                        currentListView.setSelection(currentWordIndex);
                    }

                    updateHighlight(currentListView, currentWordIndex, true);
                    playEntry(entry);
                } else {
                    // 递归播放
                    currentWordIndex++;
                    playWordAt(currentWordIndex);
                }
            } else {
                if (pagerAdapter.getCount() - 1 == currentPage) {
                    UiUtil.showShortToastRes(getApplicationContext(), R.string.unit_word_play_complete);
                    stopPlayback();
                } else {
                    showCompleteDialog();
                }
            }
        }
    }

    /** 更新高亮项 */
    private void updateHighlight(ListView listView, int index, boolean playing) {
        // Visible rows are first reset to themeColor; when playing, the row whose title tag, set
        // to its position in getView, equals index gets the highlight color.
        if (listView != null) {
            int firstVisible = listView.getFirstVisiblePosition();
            int lastVisible = listView.getLastVisiblePosition();

            // 省去不必要的遍历
            for (int i = firstVisible; i <= lastVisible; i++) {
                View child = listView.getChildAt(lastVisible - i);
                if (child != null) {
                    ViewHolder holder = (ViewHolder) child.getTag();
                    if (holder != null) {
                        TextView titleView = holder.titleView;
                        titleView.setTextColor(themeColor);

                        Integer tag = (Integer) titleView.getTag();
                        if (tag != null && index == tag.intValue() && playing) {
                            titleView.setTextColor(0x7FFF6600);
                        }
                    }
                }
            }
        }
    }

    private void showCompleteDialog() {
        // Built once, not cancelable by touch, and reused for every unit end.
        if (completeDialog == null) {
            // 单元播放结束, 让是否前往下一单元
            completeDialog = new ConfirmDialog(this);
            completeDialog.setCancelable(false);
            completeDialog.setMessage(R.string.read_complete_tips);
            completeDialog.setNegativeText(R.string.no);
            completeDialog.setPositiveText(R.string.yes);
            completeDialog.setNegativeListener(new WordPopupClickListener(this));
            completeDialog.setPositiveListener(new WordNextPageClickListener(this));
            completeDialog.setOnCancelListener(new BookWordCancelListener(this));
        }
        completeDialog.show();
    }


    /**
     * ViewPager 适配器
     */
    class WordPagerAdapter extends PagerAdapter {

        final BookWordActivity activity = BookWordActivity.this;

        /**
         * Number of pending POSITION_NONE answers; after notifyDataSetChanged, e.g. with 5 units,
         * the next five getItemPosition calls force pages to be destroyed and rebuilt.
         */
        private int pendingRefreshCount = 0;

        /**
         * Page views removed in destroyItem, reused first-in first-out by instantiateItem before
         * any new inflation.
         */
        private final LinkedList<View> recycledViews = new LinkedList<>();

        /**
         * Page position to its current ListView; entries are replaced on re-instantiation and kept
         * after destroyItem.
         */
        private final SparseArray<ListView> listViews = new SparseArray<>();


        public WordPagerAdapter(){
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // units is non-null here, because the adapter is created only after onResult received
            // it.
            return units.get(position).shortName;
        }

        @Override
        public int getCount() {
            return units.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            recycledViews.add(view);
        }

        public ListView getListView(int position) {
            return listViews.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (recycledViews.size() == 0) {
                view = View.inflate(getApplicationContext(), R.layout.view_bookword_content, null);
            } else {
                view = recycledViews.removeFirst();
            }

            ListView listView = (ListView) view.findViewById(R.id.lv_bookword_content);
            if (listViews.get(position) != null) {
                listViews.remove(position);
            }
            listViews.put(position, listView);


            // A page without a cached adapter queries its unit's words asynchronously, handing the
            // callback this position and list; a cached adapter is attached at once.
            WordListAdapter adapter = wordListAdapters.get(position);
            CatalogQuery.CatalogItem item = units.get(position);
            if (adapter == null) {
                // 异步加载
                DictQueryWorker.getInstance().queryRange(
                        10, item.id, 892L,
                        new BookWordListResultCallback(this, position, listView));
            } else {
                // 直接使用
                listView.setAdapter(adapter);
            }
            container.addView(view);

            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public void notifyDataSetChanged() {
            // Arms getItemPosition so every page reports POSITION_NONE once after this call.
            pendingRefreshCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // 刷新后让每个页面都重新创建
            if (pendingRefreshCount > 0) {
                pendingRefreshCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

    }


    /**
     * 每一个ListView中的ViewHolder
     */
    class ViewHolder {

        /**
         * position and entry are rewritten on each getView, so both row and voice-button clicks
         * see the record currently shown.
         */
        public int position;
        public ImageView voiceButton;
        public TextView titleView;
        public TextView evoView;
        public TextView detailView;
        public WordBookQuery.WordRecord entry;
    }

    class WordListAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * The same list object is returned by getWords and becomes currentWords in startPlayMode.
         */
        private final List<WordBookQuery.WordRecord> words;

        public WordListAdapter(List<WordBookQuery.WordRecord> words) {
            this.words = words;
        }

        public List<WordBookQuery.WordRecord> getWords() {
            return words;
        }

        @Override
        public int getCount() {
            return words.size();
        }

        @Override
        public Object getItem(int position) {
            return words.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // New row views are wired once: holder, voice-button listener and tag; when row 0 is
            // first created, hideEmptyControls runs for currentPage, not necessarily this
            // adapter's page.
            if (convertView == null) {
                view = View.inflate(getApplicationContext(), R.layout.view_item_bookword, null);
                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView)view.findViewById(R.id.item_book_word_name);
                viewHolder.evoView = (TextView) view.findViewById(R.id.item_book_word_evo);
                viewHolder.detailView = (TextView)view.findViewById(R.id.item_book_word_detail);
                viewHolder.voiceButton = (ImageView)view.findViewById(R.id.item_book_word_voice);

                viewHolder.titleView.setTextColor(getResources().getColor(R.color.main_color_boy));
                viewHolder.voiceButton.setImageResource(R.drawable.word_voice);
                viewHolder.voiceButton.setOnClickListener(this);
                view.setTag(viewHolder);

                // 第一次加载时，对ListView进行控件的显隐控制
                if (position == 0) {
                    hideEmptyControls(currentPage);
                }
            }

            final ViewHolder viewHolder = (ViewHolder) view.getTag();
            WordBookQuery.WordRecord entry = words.get(position);
            viewHolder.position = position;
            viewHolder.entry = entry;
            viewHolder.titleView.setText(entry.word);

            viewHolder.titleView.setTag(Integer.valueOf(position));
            // Recycled rows need the highlight set or cleared here, or a reused view would keep
            // the previous word's color.
            if (player.isPlaying() && currentWordIndex == position) {
                // 朗读中
                viewHolder.titleView.setTextColor(0x7FFF6600);
            } else {
                viewHolder.titleView.setTextColor(themeColor);
            }

            // 显示标题
            String evoText = entry.evoText;
            // useOriginalText picks evoText or avoText; an empty value hides the line instead of
            // showing a blank label.
            if (!useOriginalText) {
                evoText = entry.avoText;
            }

            if (TextUtils.isEmpty(evoText)) {
                viewHolder.evoView.setVisibility(View.GONE);
                viewHolder.evoView.setText("");
            } else {
                String string = String.format(getResources().getString(R.string.evo_text), evoText);
                viewHolder.evoView.setText(string);
                viewHolder.evoView.setVisibility(View.VISIBLE);
            }
            viewHolder.detailView.setText(entry.detail);

            // The voice button is hidden for words without speakable text, matching the skip rule
            // in playWordAt.
            if (!hasText(getSpeakText(entry))) {
                viewHolder.voiceButton.setVisibility(View.GONE);
            } else {
                viewHolder.voiceButton.setVisibility(View.VISIBLE);
            }
            // Clicking a row reaches the activity's final onClick branch, which opens the detail
            // screen.
            view.setOnClickListener(BookWordActivity.this);

            // 设置触发tag
            viewHolder.voiceButton.setTag(viewHolder);
            return view;
        }

        @Override
        public void onClick(View view) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // Single-tap mode reads just this word; in a running mode the mode restarts from the
            // tapped row.
            if (playMode == Player.PlayMode.SIGGLE_DIANDU) {
                playEntry(viewHolder.entry);
            } else {
                // 直接从第index开始连读
                int start = viewHolder.position;
                // The argument is evaluated before startPlayMode calls stopPlayback, which resets
                // playMode, so the active mode is preserved.
                startPlayMode(BookWordActivity.this.playMode, start);
            }
            AnalyticsHelper.trackEvent(BookWordActivity.this, "book_word_voice_click");
        }
    }




    /** 延迟播放任务 */
    class PlayRunnable implements Runnable {

        @Override
        public void run() {
            // Re-enters playWordAt with the index that onProgress just kept or advanced.
            playWordAt(currentWordIndex);
        }
    }

    class NetworkListener implements NetworkStateListener.NetworkStateCallback {

        @Override
        public void onNetworkLost(String type) {
            // Losing the network pauses continuous reading; single-tap mode is unaffected.
            pausePlayback();
        }

        @Override
        public void onNetworkChanged(String type) {

        }

        @Override
        public void onNetworkRestored(String type) {

        }
    }

    /**
     * Registered with the local broadcast manager in onCreate and unregistered in onDestroy.
     */
    private void registerWordReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.melravan.norrazo.action.broadcast_word_detail");
        wordDetailReceiver = new WordDetailReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(wordDetailReceiver, filter);
    }

    private void unregisterWordReceiver() {
        if (wordDetailReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wordDetailReceiver);
        }
    }

    /** 接收词典页發來的切换页的广播 */
    private class WordDetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a positive unit id on a different page moves the pager; an unknown id maps to
            // page 0, and notifyDataSetChanged makes every page rebuild through
            // pendingRefreshCount.
            if (intent.getAction().equals("com.melravan.norrazo.action.broadcast_word_detail")) {
                // 获取单元id
                final int unitId = intent.getIntExtra("param_word_detail_unit_id",0);
                if (unitId > 0) {
                    int page = findUnitIndex(unitId);
                    if (page != currentPage) {
                        currentPage = page;
                        viewPager.setCurrentItem(currentPage);
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
