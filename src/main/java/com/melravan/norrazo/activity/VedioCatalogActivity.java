/*
 * Shows a catalog of video categories, each row holding a banner and up to two videos, and tracks
 * the download state of those videos. bindListeners resolves the grade filter, first from gradeId
 * and then from the stored book id, and then registerDownloadReceiver sends the catalog request
 * whose listeners handle the result. CatalogAdapter binds rows from catalogItems through
 * CatalogViewHolder and stores the shown videos in the holder. Download callbacks then walk only
 * the visible rows and refresh their status labels. Clicks on any row part go to one shared
 * listener, and the row's holder is set as the tag of every clickable view.
 */
package com.melravan.norrazo.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.melravan.norrazo.R;
import com.melravan.norrazo.database.DictQueryWorker;
import com.melravan.norrazo.download.VideoDownloader;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.norrazo.provider.DownloadMediaDao.DownloadMediaItem;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.utils.net.LruCacheImageLoader;
import com.melravan.norrazo.utils.net.VedioCatalogRequest;
import com.melravan.norrazo.utils.net.VedioCatalogRequest.VedioCatalogItem;
import com.melravan.norrazo.utils.net.VedioCatalogRequest.VideoItem;
import com.melravan.norrazo.view.GradeChooserPopup;
import com.melravan.norrazo.view.MultiListView;
import com.melravan.norrazo.view.VedioListHeaderView;

import java.util.List;

/**
 * 视频目录页面
 */
