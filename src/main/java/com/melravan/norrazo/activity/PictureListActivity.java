/*
 * Shows pictures as rows of up to three cards, filling the list first from Volley's cached
 * responses and then from network requests for the mode held in gradeKey. gradeKey comes from the
 * intent's "type" extra, or is "WHOLE" when there is none, and it decides the header rows, paging,
 * which requests go out and how the adapter maps positions to rows. Each request sets an isLoading
 * flag before it is queued, and the listener objects it is given receive the activity.
 * onLoadComplete waits until both flags are clear before it resets the list and checks for a total
 * failure. Download broadcasts update the state of whichever visible card shows the named
 * resource.
 */
package com.melravan.norrazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Cache.Entry;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.utils.net.PictureListRequest;
import com.melravan.norrazo.utils.net.PictureListRequest.PictureData;
import com.melravan.norrazo.utils.net.PictureListRequest.PictureData.PictureInfo;
import com.melravan.norrazo.view.MultiListView;
import com.melravan.norrazo.view.PictureCardView;
import com.melravan.norrazo.view.VedioListHeaderView;

import java.util.ArrayList;
import java.util.List;

public class PictureListActivity extends BaseActivity implements OnClickListener {

	/**
	 * Intent extra whose string value, when present, becomes gradeKey in onCreate.
	 */
	private static final String typeKey = "type";

	private static final String isMoreKey = "is_more";

	private View backButton;

	private View reloadButton;

	private MultiListView listView;

	private TextView titleView;

	private ImageView loadingView;

	/**
	 * Page number passed to every request through setPageInfo; starts at 1.
	 */
	int page = 1;// 页码

	/**
	 * List mode: "" shows grade three and grade six together, "?grade=3" or "?grade=6" shows one
	 * grade and doubles as that request's URL suffix, "WHOLE" shows the ungraded list, which is
	 * requested with an empty suffix.
	 */
	String gradeKey = "";

	private RequestQueue requestQueue;

	boolean firstLoad = true;

	/*---------- 视图数据 ---------*/
	SparseArray<List<PictureInfo>> gradeThreePictures;

	/**
	 * Each array maps a row index counted from 0 to a row of at most three pictures, as built by
	 * groupIntoRows.
	 */
	SparseArray<List<PictureInfo>> gradeSixPictures;
	SparseArray<List<PictureInfo>> wholePictures;

	/**
	 * Set by both requestWhole and requestGrade3, so this one flag covers whichever of the two is
	 * in flight.
	 */
	boolean isLoadingWholeOrGrade3;

	boolean isLoadingGrade6;

	/**
	 * True in every mode except "WHOLE"; the adapter shifts positions past header rows using it.
	 */
	private boolean hasHeaderRow;

	/**
	 * Whether grade headers show their "more" button; updateListHeaderFooter makes it true only in
	 * the combined mode.
	 */
	private boolean isShowMore = true;

	/**
	 * Created by the first refreshAdapter call; later calls only notify it.
	 */
	private PictureListAdapter adapter;

	private DownloadStateReceiver downloadReceiver;

	/****************************************
	 * 生命周期 ****************************************
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_list);

		// The queue must exist before reload, because readCachedPictures reads its cache.
		requestQueue = RequestQueueProvider
				.getQueue(getApplicationContext());
		// The arrays must exist before reload, since loadCachedPictures fills them and the adapter
		// reads them.
		gradeThreePictures = new SparseArray<List<PictureInfo>>();
		gradeSixPictures = new SparseArray<List<PictureInfo>>();
		wholePictures = new SparseArray<List<PictureInfo>>();

		//选择视图view以及相应的监听器
		bindViews();
		// bindViews must run before reload, because showLoading and updateListHeaderFooter use
		// loadingView and listView.
		bindListeners();
		// gradeKey must be set before reload, because updateListHeaderFooter and the adapter both
		// read it. A grade header's "more" link hands on its grade; otherwise the whole list shows.
		String type = getIntent().getStringExtra(typeKey);
		if (type != null) {
			gradeKey = type;
			reload();
		} else {
			selectWholeGrade();
		}
		registerDownloadReceiver();
		// reload only drew cached rows; this then requests fresh data for the same mode, so the
		// cached content stays visible while the requests run.
		reloadCurrent();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Logged on every resume, including a return from another screen.
		AnalyticsHelper.trackEvent(this, "picture_list_resume");
	}

	private void selectWholeGrade() {
		gradeKey = "WHOLE";
		reload();
	}

	/**
	 * The loading indicator and the header/footer mode are set before cached rows are drawn, so
	 * the first adapter sees the final hasHeaderRow.
	 */
	private void reload() {
		showLoading();
		updateListHeaderFooter();
		loadCachedPictures();
	}

