/*
 * Shows one catalog category's videos beneath a header of its cover, title and description, and
 * gives each row a download button whose text comes from the inherited downloads map and
 * VideoDownloader. The overridden hooks split setup: initExtras reads the intent, initViews finds
 * the views, initAdapter builds the header, and bindListeners sends the catalog request, whose
 * answer goes to VideoCatalogResponseListener or VideoCatalogErrorListener. Download events come
 * back through updateDownloadSize, recordDownloadClick and updateDownloadState, which redraw only
 * rows on screen.
 */
package com.melravan.norrazo.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.melravan.norrazo.R;
import com.melravan.norrazo.download.VideoDownloader;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.norrazo.provider.DownloadMediaDao.DownloadMediaItem;
import com.melravan.norrazo.utils.net.LruCacheImageLoader;
import com.melravan.norrazo.utils.net.VedioCatalogRequest.VideoItem;
import com.melravan.norrazo.utils.net.VideoCatalogDetailRequest;

import java.util.List;

/**
 * All videos of one catalog category, opened from the catalog's "more" and "detail" buttons with
 * the category's name, id, cover url, title, description and grade.
 */
public class MoreVideoActivity extends BaseVideoListAcitivity implements
		View.OnClickListener {
	private View backButton;
	View loadingView;
	View reloadButton;
	ListView listView;

	private int catalogId;
	private String catalogName;
	private String coverUrl;
	private String catalogTitle;
	private String catalogDesc;
	private VideoCatalogDetailRequest detailRequest;
	private ImageLoader imageLoader;
	List<VideoItem> videoItems2;
	VideoListAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_more_video;
	}

	@Override
	protected void initExtras() {
		catalogName = getIntent().getStringExtra("name");
		// -1 when the intent carries no id; it is sent to the request unchecked.
		catalogId = getIntent().getIntExtra("id", -1);
		coverUrl = getIntent().getStringExtra("url");
		catalogTitle = getIntent().getStringExtra("title");
		catalogDesc = getIntent().getStringExtra("desc");
		String grade = getIntent().getStringExtra("grade_id");
		// Without a grade extra, the inherited gradeId keeps its value.
		if (grade != null) {
			gradeId = grade;
		}
	}

	@Override
	protected void initViews() {
		// One loader on the application's request queue serves the header cover and every row
		// cover.
		imageLoader = LruCacheImageLoader.getInstance(
				RequestQueueProvider.getQueue(getApplicationContext()))
				.getImageLoader();
		backButton = findViewById(R.id.btn_back);
		loadingView = findViewById(R.id.view_loading);
		reloadButton = findViewById(R.id.btn_load_repeat);
		listView = (ListView) findViewById(R.id.lv_listview);
		((TextView) findViewById(R.id.tv_title)).setText(catalogName);
	}

	/**
	 * The category header (cover, title, description) goes on top of the list; it must be added
	 * before the adapter is set.
	 */
	@Override
	protected void initAdapter() {
		View header = View.inflate(this, R.layout.view_video_detail_header, null);
		NetworkImageView cover = (NetworkImageView) header.findViewById(R.id.iv_cover);
		cover.setDefaultImageResId(R.drawable.ic_video_catalog_defaul);
		cover.setErrorImageResId(R.drawable.ic_video_catalog_defaul);
		cover.setImageUrl(coverUrl, imageLoader);
		((TextView) header.findViewById(R.id.tv_title)).setText(catalogTitle);
		((TextView) header.findViewById(R.id.tv_desc)).setText(catalogDesc);
		// The header is not selectable and takes list position 0, so ListView positions run one
		// ahead of indexes in videoItems2.
		listView.addHeaderView(header, null, false);
	}

	@Override
	protected void bindListeners() {
		backButton.setOnClickListener(this);
		reloadButton.setOnClickListener(this);
		requestVideos();
	}

	private void requestVideos() {
		// Reloads come through here too, so each attempt shows the loading view and hides the
		// reload button again.
		loadingView.setVisibility(View.VISIBLE);
		reloadButton.setVisibility(View.GONE);
		detailRequest = new VideoCatalogDetailRequest(catalogId,
				new VideoCatalogResponseListener(this),
				new VideoCatalogErrorListener(this));
		RequestQueueProvider.getQueue(getApplicationContext()).add(detailRequest);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			finish();
		} else if (v.equals(reloadButton)) {
			requestVideos();
		}
	}

	@Override
	protected void updateDownloadSize(String url, int localSize) {
		super.updateDownloadSize(url, localSize);
		// Arguments are progress, url, finished, failed, paused, waiting: a newly saved size
		// redraws the rows as paused.
		updateDownloadState(0, url, false, false, true, false);
	}

	@Override
	protected void recordDownloadClick(String url) {
		super.recordDownloadClick(url);
		// Only the waiting flag is set here, so a tapped download shows as queued.
		updateDownloadState(0, url, false, false, false, true);
	}

	/**
	 * Updates the download text of the visible row showing url; header rows carry no holder.
	 */
	@Override
	protected void updateDownloadState(int progress, String url,
			boolean finished, boolean faield, boolean isPaused,
			boolean isWatting) {
		// Example: with the header on screen and rows up to position 4, first is 0 and last is 4;
		// child 0 is the header and is skipped, and children 1 to 4 are passed with url to
		// updateItemStatus.
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		for (int i = first; i <= last; i++) {
			// Children hold only the rows on screen, so a position maps to child index position
			// minus first.
			View view = listView.getChildAt(i - first);
			if (view == null || !(view.getTag() instanceof VideoViewHolder)) {
				continue;
			}
			VideoViewHolder holder = (VideoViewHolder) view.getTag();
			updateItemStatus(holder.downloadButton, holder.item, progress, isPaused, finished,
					faield, isWatting, url);
		}
	}

	@Override
	protected void onDestroy() {
		// Keeps the response listeners from running against a destroyed activity.
		if (detailRequest != null) {
			detailRequest.cancel();
		}
		super.onDestroy();
	}

	class VideoListAdapter extends BaseAdapter {
		final MoreVideoActivity activity = MoreVideoActivity.this;
		/**
		 * One instance is shared by every row's container and download button.
		 */
		private final View.OnClickListener itemClickListener = new VideoItemClickListener(this);

		@Override
		public int getCount() {
			// videoItems2 must be set before this adapter is attached, since every count reads its
			// size.
			return videoItems2.size();
		}

		@Override
		public Object getItem(int position) {
			return videoItems2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoViewHolder holder;
			// A recycled row keeps its views, tags and listeners; only the data below is rebound.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.view_item_more_video, null);
				holder = new VideoViewHolder();
				holder.container = convertView.findViewById(R.id.rl_video);
				holder.cover = (NetworkImageView) convertView.findViewById(R.id.iv_cover);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.downloadButton = (TextView) convertView.findViewById(R.id.tv_download);
				// The listener finds the row through the holder tag of the tapped view.
				convertView.setTag(holder);
				holder.container.setTag(holder);
				holder.downloadButton.setTag(holder);
				holder.container.setOnClickListener(itemClickListener);
				holder.downloadButton.setOnClickListener(itemClickListener);
			} else {
				holder = (VideoViewHolder) convertView.getTag();
			}
			VideoItem item = videoItems2.get(position);
			// Set on every bind, so a recycled row's holder points at the item now shown, which
			// its clicks and updateDownloadState read.
			holder.item = item;
			holder.cover.setDefaultImageResId(R.drawable.ic_video_item);
			holder.cover.setErrorImageResId(R.drawable.ic_video_item);
			holder.cover.setImageUrl(item.cover, imageLoader);
			holder.name.setText(item.name);
			holder.title.setText(item.title);
			bindDownloadText(holder.downloadButton, item);
			return convertView;
		}

		/**
		 * Downloaded first, then waiting, then partly downloaded (paused); with nothing saved it
		 * reads "downloading" only for an active task, else "download".
		 */
		private void bindDownloadText(TextView download, VideoItem item) {
			// A video seen for the first time gets an empty record, so later lookups by uri find
			// one.
			DownloadMediaItem record = downloads.get(item.uri);
			if (record == null) {
				record = new DownloadMediaItem();
				downloads.put(item.uri, record);
			}
			// Order settles ties: a downloaded video reads downloaded even if its record has
			// hasText3 set or a saved size; e.g. not downloaded, hasText3 false and
			// localDownloadedSize 1024 gives the paused text.
			if (VideoDownloader.isVideoDownloaded(item.uri)) {
				download.setText(R.string.video_downloaded);
			} else if (record.hasText3) {
				download.setText(R.string.waiting);
			} else if (record.localDownloadedSize != 0) {
				download.setText(R.string.video_download_paused);
			} else if (VideoDownloader.isTaskActive(item.uri)) {
				download.setText(R.string.download_state_downloading);
			} else {
				download.setText(R.string.download);
			}
		}
	}

	/**
	 * Row views plus the item they show; it is the tag of the row, its container and its download
	 * button.
	 */
	class VideoViewHolder {
		public VideoItem item;
		public View container;
		public NetworkImageView cover;
		public TextView name;
		public TextView title;
		public TextView downloadButton;
	}
}