public class VedioCatalogActivity extends BaseVideoListAcitivity implements
		View.OnClickListener {
	// 控件
	private View backButton;
	/**
	 * Shown while the catalog loads, but only when showLoading is true.
	 */
	View loadingView;
	/**
	 * Hidden whenever a request starts; clicking it re-runs bindListeners.
	 */
	View reloadButton;
	MultiListView listView;
	private TextView gradeText;

	// 数据
	boolean showLoading = true;
	/**
	 * Kept so onDestroy can cancel the latest request; each new request replaces this reference.
	 */
	private VedioCatalogRequest catalogRequest;
	/**
	 * Backs the adapter; it must be non-null whenever the list asks the adapter for its count or
	 * rows.
	 */
	List<VedioCatalogRequest.VedioCatalogItem> catalogItems;
	CatalogAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_vedio_list_catalog;
	}

	/**
	 * 请求视频目录
	 * */
	final void registerDownloadReceiver() {
		// The loading view appears only when showLoading is set, while the reload button is hidden
		// on every attempt.
		if (showLoading) {
			loadingView.setVisibility(View.VISIBLE);
		}
		reloadButton.setVisibility(View.GONE);
		catalogRequest = new VedioCatalogRequest(gradeId,
				new CatalogResponseListener(this), new CatalogErrorListener(
						this));
		RequestQueueProvider.getQueue(getApplicationContext()).add(
				catalogRequest);
	}

	@Override
	protected void bindListeners() {
		// Can run again: the reload button calls this too, restarting the grade lookup and the
		// request.
		loadVideoList();
	}

	/**
	 * 加载视频列表
	 */
	private void loadVideoList() {
		// With no grade chosen, the stored book id decides. For 0 the filter becomes "" and the
		// request goes out at once; any other id is looked up first, and
		// CatalogGradeSelectListener continues from that result. Setting gradeId to "" before
		// updateGradeText also keeps its equals calls from running on null.
		if (TextUtils.isEmpty(gradeId)) {
			final Context context = getApplicationContext();
			int subjectId = SettingStore.getBookId(context);
			if (subjectId == 0) {
				gradeId = "";
				updateGradeText();
				registerDownloadReceiver();
			} else {
				DictQueryWorker.getInstance().queryItem(0, subjectId,
						new CatalogGradeSelectListener(this));
			}
		} else {
			registerDownloadReceiver();
		}
	}

	@Override
	protected void initAdapter() {
		// Wires the click and refresh listeners; pulling the header down triggers
		// CatalogLoadMoreListener.
		gradeText.setOnClickListener(this);
		backButton.setOnClickListener(this);
		reloadButton.setOnClickListener(this);
		listView.setOnRefreshListener(new CatalogLoadMoreListener(this));
	}

	@Override
	protected void initViews() {
		gradeText = (TextView) findViewById(R.id.tv_choose_grade);
		loadingView = findViewById(R.id.view_loading);
		backButton = findViewById(R.id.btn_back);
		listView = (MultiListView) findViewById(R.id.lv_listview);
		// 目录情况下启用刷新
		listView.setHeaderAble(true);
		// Footer loading is off, so the list only refreshes from the top.
		listView.setFooterAble(false);
		reloadButton = findViewById(R.id.btn_load_repeat);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			finish();
		} else if (v.equals(reloadButton)) {
			bindListeners();
		} else if (v.equals(gradeText)) {
			showGradePicker(v);
		}
	}

	/**
	 * 更新年级文本
	 */
	final void updateGradeText() {
		String gradeTextString = UiUtil
				.getStringRes(getApplicationContext(), R.string.vedio_list_all);
		// Maps the filter string to a label: "?grade=6" gives the high label and "?grade=3" the
		// low one. Anything else, including "", keeps the all label. gradeId must not be null
		// here.
		if (gradeId.equals("?grade=6")) {
			gradeTextString = UiUtil.getStringRes(getApplicationContext(),
					R.string.vedio_grade_high);
		} else if (gradeId.equals("?grade=3")) {
			gradeTextString = UiUtil.getStringRes(getApplicationContext(),
					R.string.vedio_grade_low);
		}
		gradeText.setText(gradeTextString);
	}

	/**
	 * 显示年级选取
	 */
	private void showGradePicker(View parent) {
		// A new popup is built on each click and anchored to the tapped grade text.
		final GradeChooserPopup popup = new GradeChooserPopup(this);
		popup.setGradeSelectListener(new CatalogFilterListener(this));
		popup.show(parent);
	}

	@Override
	protected void updateDownloadSize(String uri, int percent) {
		super.updateDownloadSize(uri, percent);
		// Progress events refresh the visible rows with the progress flag set and the reported
		// percent.
		updateDownloadState(percent, uri, false, false, true, false);
	}

	@Override
	protected void recordDownloadClick(String uri) {
		super.recordDownloadClick(uri);
		// A click marks the item as waiting with percent 0 before any progress arrives.
		updateDownloadState(0, uri, false, false, false, true);
	}

	/**
	 * 更新列表中可见条目的下载状态
	 */
	@Override
	public void updateDownloadState(int percent, String uri, boolean success,
			boolean finished, boolean progress, boolean watting) {
		final AdapterView listView = this.listView;
		// Child indexes are relative to the first visible position: with positions 4 to 7 visible,
		// children 0 to 3 are read. Header views and rows without a holder tag are skipped.
		int firstVisibleItem = listView.getFirstVisiblePosition();
		int lastVisibleItem = listView.getLastVisiblePosition();

		for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
			View view = listView.getChildAt(i - firstVisibleItem);
			if (view != null) {
				if (view instanceof VedioListHeaderView) {
					continue;
				}
				CatalogViewHolder holder = (CatalogViewHolder) view.getTag();
				if (holder == null) {
					continue; // 跳过
				}
				// updateItemStatus takes the flags in a different order (progress, success,
				// finished, waiting) than this method receives them; keep that mapping when
				// editing either call.
				updateItemStatus(holder.download1Text, holder.firstVideo,
						percent, progress, success, finished, watting, uri);
				updateItemStatus(holder.download2Text, holder.secondVideo,
						percent, progress, success, finished, watting, uri);
			}
		}
	}

	/**
	 * 视频目录列表适配器
	 */
	class CatalogAdapter extends BaseAdapter {
		final VedioCatalogActivity activity = VedioCatalogActivity.this;
		private ImageLoader imageLoader;
		/**
		 * One listener serves every clickable part of every row; each of those views carries its
		 * row's holder as its tag.
		 */
		private View.OnClickListener itemClickListener = new VideoCatalogRowClickListener(
				this);

		public CatalogAdapter() {
			// Images load through the shared request queue and the LruCacheImageLoader instance,
			// so all rows use one loader.
			RequestQueue queue = RequestQueueProvider
					.getQueue(getApplicationContext());
			LruCacheImageLoader imageLoaderCache = LruCacheImageLoader
					.getInstance(queue);
			imageLoader = imageLoaderCache.getImageLoader();
		}

		@Override
		public int getCount() {
			// One row per category; each row shows up to two of that category's videos.
			return catalogItems.size();
		}

		@Override
		public Object getItem(int position) {
			return catalogItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across catalog reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CatalogViewHolder holder = null;
			// A new row is inflated, tagged with a fresh holder, has each child looked up once and
			// gets the shared listener. Clicks on a download label are received by its parent, not
			// by the label itself.
			if (convertView == null) {
				holder = new CatalogViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.view_item_video_catalog, null);
				convertView.setTag(holder);

				holder.bannerImage = (NetworkImageView) convertView
						.findViewById(R.id.iv_binner);
				holder.spaceView = convertView.findViewById(R.id.view_space);
				holder.cover1Image = (NetworkImageView) convertView
						.findViewById(R.id.iv_cover1);
				holder.cover2Image = (NetworkImageView) convertView
						.findViewById(R.id.iv_cover2);
				holder.name1Text = (TextView) convertView
						.findViewById(R.id.tv_name1);
				holder.name2Text = (TextView) convertView
						.findViewById(R.id.tv_name2);
				holder.title1Text = (TextView) convertView
						.findViewById(R.id.tv_title1);
				holder.title2Text = (TextView) convertView
						.findViewById(R.id.tv_title2);
				holder.download1Text = (TextView) convertView
						.findViewById(R.id.tv_download1);
				holder.download2Text = (TextView) convertView
						.findViewById(R.id.tv_download2);
				holder.cutLine2 = convertView.findViewById(R.id.iv_cut_line2);
				holder.share1Button = convertView.findViewById(R.id.btn_share1);
				holder.share2Button = convertView.findViewById(R.id.btn_share2);
				holder.moreButton = convertView.findViewById(R.id.btn_more);
				holder.detailButton = convertView.findViewById(R.id.btn_detail);
				holder.item1Layout = convertView.findViewById(R.id.ll_item1);
				holder.item2Layout = convertView.findViewById(R.id.ll_item2);

				holder.item1Layout.setOnClickListener(itemClickListener);
				holder.item2Layout.setOnClickListener(itemClickListener);
				holder.share1Button.setOnClickListener(itemClickListener);
				holder.share2Button.setOnClickListener(itemClickListener);
				((View) holder.download1Text.getParent())
						.setOnClickListener(itemClickListener);
				((View) holder.download2Text.getParent())
						.setOnClickListener(itemClickListener);
				holder.moreButton.setOnClickListener(itemClickListener);
				holder.detailButton.setOnClickListener(itemClickListener);
			} else {
				holder = (CatalogViewHolder) convertView.getTag();
			}

			// Only position 0 hides the spacer; a recycled row shows it again.
			holder.spaceView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			VedioCatalogItem item = catalogItems.get(position);
			holder.bannerImage
					.setDefaultImageResId(R.drawable.ic_video_catalog_defaul);
			holder.bannerImage
					.setErrorImageResId(R.drawable.ic_video_catalog_defaul);
			// Default and error images are set before the URL, so the banner shows the fallback
			// while loading or if loading fails.
			holder.bannerImage.setImageUrl(item.cover, imageLoader);

			// The more and detail buttons carry the holder so the click handler can reach
			// catalogItem.
			holder.catalogItem = item;

			holder.moreButton.setTag(holder);
			holder.detailButton.setTag(holder);
			List<VideoItem> videos = item.videos;
			// Slot one is bound only when at least one video exists; a category without videos
			// hides it, so a recycled row shows no other category's video.
			if (videos != null && videos.size() > 0) {
				holder.item1Layout.setVisibility(View.VISIBLE);
				bindFirstVideo(holder, item.videos.get(0));
			} else {
				holder.item1Layout.setVisibility(View.GONE);
			}
			// The divider is shown only together with the second slot.
			if (videos != null && videos.size() > 1) {
				holder.item2Layout.setVisibility(View.VISIBLE);
				holder.cutLine2.setVisibility(View.VISIBLE);
				bindSecondVideo(holder, item.videos.get(1));
			} else {
				holder.cutLine2.setVisibility(View.GONE);
				holder.item2Layout.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * 打开更多视频.
		 */
		final void openMoreVideos(final VedioCatalogItem catalogItem) {
			// Passes the category's name, id, cover, description and the current gradeId; the name
			// goes under both "name" and "title".
			Intent i = new Intent(VedioCatalogActivity.this,
					MoreVideoActivity.class);
			i.putExtra("name", catalogItem.name);
			i.putExtra("id", catalogItem.id);
			i.putExtra("url", catalogItem.cover);
			i.putExtra("title", catalogItem.name);
			i.putExtra("desc", catalogItem.description);
			i.putExtra("grade_id", gradeId);
			startActivity(i);
		}

		private void bindFirstVideo(CatalogViewHolder holder,
				VideoItem videoItem1) {
			// Stored in the holder so updateDownloadState can pass this video to updateItemStatus.
			holder.firstVideo = videoItem1;
			bindVideoItem(holder, videoItem1, holder.item1Layout,
					holder.download1Text, holder.share1Button,
					holder.cover1Image, holder.name1Text, holder.title1Text);
		}

		private void bindSecondVideo(CatalogViewHolder holder,
				VideoItem videoItem2) {
			holder.secondVideo = videoItem2;
			bindVideoItem(holder, videoItem2, holder.item2Layout,
					holder.download2Text, holder.share2Button,
					holder.cover2Image, holder.name2Text, holder.title2Text);
		}

		private void bindVideoItem(CatalogViewHolder holder, VideoItem item,
				View container, TextView download, View share,
				NetworkImageView coverImage, TextView name, TextView title) {
			// 缓存下元素
			container.setTag(holder);
			download.setTag(holder);
			((View) download.getParent()).setTag(holder);

			// Reset to the plain download label first, so a recycled row keeps that label when
			// none of the states below apply.
			download.setText(R.string.download);
			share.setTag(holder);
			coverImage.setDefaultImageResId(R.drawable.ic_video_item);
			coverImage.setErrorImageResId(R.drawable.ic_video_item);
			coverImage.setImageUrl(item.cover, imageLoader);
			name.setText(item.name);
			title.setText(item.title);
			// Creates an empty entry the first time a uri is seen, so every bound video has an
			// entry in downloads afterwards.
			DownloadMediaItem vedioItem = downloads.get(item.uri);
			if (vedioItem == null) {
				vedioItem = new DownloadMediaItem();
				downloads.put(item.uri, vedioItem);
			}

			// Precedence is: fully downloaded, then waiting, then partial state. With nothing
			// saved, the label reads downloading only if a task is active and otherwise stays
			// download. Any saved bytes, for example a localDownloadedSize of 2048, show paused.
			if (VideoDownloader.isVideoDownloaded(item.uri)) { // 完全下载
				download.setText(R.string.video_downloaded);
			} else {
				if (vedioItem.hasText3) { // 先判断等待
					download.setText(R.string.waiting);
				} else {
					if (vedioItem.localDownloadedSize == 0) {
						if (VideoDownloader.isTaskActive(item.uri)) { // 已经开始下载了
							download.setText(R.string.download_state_downloading);
						}
					} else { // 下载了一些
						download.setText(R.string.video_download_paused);
					}

				}
			}
		}
	}

	/**
	 * One per inflated row; it holds both video slots' views and the category and videos last
	 * bound to that row.
	 */
	class CatalogViewHolder {
		public View spaceView;
		public NetworkImageView bannerImage;
		public NetworkImageView cover1Image;
		public NetworkImageView cover2Image;
		public TextView name1Text;
		public TextView name2Text;
		public TextView title1Text;
		public TextView title2Text;
		public TextView download1Text;
		public TextView download2Text;
		public View cutLine2;
		public View share1Button;
		public View share2Button;
		public View moreButton;
		public View detailButton;
		public View item1Layout;
		public View item2Layout;
		public VedioCatalogItem catalogItem;
		public VideoItem firstVideo;
		public VideoItem secondVideo;
	}

	@Override
	protected void onDestroy() {
		// Cancelling before super.onDestroy keeps a late catalog response from being delivered to
		// the listeners of a destroyed screen.
		if (catalogRequest != null) {
			catalogRequest.cancel();
		}
		super.onDestroy();
	}
}