	private void updateListHeaderFooter() {
		// In the combined mode, the header shows the "more" button and paging is off. A single
		// grade has paging on and hides "more". Every mode but the whole list has grade headers.
		hasHeaderRow = !"WHOLE".equals(gradeKey);
		if ("".equals(gradeKey)) {
			listView.setFooterAble(false);
			listView.setHeaderAble(true);
			isShowMore = true;
		} else {
			listView.setHeaderAble(true);
			listView.setFooterAble(true);
			isShowMore = false;
		}
	}
//选择视图view
	private void bindViews() {
		reloadButton = findViewById(R.id.picture_list_btn_load_repeat);
		titleView = (TextView) findViewById(R.id.tv_picture_list_title);
		backButton = findViewById(R.id.picture_list_btn_back);
		listView = (MultiListView) findViewById(R.id.gv_picture_list);
		loadingView = (ImageView) findViewById(R.id.picture_list_loading);

	}
	//注册收听下载内容的接收
	private void registerDownloadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melravan.norrazo.action.broadcast_download_waiting");
		filter.addAction("com.melravan.norrazo.action.broadcast_download_start");
		filter.addAction("com.melravan.norrazo.action.broadcast_download_step");
		filter.addAction("com.melravan.norrazo.action.broadcast_download_pauseing");
		filter.addAction("com.melravan.norrazo.action.broadcast_download_paused");
		filter.addAction("com.melravan.norrazo.action.broadcast_download_finished");
		filter.addAction("com.melravan.norrazo.action.broadcast_delete_start");
		filter.addAction("com.melravan.norrazo.action.broadcast_delete_finished");
		downloadReceiver = new DownloadStateReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(
				downloadReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				downloadReceiver);
		downloadReceiver = null;
		super.onDestroy();
	}

	/**
	 * All three arrays are rebuilt from their cached responses whatever the current mode, so
	 * switching modes can reuse rows already cached for another mode.
	 */
	private void loadCachedPictures() {
		firstLoad = false;
		//1.从六年级的json读取数据
		//2.将6年级的每3条数据分为一行，然后放到SparseArray中
		List<PictureInfo> sixPictures = readCachedPictures("?grade=6");
		if (sixPictures != null && sixPictures.size() > 0) {
			groupIntoRows(gradeSixPictures, sixPictures, true);
		}
		//3.将3年级的转存一次
		final List<PictureInfo> threePictures = readCachedPictures("?grade=3");
		if (threePictures != null && threePictures.size() > 0) {
			groupIntoRows(gradeThreePictures, threePictures, true);
		}
		//4.将全部的转存一次
		// The whole list is requested, and so cached, with no grade suffix.
		final List<PictureInfo> wholePictures = readCachedPictures("");
		if (wholePictures != null && wholePictures.size() > 0) {
			groupIntoRows(this.wholePictures, wholePictures, true);
		}
		//5.刷新适配
		if (gradeSixPictures.size() > 0 || gradeThreePictures.size() > 0 || this.wholePictures.size() > 0) {
			// With nothing cached, no adapter is set here, and the list stays empty until a later
			// refreshAdapter call.
			refreshAdapter();
		}
	}

	/**
	 * 请求年级数据(3 , 6)
	 */
	final void requestGradeData() {
		//1.请求数据时将这个置为false
		firstLoad = false;
		//2.隐藏加载失败的部分
		reloadButton.setVisibility(View.GONE);

		// The combined mode sends both grade requests; a single-grade mode sends only its own.
		if ("".equals(gradeKey)||"?grade=3".equals(gradeKey)) {
			requestGrade3();
		}
		if ("".equals(gradeKey)||"?grade=6".equals(gradeKey)) {
			requestGrade6();
		}
	}

	final void requestWholeData() {
		//1.请求数据时将这个置为false
		firstLoad = false;
		//2.隐藏加载失败的部分
		reloadButton.setVisibility(View.GONE);
		//3.请求获得完整的数据
			requestWhole();
	}

	private void requestWhole() {
		// Set before queueing, so onLoadComplete keeps returning early while this request is
		// outstanding.
		isLoadingWholeOrGrade3 = true;

		// The empty suffix gives the URL whose cache entry readCachedPictures("") reads back.
		PictureListRequest wholeRequest = new PictureListRequest(
				new PictureListLoadListenerOne(this),
				new PictureListErrorListenerOne(this), "");
		wholeRequest.setPageInfo(page);

		RequestQueue queue = RequestQueueProvider.getQueue(this);
		queue.add(wholeRequest);
	}
	private void requestGrade6() {
		isLoadingGrade6 = true;

		PictureListRequest grade6Request = new PictureListRequest(
				new PictureListLoadListenerTwo(this),
				new PictureListErrorListenerTwo(this), "?grade=6");
		grade6Request.setPageInfo(page);

		RequestQueue queue = RequestQueueProvider.getQueue(this);
		queue.add(grade6Request);
	}

	private void requestGrade3() {
		isLoadingWholeOrGrade3 = true;

		PictureListRequest grade3Request = new PictureListRequest(
				new PictureListLoadListenerThree(this),
				new PictureListErrorListenerOne(this), "?grade=3");
		grade3Request.setPageInfo(page);

		RequestQueue queue = RequestQueueProvider.getQueue(this);
		queue.add(grade3Request);
	}

	/**
	 * 当显示首页，年级默认最多只显示6个
	 */
	void limitItems(List<PictureInfo> items) {
		// Only the combined mode trims: 10 items keep the first 6 (two rows of three), and 4 items
		// stay 4. The caller's list is cleared and refilled in place, so any reference to it sees
		// the trimmed contents.
		List<PictureInfo> temp = new ArrayList<PictureInfo>();
		if ("".equals(gradeKey)) {
			if (6 < items.size()) {
				for (int i = 0; i < 6;
						i++) {
					temp.add(items.get(i));
				}
			} else {
				temp.addAll(items);
			}
		} else {
			temp.addAll(items);
		}
		items.clear();
		items.addAll(temp);
	}

	//从缓存中把key对应的图片取出来
	private List<PictureInfo> readCachedPictures(String url) {
		// Returns null when there is no cache entry or when parsing fails; otherwise the list
		// inside the decoded PictureData.
		List<PictureInfo> localList = null;
		Cache cache = requestQueue.getCache();
		Entry entry = cache.get(PictureListRequest.PICTURE_LIST_URL + url);
		if (entry != null && entry.data != null) {
			try {
				//PictureData是json的数据结构
				com.google.gson.Gson gson = new com.google.gson.Gson();
				// The bytes are decoded with the charset named in the cached response headers.
				String json = new String(entry.data, HttpHeaderParser.parseCharset(entry.responseHeaders));
				PictureData data = gson.fromJson(json, PictureData.class);
				localList = data.data.list;
			} catch (Exception e) {
				// Any exception, including a null field on the path data.data.list, is reported
				// with the file and line taken from this Throwable, and null is returned.
				StackTraceElement[] stackTraces = new Throwable().getStackTrace();
				String className = stackTraces[0].getFileName();
				int lineNumber = stackTraces[0].getLineNumber();
				AnalyticsHelper.trackErrorReport(className + ":" + lineNumber, e.toString() + " json:" + entry.data, "error_report_view", "error_gson_exception");
			} catch (Error e) {
				// Errors thrown while parsing are caught and reported the same way, so a bad cache
				// entry yields null here.
				StackTraceElement[] stackTraces = new Throwable().getStackTrace();
				String className = stackTraces[0].getFileName();
				int lineNumber = stackTraces[0].getLineNumber();
				AnalyticsHelper.trackErrorReport(className + ":" + lineNumber, e.toString() + " json:" + entry.data, "error_report_view", "error_gson_exception");
			}
		}
		return localList;
	}

	//分组，每一行并列放3个图片
	void groupIntoRows(
			SparseArray<List<PictureInfo>> target,
			List<PictureInfo> origin, boolean pos) {
		// With pos true, rows are written from key 0 and replace entries under the same keys; with
		// pos false, they are appended after target.size(), which is the next free key because
		// keys run from 0 without gaps.
		int initialPosition = 0;
		if (!pos) {
			initialPosition = target.size();
		}
		// Rounds up: 7 pictures give 3 rows, holding pictures 0-2, 3-5 and 6.
		int rows = origin.size() % 3 == 0 ? origin.size() / 3 :origin.size() / 3 + 1;
		for (int i = 0; i < rows; i++) {
			List<PictureInfo> row = new ArrayList<PictureInfo>();
			row.add(origin.get(i * 3));
			if (i * 3 + 1 < origin.size()) {
				row.add(origin.get(i * 3 + 1));
			}
			if (i * 3 + 2 < origin.size()) {
				row.add(origin.get(i * 3 + 2));
			}
			target.put(initialPosition + i, row);
		}
	}

	/**
	 * 请求完成
	 */
	final void onLoadComplete() {
		if (isLoadingGrade6 || isLoadingWholeOrGrade3) {// 有一个没请求完，就不隐藏列表
			return;
		}
		// Runs only after both flags are clear, so the pull-to-refresh header and footer reset
		// once per round of requests.
		listView.resetAfterDelay();
		listView.resetFooterAfterDelay();
		// Cached rows from any mode count as data, so the reload button shows only when all three
		// arrays are empty.
		if (gradeThreePictures.size() == 0 && gradeSixPictures.size() == 0 && wholePictures.size() == 0) {// 数据完全加载失败
			reloadButton.setVisibility(View.VISIBLE);
			UiUtil.showShortToastRes(getApplicationContext(), R.string.picture_list_load_failed);
		}
	}

	/**
	 * 刷新列表
	 */
	protected synchronized void refreshAdapter() {
		// Synchronized, so two callers cannot both see a null adapter and each create one.
		if (adapter == null) {
			adapter = new PictureListAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void bindListeners() {
		reloadButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// The pull-refresh listener is handed the activity.
		listView.setOnRefreshListener(new PictureListRefreshListener(this));
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			finish();
		} else if (v.equals(reloadButton)) {
			// Requests the same mode again; the reload button is hidden once the requests are
			// sent.
			reloadCurrent();
		}
	}

	private void reloadCurrent() {
		// "WHOLE" uses its own request; every other mode goes through requestGradeData.
		if ("WHOLE".equals(gradeKey)) {
			requestWholeData();
		} else {
			requestGradeData();
		}
	}


	/**
	 * 更新当前可见resourceName的下载状态
	 *
	 * @param resourceName
	 * @param state        资源的状态,2-下载中，3-暂停态，4-已下载，7-等待态
	 * @param percent      下载进度
	 */
	public void updateDownloadState(String resourceName, int state, int percent) {
		// Broadcasts with no resource name are ignored.
		if(TextUtils.isEmpty(resourceName)){
			return;
		}
		// Child views are indexed from the first visible position, so position i is child i -
		// firstIndex.
		int firstIndex = listView.getFirstVisiblePosition();
		int lastIndex = listView.getLastVisiblePosition();
		for (int i = firstIndex; i <= lastIndex; i++) {
			View view = listView.getChildAt(i - firstIndex);
			// Header rows hold no cards.
			if(view == null || view instanceof VedioListHeaderView){
				continue;
			}
			// The holder is the one getView attached with setTag.
			CardViewHolder holder = (CardViewHolder) view.getTag();
			if (holder == null) {
				continue;
			}
			// 依次比对左、中、右卡片，遇到空卡片即停止
			PictureCardView targetView = holder.leftCard;
			if (targetView != null
					&& !resourceName.equals(targetView.getmResourceName())) {
				targetView = holder.middleCard;
				if (targetView != null
						&& !resourceName.equals(targetView.getmResourceName())) {
					targetView = holder.rightCard;
					if (targetView != null
							&& !resourceName.equals(targetView.getmResourceName())) {
						targetView = null;
					}
				}
			}

			// At most one card per row is updated, but the loop goes on, so the same resource in
			// several visible rows updates each of them.
			if (targetView != null) {
				targetView.updateState(state, percent);
			}
		}
	}

	/**
	 * 显示加载中
	 */
	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		// The background is cast to AnimationDrawable; without a background, nothing is animated.
		AnimationDrawable animDrawable = (AnimationDrawable) loadingView
				.getBackground();
		if (animDrawable != null) {
			animDrawable.start();
		}
	}

	/**
	 * 请求完成后隐藏加载中
	 */
	final void hideLoading() {
		loadingView.setVisibility(View.GONE);
		AnimationDrawable animDrawable = (AnimationDrawable) loadingView
				.getBackground();
		if (animDrawable != null) {
			animDrawable.stop();
		}
	}

	/**
	 * Turns each download action into the states of updateDownloadState: waiting is 7, start and
	 * step are 2, pausing and paused are 3, and finished is 4, or 3 when the result extra is false
	 * or missing.
	 */
	private class DownloadStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.melravan.norrazo.action.broadcast_download_waiting")) { // 等待中
				String resourceName = intent
						.getStringExtra("param_download_resname");
				updateDownloadState(resourceName,
						7, 0);
			} else if (action
					.equals("com.melravan.norrazo.action.broadcast_download_start")) {
				String resourceName = intent
						.getStringExtra("param_download_resname");
				updateDownloadState(resourceName,
						2, 0);
			} else if (action
					.equals("com.melravan.norrazo.action.broadcast_download_step")) {
				String resourceName = intent
						.getStringExtra("param_download_resname");
				// A missing progress extra counts as 0 percent.
				int percent = intent.getIntExtra("param_download_step", 0);
				updateDownloadState(resourceName,
						2,
						percent);
			} else if (action
					.equals("com.melravan.norrazo.action.broadcast_download_pauseing")) {
				// 暂停中
				String resourceName = intent
						.getStringExtra("param_download_resname");
				updateDownloadState(resourceName,
						3, 0);
			} else if (action
					.equals("com.melravan.norrazo.action.broadcast_download_paused")) {
				String resourceName = intent
						.getStringExtra("param_download_resname");
				updateDownloadState(resourceName,
						3, 0);
			} else if (action
					.equals("com.melravan.norrazo.action.broadcast_download_finished")) {
				String resourceName = intent
						.getStringExtra("param_download_resname");
				boolean result = intent.getBooleanExtra("param_download_result", false);
				if (result) {
					updateDownloadState(resourceName,
							4, 0);
				} else {
					updateDownloadState(resourceName,
							3, 0);
				}
			}
		}
	}

	/**
	 * Each adapter position is a header or a row of up to three cards, laid out according to
	 * gradeKey.
	 */
	class PictureListAdapter extends BaseAdapter {
		final PictureListActivity activity = PictureListActivity.this;

		private PictureListAdapter() {
		}

		public List<PictureInfo> getRowItems(int position) {
			List<PictureInfo> result = null;

			// Single-grade modes have one header, so row keys are position - 1; "WHOLE" has none,
			// so they equal the position.
			int correction = hasHeaderRow ? 1 : 0;
			if ("?grade=3".equals(gradeKey)) {
				// SparseArray.get returns null for a missing key, so position 0 (key -1) gives no
				// row.
				result = gradeThreePictures.size() == 0 ? null : gradeThreePictures
						.get(position - correction);
			} else if ("?grade=6".equals(gradeKey)) {
				result = gradeSixPictures.size() == 0 ? null : gradeSixPictures
						.get(position - correction);
			} else if ("WHOLE".equals(gradeKey)) {
				result = wholePictures.size() == 0 ? null : wholePictures
						.get(position - correction);
			} else if (gradeThreePictures.size() > 0 && position - correction < gradeThreePictures.size()) {
				result = gradeThreePictures.get(position - correction);
			} else if (gradeSixPictures.size() > 0 && position > gradeThreePictures.size() + correction) {
				result = gradeSixPictures.get(getCount() - position - correction);
			}
			return result;
		}

		@Override
		public int getCount() {
			int result = 0;
			if ("".equals(gradeKey)) {
				result = gradeThreePictures.size() + gradeSixPictures.size();
				// Two extra positions for the two grade headers; with 2 and 3 rows the count is 7.
				result = hasHeaderRow ? result + 2 : result;
			} else {
				// One header in a single-grade mode, none in "WHOLE"; any other key counts
				// grade-six rows.
				result = hasHeaderRow ? result + 1 : result;
				if ("?grade=3".equals(gradeKey)) {
					result += gradeThreePictures.size();
				} else if ("WHOLE".equals(gradeKey)) {
					result += wholePictures.size();
				} else {
					result += gradeSixPictures.size();
				}
			}
			return result;
		}

		@Override
		public Object getItem(int position) {
			return getRowItems(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View result = convertView;

			if (hasHeaderRow) {
				// One view type means a single-grade mode, where only position 0 is a header.
				if (getViewTypeCount() == 1) {
					if (position == 0) {
						if ("?grade=6".equals(gradeKey)) {
							return createGradeSixHeader();
						} else if ("?grade=3".equals(gradeKey)) {
							return createGradeThreeHeader();
						}
					}
				} else {
					if (position == 0) {
						return createGradeThreeHeader();
					} else if (position == gradeThreePictures.size() + 1) {
						return createGradeSixHeader();
					}
				}

			}
			// getItemViewType is not overridden, so every position reports type 0 and a recycled
			// view may be a header; such views are replaced by a freshly inflated row.
			if (result == null || result instanceof VedioListHeaderView) {
				result = View.inflate(getApplicationContext(), R.layout.view_item_picture_list,
						null);
				CardViewHolder holder = new CardViewHolder();
				holder.leftCard = (PictureCardView) result.findViewById(R.id.picture_list_item_child0);
				holder.middleCard = (PictureCardView) result.findViewById(R.id.picture_list_item_child1);
				holder.rightCard = (PictureCardView) result.findViewById(R.id.picture_list_item_child2);
				result.setTag(holder);
			}

			CardViewHolder holder = (CardViewHolder) result.getTag();

			List<PictureInfo> row = getRowItems(position);
			if (row != null && row.size() > 0) {

				holder.leftCard.bind(PictureListActivity.this, row.get(0));

				if (row.size() > 1) {
					holder.middleCard.bind(PictureListActivity.this, row.get(1));
					holder.middleCard.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the card's space, so a short last row keeps its cards in the
					// same columns.
					holder.middleCard.setVisibility(View.INVISIBLE);
				}

				if (row.size() > 2) {
					holder.rightCard.bind(PictureListActivity.this, row.get(2));
					holder.rightCard.setVisibility(View.VISIBLE);
				} else {
					holder.rightCard.setVisibility(View.INVISIBLE);
				}

			}

			return result;
		}

		private View createGradeSixHeader() {
			VedioListHeaderView header = new VedioListHeaderView(PictureListActivity.this);
			header.setLeftImage(R.drawable.icon_picture);
			header.setTitle(UiUtil.getStringRes(getApplicationContext(), R.string.vedio_grade_high));
			header.setIsShowMoreButton(isShowMore);
			// The top margin separates the grade-six header from the grade-three rows above it,
			// which exist only in the combined mode.
			header.setIsShowTopMargin(getViewTypeCount() == 2);
			header.setOnMoreListener(new HeaderGrade6ClickListener(this));
			return header;
		}

		private View createGradeThreeHeader() {
			VedioListHeaderView header = new VedioListHeaderView(PictureListActivity.this);
			header.setLeftImage(R.drawable.icon_picture);
			header.setTitle(UiUtil.getStringRes(getApplicationContext(), R.string.vedio_grade_low));
			// The "more" button shows only in the combined mode, where it leads to a single grade.
			header.setIsShowMoreButton(isShowMore);
			header.setOnMoreListener(new HeaderGrade3ClickListener(this));
			return header;
		}

		@Override
		public int getViewTypeCount() {
			// The count also serves getView and the grade-six header as the test for the combined
			// mode.
			if("".equals(gradeKey)){
				return 2;
			}else{
				return 1;
			}
		}
	}

	/**
	 * Holds a row's three card views; getView stores it as the view's tag, and updateDownloadState
	 * reads it back.
	 */
	private class CardViewHolder {
		public PictureCardView leftCard;
		public PictureCardView middleCard;
		public PictureCardView rightCard;
	}
}
