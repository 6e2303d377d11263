/*
 * Shows a picture book as swipeable pages and reads its audio aloud, starting from the visible
 * page. onCreate finishes at once when the resource is not a picture resource or the name is
 * empty. Otherwise it builds the views, creates the player and listeners, and asks
 * PictureBookManager for two lists: sentence records with audio starts (request 32, kept in
 * pageItems) and page entries (request 31, kept in sentences and fed to the adapter). Only when
 * both lists are non-empty does showBookContent fill the pager and start reading. Playback is
 * positioned through a per-page table built from pageItems, and network loss, the home key and
 * page taps pause, resume or toggle the controls.
 */
package com.melravan.norrazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.umeng.analytics.MobclickAgent;
import com.melravan.norrazo.R;
import com.melravan.norrazo.database.PictureBookManager;
import com.melravan.norrazo.database.WorkerBase;
import com.melravan.norrazo.book.BookPackageUtils;
import com.melravan.norrazo.picturebook.db.PictureBookDatabase;
import com.melravan.norrazo.picturebook.db.PageTable;
import com.melravan.norrazo.picturebook.db.SentenceTable.SentenceRecord;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.download.AudioDownloader;
import com.melravan.norrazo.player.Player;
import com.melravan.norrazo.player.PlayerFactory;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.NetworkStateListener;
import com.melravan.norrazo.utils.ScreenKeepAwake;
import com.melravan.norrazo.view.PicturePageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PictureBookActivity extends BaseVolumnDialogActivity implements View.OnClickListener, WorkerBase.ResultListener {

    public static final String EXTRA_BOOK_RESOURCE = "book_resource";
    public static final String EXTRA_BOOK_NAME = "book_name";
    public static final String EXTRA_DISPLAY_TYPE = "display_type";
	
    private static final int PAGE_LIMIT = 50;
    private static final int PLAY_DELAY = 3000;
    
    ViewPager pager;
    View headerLine;
    TextView replayText;
    /**
     * Sentence records in reading order, set from request 32; their audio starts are what the
     * player loads.
     */
    List<PageItem> pageItems;
    PictureBookActivity.BookPagerAdapter adapter;
    
    private int displayType;
	private Button backButton;
	private ToggleButton translateToggle;
	private TextView titleText;
	private Player readerController;
	
	private String bookResource;
	private String bookName;
	
	/**
	 * One entry per pager position, set from request 31 and handed to the adapter.
	 */
	private List<PageTable.PageItem> sentences;
	/**
	 * Cached result of buildPageIndexes; rebuilt whenever its size differs from the adapter's page
	 * count.
	 */
	private List<Integer[]> pageIndexes;
	
	/**
	 * Reset by restartAutoPlay before the auto-play task is posted.
	 */
	int repeatCount = 0;
	/**
	 * Set when the hide animation starts, so repeated hideHeader calls do not restart it.
	 */
	boolean headerHiding;
	/**
	 * Set by reader state 1 and cleared by states 0 and 2; decides whether state 0 shows the
	 * first-page or last-page toast.
	 */
	private boolean pageEdgeHit;
	/**
	 * Remembers whether audio was playing when the network was lost, so only playback that was
	 * running is resumed.
	 */
	private boolean resumeOnFocus;
	private AudioStateListener stateListener;
	
	private ScreenKeepAwake screenLock;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the activity.
     */
    final Handler handler;
	
	/**
	 * Sentence record paired with a page index and a start offset; the element type of the request
	 * 32 result.
	 */
	public static class PageItem {
		public SentenceRecord item;
		public int pageIndex;
		public int startOffset;
		
		public PageItem(SentenceRecord item2, int page, int offset) {
			item = item2;
			pageIndex = page;
			startOffset = offset;
		}
		
	}
	
    public PictureBookActivity() {
    	super();
    	handler = new Handler();
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        bookResource = getIntent().getStringExtra(EXTRA_BOOK_RESOURCE);
        // Checked before setContentView, so an early finish leaves the views and the player null;
        // onDestroy relies on that.
        if (!BookPackageUtils.isPictureResource(bookResource)) {
        	finish();
        	return;
        }
        
        bookName = getIntent().getStringExtra(EXTRA_BOOK_NAME);
        if (TextUtils.isEmpty(bookName)) {
        	finish();
        	return;
        }
        
        // Defaults to 1 when absent; any other value forces portrait in onResume.
        displayType = getIntent().getIntExtra(EXTRA_DISPLAY_TYPE, 1);
            
		setContentView(R.layout.activity_picture_book);

		screenLock = new ScreenKeepAwake(getWindow());
		screenLock.keepScreenOnFor(900000L);
		
		// setupListeners creates the player before initData sends the requests whose results start
		// reading.
		initViews();
		setupListeners();
		initData();
	}

	private void initViews() {
		pager = (ViewPager) findViewById(R.id.picture_books_viewpager); 
		headerLine = findViewById(R.id.picture_book_header_line);
		backButton = (Button) findViewById(R.id.picture_book_btn_back);
		titleText = (TextView) findViewById(R.id.book_word_title);
		translateToggle = (ToggleButton) findViewById(R.id.picture_btn_fanyi);		
		replayText = (TextView) findViewById(R.id.picture_book_btn_replay);
		
        // Restores the saved translation toggle state.
        translateToggle.setChecked(SettingStore.getPictureFanyi(this));
        titleText.setText(bookName);
	}
	
	@Override
	protected boolean shouldShowVolumeDialog() {
		return readerController.isPlaying();
	}
	
	private void setupListeners() {
        
		showVolumeDialog();
        pager.setOnPageChangeListener(pageChangeListener);
        readerController = PlayerFactory.create(1.0F);
        
		backButton.setOnClickListener(this);
		translateToggle.setOnClickListener(this);
		replayText.setOnClickListener(this);
		pager.setOnClickListener(this);
		
		stateListener = new AudioStateListener();
        NetworkStateListener.getInstance((Context) this).addCallback(stateListener);
        
        // Registered with the context rather than locally, because the close-system-dialogs intent
        // comes from the system; released in onDestroy.
        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	private void initData() {
		
		sentences = new ArrayList<PageTable.PageItem>(0);
		pageItems = new ArrayList<PageItem>(0);
		adapter = new BookPagerAdapter();
		
		// Sends both requests; the two results can arrive in either order.
		loadBook(bookResource);
	}
	
	private void loadBook(String resource) {
		if (BookPackageUtils.isPictureResource(resource)) {
	        PictureBookManager.getInstance().requestPhrases(32, 
	        		resource, 15L, this);
	        
	        PictureBookManager.getInstance().requestSentences(31, 
	        		resource, 1L, this);
		}
	}
	
	@Override
	protected void onResume() {
		
		// Any display type other than 1 is locked to portrait; the check avoids requesting the
		// same orientation again.
		if (displayType != 1 && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
        MobclickAgent.onPageStart(getClass().getName());
        AnalyticsHelper.onActivityResumed(this);
		super.onResume();
		AnalyticsHelper.trackEvent(this, "true_activity_resume");
		AnalyticsHelper.trackEvent(this, "picture_book_resume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        AnalyticsHelper.onActivityPaused(this);
        MobclickAgent.onPageEnd(getClass().getName());
	}
	
	@Override
	protected void onDestroy() {
		// nothing was set up when onCreate finished early
		if (readerController != null) {
			readerController.release();
			unregisterReceiver(closeDialogReceiver);
			NetworkStateListener.getInstance((Context) this).removeCallback(stateListener);
			
			screenLock.cancelTimeout();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.equals(backButton)){
			finish();
		}
		else if (v.equals(translateToggle)) {
			boolean showFanyi = translateToggle.isChecked();
			SettingStore.setPictureFanyi(this, showFanyi);
			// Applies to every active page, not just the current one.
			adapter.setSentenceVisible(pager.getCurrentItem(), showFanyi);
			AnalyticsHelper.trackEvent(this, "picture_book_fanyi_click");
		} else if (v.equals(replayText)) {
			// Replay needs at least one page; with no adapter items the click does nothing.
			if (adapter.getCount() != 0) {
				playPage(pager.getCurrentItem());
				AnalyticsHelper.trackEvent(this, "picture_book_replay_click");
			} 
		}  else if (v instanceof PicturePageView){
			// Tapping a page toggles the header.
			if (headerLine.getVisibility() == View.VISIBLE) {
				hideHeader();
			} else {
				showHeader();
			}
		}
	}

	@Override
	public void onResult(int resultCode, Object resultObj) {
		// Whichever list arrives second triggers showBookContent, after checking that the other
		// one is already non-empty; an empty list of either kind finishes the activity.
		switch (resultCode) {
        case 32:
            pageItems = (List<PageItem>) resultObj;
            
            if (pageItems.size() > 0) {
            	if (sentences != null && sentences.size() > 0) {
            		showBookContent();
            	}
            } else {
            	finish();
            }
            break;
        case 31:
            sentences = (List<PageTable.PageItem>) resultObj;
            if (sentences.size() > 0) {
            	if (pageItems != null && pageItems.size() > 0) {
            		showBookContent();
            	}
            } else {
            	finish();
            }
            break;

        default:
    		Logger.logCode(resultCode);
            break;
		}
	}
	
	private void showBookContent() {
		if (sentences != null) {
			int count = sentences.size();
			if (count > 0) {
				showHeader();
				replayText.setVisibility(View.VISIBLE);
				adapter.setItems(sentences);
				pager.setAdapter(adapter);
				
				startReading();
			} else {
				finish();
			}
		} 
	}
	
	public void onReaderStateChanged(int state) {
		switch (state) {
        case 0:
    		// With a single page both checks hold, so both toasts are shown.
    		if ((pager.getCurrentItem() == adapter.getCount() - 1) && pageEdgeHit) {
    			Toast.makeText(this, R.string.picture_end_toast_text, Toast.LENGTH_SHORT).show();
    		} 
    		if ((pager.getCurrentItem() == 0) && pageEdgeHit) {
    			Toast.makeText(this, R.string.picture_start_toast_text, Toast.LENGTH_SHORT).show();
    		}
    		
    		// The flag is consumed by this state whether or not a toast was shown.
    		pageEdgeHit = false;
        	break;
        	
        case 2:
        	pageEdgeHit = false;
        	break;
        	
        case 1:
        	pageEdgeHit = true;
        	break;

        default:
            break;
		}
	}
	
	private void startReading() {
		
		// A running playback is stopped first, so loadBookResource always starts from a stopped
		// player.
		if (!readerController.isPlaying()) {
			loadBookResource(bookResource);
		} else {
	        readerController.stop();
	        loadBookResource(bookResource);
		}
	}
	
	/**
	 * If nothing is playing, the whole book is reloaded, positioned at the pager's current item.
	 * Otherwise the player jumps to the page's first sentence index and audio start. A missing
	 * range finishes the activity.
	 */
	void playPage(int page) {
		if (!readerController.isPlaying()) {
			loadBookResource(bookResource);
		} else {
			Integer[] range = getPageRange(page);
			if (range != null) {
		        readerController.startAt(range[1]);
		        readerController.seekTo((long)range[0]);
			} else {
				finish();
			}
		}
	}
	
	private void loadBookResource(String resource) {
		if (!BookPackageUtils.isPictureResource(resource)) {
			return;
		}
		
		// Audio that is not downloaded goes to a containment check, which is sent only when the
		// book database is up to date; otherwise nothing starts.
		String book = AudioDownloader.getAudioPath(resource);
		if (!AudioDownloader.isAudioDownloaded(resource)) {
			if (PictureBookDatabase.getInstance(resource).isUpToDate()){
				PictureBookManager.getInstance().requestContains(
					1, resource, book, 
					new PictureBookConfirmCallback(this, book));
			}
			
		} else {
			startPlay(book);
		}
	}
	
	/**
	 * Resets the player, loads every sentence start, then positions it at the current page.
	 * Example: if page 1 maps to {2500, 2}, the player gets startAt(2) and then seekTo(2500).
	 */
	void startPlay(String book) {
		
		List<Integer> ids = collectSentenceIds();
		int page = pager.getCurrentItem();
        readerController.reset();
        readerController.load(book, readerCallback, ids, Player.PlayMode.SIGGLE_DIANDU);
        
        Integer[] range = getPageRange(page);
        if (range != null) {
	        readerController.startAt(range[1]);
	        readerController.seekTo((long)range[0]);
			// The volume dialog is enabled only once playback has been positioned.
			setVolumeDialogEnabled(true);
        } else {
        	finish();
        }
	}
	
	/**
	 * Pauses the player and hides the volume dialog; used for the home key and for network loss.
	 */
	final void stopReading() {
        readerController.pause();
        hideVolumeDialog();
        
	}
	
	/**
	 * Element i is the audio start of pageItems element i, which is the sentence index each page
	 * range stores.
	 */
	private List<Integer> collectSentenceIds() {
        List<Integer> ids = new ArrayList<Integer>();
		if (pageItems != null) {
			for (PageItem item : pageItems) {
				ids.add(item.item.audioStart);
			}
		}
		
		return ids;
	}
	
	/**
	 * Returns {audio start, sentence index} for a page, or null when the page is out of range or
	 * the built table disagrees with the page count; callers finish the activity on null.
	 */
	private Integer[] getPageRange(int page) {
		
		if (page >= adapter.getCount()) {
    		Logger.log(page + " " +  bookResource);
			return null;
		}
		
		// The cache is used only while its size matches the adapter's count.
		if (pageIndexes == null || pageIndexes.size() != adapter.getCount()) {
			pageIndexes = buildPageIndexes();
			if (pageIndexes.size() != adapter.getCount()) {
	            Logger.logError(this, R.string.page_count_error, 
	            		bookResource + " size:"  + pageIndexes.size() + " count:" + adapter.getCount());
	            return null;
			}
		} 
		
		return pageIndexes.get(page);
	}
	
	// one entry per page: { audio start of its first sentence, index of that sentence }
	private List<Integer[]> buildPageIndexes() {
		
		// A page starts wherever pageId differs from the previous record's. Example: pageIds [1,
		// 1, 2, 3, 3] with audio starts [0, 900, 2100, 3000, 4200] give {0, 0}, {2100, 2}, {3000,
		// 3}. Because lastPageIndex starts at 0, leading records with pageId 0 start no entry, and
		// a page id that reappears later starts a new one.
		List<Integer[]> pageIndexes = new ArrayList<Integer[]>();
		if (pageItems != null) {
			int index = 0;;
			int lastPageIndex = 0;
			int count = pageItems.size();
			for (; index < count; index++) {
				PageItem item = pageItems.get(index);
				if (item.item.pageId != lastPageIndex) {
					Integer[] indexes = new Integer[2];
					indexes[0] = item.item.audioStart;
					indexes[1] = index;
					
					pageIndexes.add(indexes);
					lastPageIndex = item.item.pageId;
				}

			}
		} 
		
		return pageIndexes;
	}
	
	/**
	 * Makes the header visible at once while the in animation plays over it; the listener is
	 * attached after the animation has started.
	 */
	private void showHeader() {
		headerLine.clearAnimation();
	    Animation anim = AnimationUtils.loadAnimation(this, R.anim.vedio_title_panel_in);
	    headerLine.startAnimation(anim);
	    headerLine.setVisibility(View.VISIBLE);
	    anim.setAnimationListener(new ShowHeaderAnimationListener(this));
	}	

	final void hideHeader() {
		// Skips when the header is already gone or an out animation is running; this method does
		// not change visibility itself.
		if (headerLine.getVisibility() != View.GONE) {
			if (!headerHiding){
				headerHiding = true;
				headerLine.clearAnimation();
			    Animation anim = AnimationUtils.loadAnimation(this, R.anim.vedio_title_panel_out);
			    headerLine.startAnimation(anim);
			    anim.setAnimationListener(new HideHeaderAnimationListener(this));
			}
		}
	}
	
	/**
	 * Cancels every pending callback and message on the handler, including queued auto-play runs,
	 * then posts the task to run on the next pass of the looper.
	 */
	public void restartAutoPlay() {
	    repeatCount = 0;
	    handler.removeCallbacksAndMessages(null);
	    handler.postDelayed(autoPlayRunnable, 0);
	}
	
	/**
	 * Reuses page views: destroyed views are cleared and pooled, instantiateItem takes from the
	 * pool before creating a new view, and activeViews tracks the views currently attached, by
	 * position.
	 */
	class BookPagerAdapter extends PagerAdapter {
		private LinkedList<PicturePageView> recycledViews = null;
		private int lastCount = 0;
		private List<PageTable.PageItem> items = new ArrayList<PageTable.PageItem>();
		private final SparseArray<PicturePageView> activeViews;

		public BookPagerAdapter() {
			recycledViews = new LinkedList<PicturePageView>();
			activeViews = new SparseArray<PicturePageView>();
		}

		private void setItems(List<PageTable.PageItem> items2) {
			items = items2;
			notifyDataSetChanged();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			PicturePageView card = (PicturePageView) object;
			card.clear();
			container.removeView(card);
			activeViews.remove(position);
			recycledViews.add(card);
		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			PicturePageView view = null;
			if (recycledViews.size() == 0) {
				view = new PicturePageView(PictureBookActivity.this);
			} else {
				view = recycledViews.removeFirst();
			}
			
			PageTable.PageItem item = items.get(position);
			// Whether reused or new, the view is loaded with this position's page and registered
			// for clicks and lookups.
			view.loadPicture(bookResource, item);
			view.setTag(position);
			container.addView(view);
			view.setOnClickListener(PictureBookActivity.this);
			activeViews.put(position, view);
			
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * No adapter state is saved, so restoreState has nothing to read.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Sets how many of the following getItemPosition calls report POSITION_NONE. Example:
			// with 5 pages and 3 views held by the pager, those 3 calls return POSITION_NONE and
			// lastCount drops to 2.
			lastCount = getCount();
			super.notifyDataSetChanged();
		}
		
		// forces every page to be recreated once after the data changes
		@Override
		public int getItemPosition(Object object) {
			int position = 0;
			if (lastCount > 0) {
				lastCount--;
				position = POSITION_NONE;
			} else {
				position = super.getItemPosition(object);
			}
			
			return position;
		}
		
		public void setSentenceText(int page, String text) {
			PicturePageView view = activeViews.get(page);
			if (view != null) {
				view.setSentenceText(text);
			}
		}
		
		public void setSentenceVisible(int pageIndex, boolean visible) {
			if (0 != activeViews.size()) {
				for (int i = 0; i < activeViews.size(); i++) {
					// Iterates by key because positions in activeViews are sparse.
					int position = activeViews.keyAt(i);
					PicturePageView card = activeViews.get(position);
					if (card != null) {
						card.setIsShowSectence(visible);
					}
				}
			}
		}
		
	}
	
    private final ViewPager.OnPageChangeListener pageChangeListener = new PictureBookPageChangeListener(this);
	private final Player.PlayerListener readerCallback = new PictureBookSelectionListener(this);
	
	/**
	 * Only the home-key reason pauses reading; other reasons and a missing reason are ignored.
	 */
	private final BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
	        String reason = intent.getStringExtra("reason");
	        if (reason != null) {
	            if (reason.equals("homekey")) {
	            	stopReading();
	            }
	        }
	        
		}
	};
	
	/**
	 * Runs on handler, posted by restartAutoPlay.
	 */
	final Runnable autoPlayRunnable = new PictureBookAutoScrollTask(this);
	
    class AudioStateListener implements NetworkStateListener.NetworkStateCallback {

		@Override
		public void onNetworkLost(String type) {
			// Captured before stopReading, so the playing state from before the loss is kept.
			resumeOnFocus = readerController.isPlaying();
			stopReading();
		}

		@Override
		public void onNetworkRestored(String type) {
			if (resumeOnFocus) {
				// Cleared first, so each loss leads to at most one resume.
				resumeOnFocus = false;
				readerController.start2();
			}
		}

		@Override
		public void onNetworkChanged(String type) {
			
		}
    	
    }
    
}
