/*
 * A ListView with a pull-down header and a pull-up footer, both inflated from one layout and
 * hidden by negative padding. onScroll records the first and last visible positions. onTouchEvent
 * routes down, move and up events to the footer and header handlers. Those handlers track a drag
 * only at the list's top or bottom, turn half the finger travel into padding and step through the
 * HeaderState and FooterState machines. Releasing past the view's height enters LV_LOADING and
 * calls OnRefreshListener. Any release outside LV_LOADING starts a PullTask that steps the padding
 * back 15 px at a time. Both ends share startY, currentY, releaseCancelled and task.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melravan.norrazo.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MultiListView extends ListView implements View.OnClickListener,
		AbsListView.OnScrollListener {
	/** 收起列表头的任务类型 */
	public static final int TYPE_HEADER = 1;
	/** 收起列表尾的任务类型 */
	public static final int TYPE_FOOTER = 2;
	/** 列表头复位的任务类型 */
	public static final int TYPE_HEADER_RESET = 3;
	/** 列表尾复位的任务类型 */
	public static final int TYPE_FOOTER_RESET = 4;
	private static final String TAG = MultiListView.class.getSimpleName();
	private static final int FLAG_TWO = 2;
	

	enum HeaderState {
		LV_NORMAL, LV_PULL_REFRESH, LV_RELEASE_REFRESH, LV_LOADING
	}

	enum FooterState {
		LV_NORMAL, LV_PULL_LOAD, LV_RELEASE_LOAD, LV_LOADING
	}

	/** 时间格式 */
	private SimpleDateFormat dateFormat;
	/** 刷新动画 */
	private Animation headerRotateUp, headerRotateDown, footerRotateUp,
			footerRotateDown;
	/** 第一个可见的项目, -1表示还没有滚动回调 */
	private int firstVisibleItem = -1;
	/** 尾部最后一个可见的项目 */
	private int lastVisibleItem = -1;
	/** 头部是否被跟踪 */
	private boolean headerTracking = false;
	
	/** 脚部是否被跟踪 */
	private boolean footerTracking = false;
	
	/** 刷新是否被取消 */
	private boolean releaseCancelled = false;
	
	/** 头部刷新状态 */
	HeaderState headerState = HeaderState.LV_NORMAL;
	
	/** 脚部刷新状态 */
	FooterState footerState = FooterState.LV_NORMAL;
	
	/** 是否把事件交给父类处理 */
	private boolean dispatchToSuper = true;
	
	/** 头部是否启用 */
	private boolean headerEnabled = false;
	
	/** 底部是否启用 */
	private boolean footerEnabled = false;
	
	/** 头部拉动到多少时开始执行刷新 */
	private int headerHeight;
	/**
	 * Footer height measured in initFooter. It is both the negative bottom padding that hides the
	 * footer and the drag distance needed for release-to-load.
	 */
	private int footerHeight;
	private int headerWidth;
	private int footerWidth;
	/**
	 * Y at which the current drag began tracking. moveY is measured from here.
	 */
	private int startY;
	private int currentY;
	/**
	 * The most recently started PullTask; each new one replaces this reference.
	 */
	PullTask task;
	private View headerView;
	View footerView;
	ImageView headerProgressBar;
	ImageView footerProgressBar;
	TextView headerTipsText;
	TextView footerTipsText;
	/** 下拉刷新时的默认提示 */
	private String pullDownRefreshText;
	/** 下拉刷新时松手释放的提示 */
	private String pullDownReleaseRefreshText;
	private String pullDownRefreshLoadingText;
	private OnRefreshListener onRefreshListener;
	private OnScrollListener userOnScrollListener;
	/**
	 * Set by onScroll and read by onScrollStateChanged to reveal the footer.
	 */
	private boolean isAtBottom;
	private final Context context;
	
	public MultiListView(Context context) {
		super(context, null);
		this.context = context;
		init(context);
	}
	
	public MultiListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}
	
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}
	
	public void setUserOnScrollListener(OnScrollListener userOnScrollListener) {
		this.userOnScrollListener = userOnScrollListener;
	}

	/**
	 * The list listens to its own scrolls. Callers use setUserOnScrollListener, because
	 * setOnScrollListener would replace this listener and stop position tracking.
	 */
	public void init(Context context) {
		initHeader(context);
		initFooter(context);
		this.setOnScrollListener(this);
	}
	
	/**
	 * Puts the same header view back, for example after setHeaderAble(false) removed it.
	 */
	public void reattachHeader(Context context)
	{
		removeHeaderView(headerView);
		addHeaderView(headerView , null , false);
	}
	
	/**
	 * Zeroing footerHeight and the padding leaves the footer fully shown with the loading text.
	 * With footerEnabled false, touches no longer reach the footer handlers and updateFooterState
	 * changes nothing until setFooterAble(true).
	 */
	public void showFooterLoading() {
		footerHeight = 0;
		footerView.setPadding(0, 0, 0, 0);
		footerEnabled = false;
		footerTipsText.setText(R.string.multilistview_loading);
		footerView.setVisibility(View.VISIBLE);
	}
	
	public void initHeader(Context context) {
		headerView = LayoutInflater.from(context).inflate(
				R.layout.pull_to_refesh_head_layout, null);
		headerProgressBar = (ImageView) headerView
				.findViewById(R.id.head_load_progressBar);
		headerTipsText = (TextView) headerView
				.findViewById(R.id.head_tipsTextView);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss" , Locale.CHINA);
		headerTipsText.setText(R.string.multilistview_pulldown_refresh);
		// The view is not attached yet, so it must be measured here before its size can be read.
		measureView(headerView);
		headerWidth = headerView.getMeasuredWidth();
		headerHeight = headerView.getMeasuredHeight();
		addHeaderView(headerView, null, false);
		// A top padding of minus its height pushes the header content above the list top, so it
		// starts hidden. Pulling raises this value toward 0 and past it.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		initAnimations();
	}

	private void initFooter(Context context) {
		footerView = LayoutInflater.from(context).inflate(
				R.layout.pull_to_refesh_head_layout, null);
		footerProgressBar = (ImageView) footerView
				.findViewById(R.id.head_load_progressBar);
		footerTipsText = (TextView) footerView
				.findViewById(R.id.head_tipsTextView);

		footerTipsText.setText(R.string.multilistview_pullup_prompt);
		measureView(footerView);
		footerWidth = footerView.getMeasuredWidth();
		footerHeight = footerView.getMeasuredHeight();

		addFooterView(footerView, null, false);
		// The same trick at the bottom hides the footer until a pull-up grows the padding.
		footerView.setPadding(0, 0, 0, -1 * footerHeight);
	}
	
	/**
	 * 设置下拉刷新时的提示
	 * @param pullDownRefreshText
	 */
	public void setPullDownRefreshText(String pullDownRefreshText)
	{
		this.pullDownRefreshText = pullDownRefreshText;
	}
	
	/**
	 * 设置下拉刷新松手时的提示
	 * @param pullDownReleaseRefreshText
	 */
	public void setPullDownReleaseRefreshText(int pullDownReleaseRefreshText)
	{
		// On any failure an empty string is stored, and updateHeaderState treats that as unset and
		// falls back to the default resource.
		try
		{
			this.pullDownReleaseRefreshText = context.getResources().getString(pullDownReleaseRefreshText);
		} catch(Exception e) { this.pullDownReleaseRefreshText=""; }
	}
	
	public void setPullDownReleaseRefreshText(String pullDownReleaseRefreshText)
	{
		this.pullDownReleaseRefreshText = pullDownReleaseRefreshText;
	}
	
	public void setPullDownRefreshLoadingText(String pullDownRefreshLoadingText)
	{
		this.pullDownRefreshLoadingText = pullDownRefreshLoadingText;
	}
	
	public void showFooter() {
		// Zero padding reveals the whole footer. onScrollStateChanged calls this when a finger
		// scroll starts at the bottom.
		footerView.setPadding(0, 0, 0, 0);
		footerView.setVisibility(View.VISIBLE);
	}

	public void onLoadSuccess() {
		footerTipsText.setText(R.string.multilistview_loading_succ);
		hideFooterAfterDelay();
	}

	public void hideFooterAfterDelay(){
		// Runs HideViewRunnable on the footer's queue after a quarter second (250 ms).
		this.footerView.postDelayed(new HideViewRunnable(this),
				DateUtils.SECOND_IN_MILLIS/4);
	}

	/**
	 * Disabling also detaches the header, while enabling only sets the flag. reattachHeader
	 * restores a detached header.
	 */
	public void setHeaderAble(boolean enabled) {
		headerEnabled = enabled;
		if (!enabled && headerView != null)
			this.removeHeaderView(headerView);
	}

	public void setFooterAble(boolean enabled) {
		footerEnabled = enabled;
		if (!enabled && footerView != null)
			this.removeFooterView(footerView);
	}

	/**
	 * The header arrow turns 0 to -180 and back, and the footer arrow 0 to 180 and back. Each turn
	 * is 200 ms linear, and fillAfter keeps the end angle.
	 */
	private void initAnimations() {
		headerRotateUp = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		headerRotateUp.setInterpolator(new LinearInterpolator());
		headerRotateUp.setDuration(200);
		headerRotateUp.setFillAfter(true);

		headerRotateDown = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		headerRotateDown.setInterpolator(new LinearInterpolator());
		headerRotateDown.setDuration(200);
		headerRotateDown.setFillAfter(true);

		footerRotateUp = new RotateAnimation(0, 180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		footerRotateUp.setInterpolator(new LinearInterpolator());
		footerRotateUp.setDuration(200);
		footerRotateUp.setFillAfter(true);

		footerRotateDown = new RotateAnimation(180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		footerRotateDown.setInterpolator(new LinearInterpolator());
		footerRotateDown.setDuration(200);
		footerRotateDown.setFillAfter(true);
	}

	private void measureView(View v) {

		ViewGroup.LayoutParams p = v.getLayoutParams();
		if (p == null)
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

		// Without a parent, a MATCH_PARENT or WRAP_CONTENT width becomes UNSPECIFIED, so the view
		// reports its natural width.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		// Height is EXACTLY only for a fixed positive layout height; otherwise the view reports
		// its natural height.
		int childHeightSpec = lpHeight > 0 ? MeasureSpec.makeMeasureSpec(
				lpHeight, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		v.measure(childWidthSpec, childHeightSpec);
	}

	/** 当touch事件发生时 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The mask strips the pointer index, so secondary-pointer actions fall to default. Footer
		// handlers run before header handlers, and both may act on one event.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (footerEnabled)
				onFooterDown(ev);
			if (headerEnabled)
				onHeaderDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (footerEnabled)
				onFooterMove(ev);
			if (headerEnabled)
				onHeaderMove(ev);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (footerEnabled)
				onFooterUp(ev);
			if (headerEnabled)
				onHeaderUp(ev);
			break;
		default:
			break;
		}
		
		// 事件始终交给父类处理
		dispatchToSuper = true;
		if (dispatchToSuper) {
			return super.onTouchEvent(ev);
		} else {
			return true;
		}
	}

	
	void onHeaderDown(MotionEvent ev) {
		// Tracking starts only when position 0, the header row, is the first visible one.
		if (!headerTracking && firstVisibleItem == 0) {
			startY = (int) ev.getY();
			headerTracking = true;
		}
	}

	void onFooterDown(MotionEvent ev) {
		// lastVisibleItem is one past the last visible position, and getCount includes the header
		// and footer. Example: with 10 rows, first 4 and 6 visible gives 10, so tracking starts
		// once the footer row is on screen.
		if (!footerTracking && lastVisibleItem == getCount()){
			startY = (int) ev.getY();
			footerTracking = true;
		}
	}

	void onHeaderMove(MotionEvent ev) {
		currentY = (int) ev.getY();
		// Tracking can also begin mid-drag once the list reaches the top, so moveY counts only
		// from that point.
		if(!headerTracking && firstVisibleItem == 0) {
			startY = (int) ev.getY();
			headerTracking = true;
		}
		if (headerTracking && headerState != HeaderState.LV_LOADING) {
			// Half the finger travel counts. With headerHeight 80, a 200 px drag gives moveY 100,
			// padding 20, and since 100 > 80 the state becomes LV_RELEASE_REFRESH.
			int moveY = (currentY - startY)/2;
			switch (headerState) {
			case LV_NORMAL:
				if (moveY > 0) {
					headerView.setPadding(0, -1 * headerHeight + moveY, 0, 0);
					updateHeaderState(HeaderState.LV_PULL_REFRESH);
				}
				break;
			case LV_PULL_REFRESH:
				// Keeps the list pinned to the top while the header padding grows.
				setSelection(0);
				headerView.setPadding(0, -1 * headerHeight + moveY, 0, 0);
				if (moveY < 0) {
					updateHeaderState(HeaderState.LV_NORMAL);
				} else if (moveY > headerHeight){
					updateHeaderState(HeaderState.LV_RELEASE_REFRESH);
				}
				break;
			case LV_RELEASE_REFRESH:
				setSelection(0);
				headerView.setPadding(0, -1 * headerHeight + moveY, 0, 0);
				if(moveY < 0) {
					updateHeaderState(HeaderState.LV_NORMAL);
				} else if (moveY <= headerHeight) {
					releaseCancelled = true;
					updateHeaderState(HeaderState.LV_PULL_REFRESH);
				}
				break;
			}
		}
	}

	void onFooterMove(MotionEvent ev) {
		currentY = (int) ev.getY();
		if (!footerTracking && lastVisibleItem == getCount()) {
			startY = (int) ev.getY();
			footerTracking = true;
		}
		if (footerTracking && footerState != FooterState.LV_LOADING) {
			// Upward drags give a negative moveY. With footerHeight 80, dragging up 200 px gives
			// moveY -100 and bottom padding 20, and -100 < -80 moves the state to LV_RELEASE_LOAD.
			int moveY = (currentY - startY)/2;
			switch (footerState) {
			case LV_NORMAL:
				if (moveY < 0) {
					footerView.setPadding(0, 0, 0, Math.abs(moveY) - footerHeight);
					updateFooterState(FooterState.LV_PULL_LOAD, 1);
				}
				break;
			case LV_PULL_LOAD:
				setSelection(getCount() - 1);
				footerView.setPadding(0, 0, 0, Math.abs(moveY) - footerHeight);
				if (moveY > 0) {
					updateFooterState(FooterState.LV_NORMAL, 2);
				} else if (moveY < -footerHeight) {
					updateFooterState(FooterState.LV_RELEASE_LOAD, 3);
				} else {
					// Re-entering LV_PULL_LOAD on each move resets the tip text.
					updateFooterState(FooterState.LV_PULL_LOAD, 30);
				}
				break;
			case LV_RELEASE_LOAD:
				setSelection(getCount() - 1);
				footerView.setPadding(0, 0, 0, Math.abs(moveY) - footerHeight);
				if (moveY > 0) {
					updateFooterState(FooterState.LV_NORMAL, 5);
				} else if (moveY >= -footerHeight) {
					releaseCancelled = true;
					updateFooterState(FooterState.LV_PULL_LOAD, 4);
				}
				break;
			}
		}
	}

	public void onHeaderUp(MotionEvent ev) {
		// Runs on ACTION_CANCEL too, and clears both tracking flags so the next gesture must
		// qualify again.
		headerTracking = false;
		footerTracking = false;
		releaseCancelled = false;
		if(headerState != HeaderState.LV_LOADING) {
			switch(headerState) {
			case LV_PULL_REFRESH:
				updateHeaderState(HeaderState.LV_NORMAL);
				break;
			case LV_RELEASE_REFRESH:
				dispatchToSuper = false;
				updateHeaderState(HeaderState.LV_LOADING);
				notifyRefresh();
				break;
			}
			// In every non-loading state the header collapses. From a just-entered LV_LOADING,
			// PullTask removes only the over-pull, leaving the header shown at about zero padding.
			task = new PullTask(1);
			task.execute(1);
		}
	}

	private void onFooterUp(MotionEvent event) {
		headerTracking = false;
		footerTracking = false;
		releaseCancelled = false;
		if (footerState != FooterState.LV_LOADING) {
			switch (footerState) {
			case LV_PULL_LOAD:
				updateFooterState(FooterState.LV_NORMAL, 7);
				break;
			case LV_RELEASE_LOAD:
				dispatchToSuper = false;
				updateFooterState(FooterState.LV_LOADING, 8);
				notifyLoadMore();
				break;
			}
			// Same collapse for the footer, using footer padding and height.
			task = new PullTask(2);
			task.execute(2);
		}
	}

	private void updateHeaderState(HeaderState newState) {
		
		// While the header is disabled nothing changes, not even headerState, so a later enable
		// resumes from the old state.
		if(headerEnabled) {
			switch(newState) {
			case LV_NORMAL:
				headerProgressBar.clearAnimation();
				break;
			case LV_PULL_REFRESH:
				headerProgressBar.setVisibility(View.GONE);
				// This local String shadows the TextView field, which is why the setText call goes
				// through this.
				String headerTipsText = !TextUtils.isEmpty(pullDownRefreshText) ? pullDownRefreshText : context.getResources().getString(R.string.multilistview_pulldown_refresh);
				this.headerTipsText.setText(headerTipsText);
				if (releaseCancelled) {
					releaseCancelled = false;
				}
				break;
			case LV_RELEASE_REFRESH:
				headerProgressBar.setVisibility(View.GONE);
				headerTipsText = !TextUtils.isEmpty(pullDownReleaseRefreshText) ? pullDownReleaseRefreshText : context.getResources().getString(R.string.multilistview_pulldown_release_refresh);
				this.headerTipsText.setText(headerTipsText);
				break;
			case LV_LOADING:
				headerProgressBar.setVisibility(View.VISIBLE);
				headerTipsText = !TextUtils.isEmpty(pullDownRefreshLoadingText) ? pullDownRefreshLoadingText : context.getResources().getString(R.string.multilistview_pulldown_refresh_loading);
				this.headerTipsText.setText(headerTipsText);
				break;
			default:
				return;
			}
			
			headerState = newState;
		}
	}

	private void updateFooterState(FooterState newState, int i) {
		// Footer tips come only from fixed resources; the footer has no override setters like the
		// header's.
		if(footerEnabled) {
			switch(newState) {
			case LV_NORMAL:
				footerProgressBar.clearAnimation();
				break;
			case LV_PULL_LOAD:
				footerProgressBar.setVisibility(View.GONE);
				footerTipsText.setText(R.string.multilistview_pullup_prompt);
				if(releaseCancelled) {
					releaseCancelled = false;
				}
				break;
			case LV_RELEASE_LOAD:
				footerProgressBar.setVisibility(View.GONE);
				footerTipsText.setText(R.string.multilistview_pullup_end_prompt);
				break;
			case LV_LOADING:
				footerProgressBar.setVisibility(View.VISIBLE);
				footerTipsText.setText(R.string.multilistview_loading);
				break;
			default:
				return;
			}
			footerState = newState;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Shows the footer when a finger scroll begins at the bottom, before forwarding to the
		// user listener.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && isAtBottom) {
			showFooter();
		}
		if (userOnScrollListener != null) {
			userOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// Example: with 10 items, first visible 5 and 4 visible, lastVisibleItem is 9 and
		// isAtBottom is true, since 9 >= 10 - 1.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		isAtBottom = (totalItemCount > 0 && lastVisibleItem >= totalItemCount - 1);// totalItemCount==0表示加载还没开始或者内容为空, 此中情况不必再加载数据了, 所以需要把这种情况排除;
		if (userOnScrollListener != null) {
			userOnScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onClick(View v) {

	}

	private void notifyRefresh() {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}
	
	public void resetAfterDelay(){
		// Runs ShowRefreshSuccessRunnable after 600 ms (3/5 of a second).
		this.postDelayed(new ShowRefreshSuccessRunnable(this),
				DateUtils.SECOND_IN_MILLIS*3/5);
	}

	private void notifyLoadMore() {
		if (onRefreshListener != null) {
			onRefreshListener.onLoadMore();
		}
	}
	
	/** Ends a load-more: touches go to the list again, as in showNoMore. */
	void onLoadMoreFinished() {
		dispatchToSuper = true;
	}
	
	public void resetFooterAfterDelay(){
		// Only schedules when the footer is enabled, again with a 600 ms delay.
		if(this.footerEnabled){
			this.postDelayed(new ShowLoadingSuccessRunnable(this),
					DateUtils.SECOND_IN_MILLIS*3/5);
		}
	}
	
	public void showNoMore(){
		dispatchToSuper = true;
		footerProgressBar.setVisibility(View.GONE);
		footerProgressBar.clearAnimation();
		footerTipsText.setText(R.string.multilistview_loading_no_more);
		// PullTask(4) steps the footer padding down by a full footerHeight, clamped at hidden,
		// then sets the footer to LV_NORMAL. Example: footerHeight 80 gives 6 steps from 0: -15 …
		// -75, then -80.
		task = new PullTask(4);
		task.execute(new Integer[]{4});
	}
	
	public void showLoadFailed(int type) {
		// Only 3 targets the header, and any other type updates the footer text. The type is then
		// passed to PullTask, so 1 or 2 take the gesture-collapse path.
		if (type == 3) {
			headerProgressBar.clearAnimation();
			headerTipsText.setText(R.string.multilistview_loading_fail);
		}
		else{
			footerProgressBar.clearAnimation();
			footerTipsText.setText(R.string.multilistview_loading_fail);
		}
		task = new PullTask(type);
		task.execute(new Integer[]{type});
	}
	
	public void startRefresh(){
		// A refresh started from code shows the header fully and enters LV_LOADING without a
		// PullTask, so nothing here collapses the header.
		setSelection(0);
		headerView.setPadding(0, 0, 0, 0);
		dispatchToSuper = false;
		updateHeaderState(HeaderState.LV_LOADING);
		notifyRefresh();
	}
	
	@Override
	public void setEmptyView(View emptyView) {
		// Hides the previous empty view first, so it does not stay visible after being replaced.
		View view = getEmptyView();
		if(view != null) {
			view.setVisibility(View.GONE);
		}
		super.setEmptyView(emptyView);
	}

	/**
	 * notifyRefresh calls onRefresh on header release and from startRefresh; notifyLoadMore calls
	 * onLoadMore on footer release.
	 */
	public interface OnRefreshListener {
		//下拉刷新
		public void onRefresh();
		//上拉加载更多
		public void onLoadMore();
	}
	
	/**
	 * Sleeps 8 ms per step on a background thread and publishes progress. onProgressUpdate then
	 * moves the padding 15 px per step on the UI thread. Types 1 and 2 collapse after a gesture.
	 * Types 3 and 4 collapse by the full view height, then publish one final value that restores
	 * touch dispatch and resets the state to LV_NORMAL.
	 */
	class PullTask extends AsyncTask<Integer, Integer, Void> {

		private static final int SLEEP_INTERVAL_MS = 8;
		private static final int PROGRESS_STEP = 15;
		private final int type;
		private int round;
		private int paddingY;
		private int offset;
		private int currentType;// 当前任务类型

		public PullTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only types 1 and 2 are computed here; doInBackground recomputes paddingY for all
			// four types.
			switch (type) {
			case 1:
				if (headerState == HeaderState.LV_LOADING) {
					paddingY = headerView.getPaddingTop();
				} else {
					paddingY = headerView.getPaddingTop()
							+ Math.abs(headerHeight);
				}
				break;
			case 2:
				if (footerState == FooterState.LV_LOADING) {
					paddingY = footerView.getPaddingBottom();
				} else {
					paddingY = footerView.getPaddingBottom()
							+ Math.abs(footerHeight);
				}
				break;
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				currentType = params[0];
				switch (currentType) {
				case 1:
					if (headerState == HeaderState.LV_LOADING) {
						paddingY = headerView.getPaddingTop();
					} else {
						paddingY = headerView.getPaddingTop()
								+ Math.abs(headerHeight);
					}
					break;
				case 2:
					if (footerState == FooterState.LV_LOADING) {
						paddingY = footerView.getPaddingBottom();
					} else {
						paddingY = footerView.getPaddingBottom()
								+ Math.abs(footerHeight);
					}
					break;
				case 3:
					paddingY = Math.abs(headerHeight);
					break;
				case 4:
					paddingY = Math.abs(footerHeight);
					break;
				}
				// paddingY is 100 for a header shown at padding 20 with height 80. That gives 6
				// steps with 10 left over, so 7 rounds move 105 px, and the clamp absorbs the
				// extra 5.
				if (paddingY % PROGRESS_STEP == 0) {
					round = paddingY / PROGRESS_STEP;
				} else {
					// 为保证顶部能够顶到，增加一个步长
					round = (paddingY / PROGRESS_STEP) + 1;
				}
				for (int i = 0; i < round; i++) {
					if (currentType == 3 || currentType == 4) {
						Thread.sleep(SLEEP_INTERVAL_MS);
					} else {
						Thread.sleep(SLEEP_INTERVAL_MS);
					}
					// Each step value 15 matches neither case in onProgressUpdate's second switch,
					// so it only moves padding.
					publishProgress(PROGRESS_STEP);
				}
				// This marker comes after the final padding step, whose padding change is clamped
				// to the hidden position.
				if (currentType == 3) {
					publishProgress(3);
				} else if (currentType == 4) {
					publishProgress(4);
				}
			} catch (InterruptedException e) {
				// When interrupted, the loop stops and no reset marker is published, so
				// dispatchToSuper and the state stay as they were.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// currentType is set in doInBackground before the first publish. The clamp to minus
			// the height stops padding at fully hidden.
			switch (currentType) {
			case 1:
				if (headerEnabled) {
					offset = headerView.getPaddingTop() - PROGRESS_STEP;
					offset = Math.max(offset, -1 * headerHeight);
					headerView.setPadding(0, offset, 0, 0);
				}
				break;
			case 2:
				if (footerEnabled) {
					offset = footerView.getPaddingBottom() - PROGRESS_STEP;
					offset = Math.max(offset, -1 * footerHeight);
					footerView.setPadding(0, 0, 0, offset);
				}
				break;
			case 3:
				if (headerEnabled) {
					offset = headerView.getPaddingTop() - PROGRESS_STEP;
					offset = Math.max(offset, -1 * headerHeight);
					headerView.setPadding(0, offset, 0, 0);
				}
				break;
			case 4:
				if (footerEnabled) {
					offset = footerView.getPaddingBottom() - PROGRESS_STEP;
					offset = Math.max(offset, -1 * footerHeight);
					footerView.setPadding(0, 0, 0, offset);
				}
				break;
			}
			// Values 3 and 4 reach here only from the final publish, because every step publishes
			// 15.
			switch (values[0]) {
			case 3:
				dispatchToSuper = true;
				updateHeaderState(HeaderState.LV_NORMAL);
				break;
			case 4:
				dispatchToSuper = true;
				updateFooterState(FooterState.LV_NORMAL, 10);
				break;
			}

		}
	}

}
