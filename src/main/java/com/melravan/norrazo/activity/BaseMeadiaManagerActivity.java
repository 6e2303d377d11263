/*
 * Implements a screen that lists media downloads in two expandable groups, in-progress at index 0
 * and finished at index 1, for subclasses that supply the items, title, covers and deletion.
 * onCreate wires the views and then starts a background load; refreshList builds a new adapter
 * once data is in. Edit mode shows checkboxes, and selection state is kept three ways that must
 * stay in step: per-group item lists in selectedByGroup, per-URL flags in the adapter's
 * childChecked, and per-group select-all flags in groupChecked. Download broadcasts update the
 * visible rows by URL and move finished items from group 0 to group 1.
 */
package com.melravan.norrazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.download.VideoDownloader;
import com.norrazo.provider.DownloadMediaDao;
import com.norrazo.provider.DownloadMediaDao.DownloadMediaItem;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseMeadiaManagerActivity extends BaseActivity implements
		View.OnClickListener {

	private Button backButton;
	ExpandableListView expandableListView;
	private Button deleteButton;
	private TextView titleView;
	private TextView editView;
	private TextView cancelView;
	private View emptyView;

	/**
	 * These same list objects are registered in groupedItems, so adding to or removing from them
	 * changes what the adapter shows after the next notifyDataSetChanged.
	 */
	List<DownloadMediaItem> downloadingItems;
	List<DownloadMediaItem> downloadedItems;
	private SparseArray<List<DownloadMediaItem>> groupedItems;

	/**
	 * Returns null until an adapter has been built, because only the adapter constructor puts
	 * lists into selectedByGroup.
	 */
	protected List<DownloadMediaItem> getSelectedDownloaded() {
		return selectedByGroup.get(1);
	}

	protected List<DownloadMediaItem> getSelectedDownloading() {
		return selectedByGroup.get(0);
	}

	/**
	 * Keyed by group index (0 downloading, 1 downloaded), matching groupedItems; each list holds
	 * the items picked for deletion in that group.
	 */
	SparseArray<List<DownloadMediaItem>> selectedByGroup;
	private String[] groupTitles;
	private String downloadedFormat;

	/**
	 * Read on every row bind, so flipping it only takes effect once the groups are rebound (see
	 * toggleAllGroups).
	 */
	private boolean editMode;
	private MediaExpandableAdapter adapter;
	protected VideoDownloader downloader;

	protected abstract void setupSubclass();

	protected abstract List<DownloadMediaItem> getDownloadingItems();

	protected abstract List<DownloadMediaItem> getDownloadedItems();

	protected abstract String getManagerTitle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_vedio_manager);
		downloader = new VideoDownloader();
		findViews();
		bindListeners();
		setupSubclass();
		initData();
	}

	@Override
	protected void onResume() {
		AnalyticsHelper.trackEvent(this, "vedio_manager_resume");
		super.onResume();
	}

	/**
	 * Both group maps get the same two keys, 0 and 1, and groupTitles has two entries, which fixes
	 * the adapter's group count at two.
	 */
	private void initData() {
		downloadedFormat = UiUtil.getStringRes(getApplicationContext(),
				R.string.has_downloaed);
		titleView.setText(getManagerTitle());

		groupTitles = new String[] {
				UiUtil.getStringRes(getApplicationContext(),
						R.string.title_downloading),
				UiUtil.getStringRes(getApplicationContext(),
						R.string.title_downloaded) };

		selectedByGroup = new SparseArray<>();
		groupedItems = new SparseArray<>();

		downloadingItems = new ArrayList<DownloadMediaDao.DownloadMediaItem>();
		downloadedItems = new ArrayList<DownloadMediaDao.DownloadMediaItem>();

		groupedItems.put(0, downloadingItems);
		groupedItems.put(1, downloadedItems);

		loadData();
	}

	/**
	 * Passed to loadItems (the deletion); once it succeeds, removeSelected drops the deleted items
	 * from the lists.
	 */
	final ResultCallback refreshCallback = new BaseMediaRefreshCallback(this);

	/**
	 * Each call builds a fresh adapter, whose constructor replaces every selection list and check
	 * map, so any earlier selection is discarded.
	 */
	final void refreshList() {

		// With both lists empty no adapter is created, leaving the adapter null; onClick,
		// moveToDownloaded and removeSelected all dereference it.
		if (downloadedItems.size() == 0 && downloadingItems.size() == 0) {

			cancelView.setVisibility(View.GONE);
			editView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {// 有数据
			adapter = new MediaExpandableAdapter();
			expandableListView.setAdapter(adapter);
			expandableListView.expandGroup(0);
			expandableListView.expandGroup(1);
		}
	}

	/**
	 * Kept so onDestroy can cancel a load still running when the screen closes.
	 */
	private AsyncTask<Void, Void, Void> loadTask;

	private void loadData() {
		loadTask = new MediaLoadTask(this);
		loadTask.execute();
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Subclasses fill the two lists and report the outcome through the callback.
	 */
	protected abstract void loadItems(
			List<DownloadMediaItem> downloadingItems,
			List<DownloadMediaItem> downloadedItems, ResultCallback callback);

	private void bindListeners() {
		deleteButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		editView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	private void findViews() {
		backButton = (Button) findViewById(R.id.btn_back);
		expandableListView = (ExpandableListView) findViewById(R.id.lv_meadia_datas);
		deleteButton = (Button) findViewById(R.id.btn_delete);
		titleView = (TextView) findViewById(R.id.tv_title);
		editView = (TextView) findViewById(R.id.tv_edit);
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		emptyView = findViewById(R.id.iv_empty);
	}

	/**
	 * Views are matched by identity against the four bound controls; clicks from any other view do
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			finish();
		} else if (v.equals(deleteButton)) {
			showDeleteDialog();
			AnalyticsHelper.trackEvent(getApplicationContext(),
					"vedio_delete_click");
		} else if (v.equals(cancelView)) {
			// Leaving edit mode hides the checkboxes but keeps the checked state, so entering edit
			// mode again shows the same selection.
			editView.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);

			this.editMode = false;
			toggleAllGroups();
		} else if (v.equals(editView)) {
			editView.setVisibility(View.GONE);
			cancelView.setVisibility(View.VISIBLE);

			// updateDeleteButton restores the delete button if a group was already fully selected
			// before edit mode was left.
			this.editMode = true;
			toggleAllGroups();
			adapter.updateDeleteButton();
			AnalyticsHelper.trackEvent(getApplicationContext(),
					"vedio_edit_click");
		}
	}

	// 显示删除的Dialog
	private void showDeleteDialog() {
		ConfirmDialog cd = new ConfirmDialog(this);
		cd.setMessage(R.string.vedio_manager_delete_dialog_content);
		cd.setPositiveText(R.string.delete_Vedio);
		cd.setNegativeText(R.string.cancel);
		cd.setNegativeListener(new BaseMediaDismissClickListener(this, cd));
		cd.setPositiveListener(new DialogConfirmClickListener(this, cd));
		cd.show();
	}

	/**
	 * Holder for a group header; container must be a ViewGroup whose child at index 1 is the
	 * checkbox, because GroupToggleListener looks it up by position.
	 */
	private class GroupItemHolder {
		public View container;
		public TextView nameView;
		public ImageView hideIcon;
		public ImageView showIcon;
		public CheckBox checkBox;
		public View spaceView;
	}

	/**
	 * Holder for an item row; item is the currently bound entry, and downloadSizeView carries the
	 * item's URL as its tag so the broadcast updates can find the row.
	 */
	private class VideoItemHolder {
		public CheckBox checkBox;
		public NetworkImageView cover;
		public TextView name;
		public TextView downloadSizeView;
		public TextView totalSizeView;
		public TextView pauseInfoView;
		public DownloadMediaItem item;
	}

	class MediaExpandableAdapter extends BaseExpandableListAdapter {
		final BaseMeadiaManagerActivity activity = BaseMeadiaManagerActivity.this;

		/**
		 * Maps each group index to a map from download URL to checked state; an absent URL counts
		 * as unchecked.
		 */
		final SparseArray<Map<String, Boolean>> childChecked;
		/**
		 * Select-all flag per group; updateDeleteButton looks only at these flags when deciding
		 * whether to show the delete button.
		 */
		final boolean[] groupChecked;
		/**
		 * Holds the first checkbox bound for each group; getChildView writes the group's
		 * select-all state into it.
		 */
		final CheckBox[] groupCheckBoxes;
		/**
		 * Records a header view only when it is inflated, so updateIcons can reach a header only
		 * through the view first created for that position.
		 */
		private final SparseArray<View> groupViews;
		private final GroupCheckListener groupCheckListener;
		private final GroupToggleListener groupToggleListener;
		private final ChildItemClickListener childClickListener;
		private final String totalSizeFormat;

		/**
		 * Making the edit control visible here means it appears only once there is data to edit.
		 */
		public MediaExpandableAdapter() {
			groupViews = new SparseArray<>();
			editView.setVisibility(View.VISIBLE);

			int groupCount = groupTitles.length;
			childChecked = new SparseArray<Map<String, Boolean>>();
			groupChecked = new boolean[groupCount];
			groupCheckBoxes = new CheckBox[groupCount];
			groupCheckListener = new GroupCheckListener();
			groupToggleListener = new GroupToggleListener();
			childClickListener = new ChildItemClickListener();
			// Installs fresh, empty selection containers for both groups, replacing whatever an
			// earlier adapter left in selectedByGroup.
			for (int i = 0; i < groupCount; i++) {
				selectedByGroup.put(i, new ArrayList<DownloadMediaItem>());
				childChecked.put(i, new HashMap<String, Boolean>());
			}
			totalSizeFormat = UiUtil.getStringRes(getApplicationContext(),
					R.string.download_manager_totalsize);
		}

		@Override
		public int getGroupCount() {
			return groupedItems.size();
		}

		/**
		 * getGroupView and getChildView read the live lists the same way, so counts and rows stay
		 * consistent after the lists change.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return groupedItems.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupedItems.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupedItems.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Ids are plain positions, which shift whenever an item moves between groups or is
		 * deleted.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.view_item_vedio_manager_group, null);
				GroupItemHolder holder = new GroupItemHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.hideIcon = (ImageView) convertView
						.findViewById(R.id.iv_hide);
				holder.showIcon = (ImageView) convertView
						.findViewById(R.id.iv_show);
				holder.container = convertView.findViewById(R.id.cb_container);
				holder.spaceView = convertView.findViewById(R.id.view_space);
				convertView.setTag(holder);
				holder.checkBox.setOnCheckedChangeListener(groupCheckListener);
				holder.container.setOnClickListener(groupToggleListener);

				groupViews.put(groupPosition, convertView);
			}
			GroupItemHolder holder = (GroupItemHolder) convertView.getTag();
			// Only the first checkbox seen for a position is kept, even if the list later rebinds
			// that group with a recycled header view.
			if (groupCheckBoxes[groupPosition] == null) {
				groupCheckBoxes[groupPosition] = holder.checkBox;
			}

			holder.nameView.setText(groupTitles[groupPosition]);

			final int childCount = groupedItems.get(groupPosition).size();
			// In edit mode a non-empty group gets a live checkbox, and the container is tagged
			// with its group index; GroupToggleListener ignores a container without that tag.
			if (editMode && childCount > 0) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.spaceView.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(groupChecked[groupPosition]);
				holder.container.setTag(groupPosition);
				holder.checkBox.setButtonDrawable(R.drawable.selector_checkbox);
				holder.container.setClickable(true);
			} else if (editMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.spaceView.setVisibility(View.VISIBLE);
				if (childCount == 0) {
					holder.checkBox
							.setButtonDrawable(R.drawable.icon_checkbox_unclick);
					holder.container.setClickable(false);
				}
			} else {
				holder.checkBox.setVisibility(View.GONE);
				holder.spaceView.setVisibility(View.GONE);
			}

			updateIcons(true, isExpanded, groupPosition);

			// The header gets a click listener only while its container is clickable, so the
			// header of an empty group does not get one while in edit mode.
			if (holder.container.isClickable()) {
				convertView.setOnClickListener(new GroupItemClickListener(
						this, isExpanded, groupPosition));
			}

			return convertView;
		}

		/**
		 * isShow false or an empty group hides both arrows; otherwise an expanded group shows the
		 * hide icon and a collapsed one shows the show icon.
		 */
		private void updateIcons(boolean isShow, boolean isExpand, int groupId) {
			View convertView = groupViews.get(groupId);
			if (convertView == null || convertView.getTag() == null) {
				return;
			}
			GroupItemHolder holder = (GroupItemHolder) groupViews.get(groupId)
					.getTag();
			if (groupedItems.get(groupId).size() == 0 || !isShow) {
				holder.hideIcon.setVisibility(View.GONE);
				holder.showIcon.setVisibility(View.GONE);
				return;
			}
			if (isExpand) {
				holder.hideIcon.setVisibility(View.VISIBLE);
				holder.showIcon.setVisibility(View.GONE);
			} else {
				holder.hideIcon.setVisibility(View.GONE);
				holder.showIcon.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Only the check maps and select-all flags are reset; the selectedByGroup lists are left
		 * as they are. Callers such as removeSelected empty those lists first.
		 */
		public void clearSelection() {
			// Loops by index, which works because the keys are exactly 0 and 1.
			int size = childChecked.size();
			for (int i = 0; i < size; i++) {
				childChecked.get(i).clear();
				groupChecked[i] = false;
			}
			notifyDataSetChanged();
		}

		/**
		 * The delete button appears when at least one group's select-all flag is set. Both group
		 * arrows are then hidden, so they stay hidden while selection changes.
		 */
		public void updateDeleteButton() {
			boolean anySelected = false;
			for (boolean b : groupChecked) {
				if (b) {
					anySelected = true;
					break;
				}
			}
			if (anySelected) {
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				deleteButton.setVisibility(View.GONE);
			}
			updateIcons(false, true, 0);
			updateIcons(false, true, 1);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.view_item_vedio_manager_group_child, null);
				VideoItemHolder vih = new VideoItemHolder();
				vih.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
				vih.cover = (NetworkImageView) convertView
						.findViewById(R.id.ic_cover);
				vih.name = (TextView) convertView.findViewById(R.id.tv_name);
				vih.downloadSizeView = (TextView) convertView
						.findViewById(R.id.tv_download_size);
				vih.totalSizeView = (TextView) convertView
						.findViewById(R.id.tv_total_size);
				vih.pauseInfoView = (TextView) convertView
						.findViewById(R.id.tv_pause_info);
				convertView.setTag(vih);
				convertView.setOnClickListener(childClickListener);
			}
			VideoItemHolder holder = (VideoItemHolder) convertView.getTag();
			DownloadMediaItem item = groupedItems.get(groupPosition).get(
					childPosition);

			holder.item = item;

			holder.name.setText(item.resourceName);
			// Percentage shown: for example 30 MB of 120 MB downloaded gives 0.25 × 100 = 25. The
			// float multiply keeps the integer byte counts from dividing to 0.
			int downloadSize = (int) ((item.localDownloadedSize * 1F / item.resourceSize) * 100);
			holder.downloadSizeView.setText(String.format(downloadedFormat,
					downloadSize));
			holder.downloadSizeView.setTag(item.downloadUrl);
			// Whole megabytes by integer division: 5,500,000 bytes / 1024 / 1024 = 5.
			holder.totalSizeView.setText(String.format(totalSizeFormat,
					item.resourceSize / 1024 / 1024));
			loadCover(item.text4, holder.cover);

			holder.pauseInfoView.setVisibility(View.VISIBLE);
			// The pause flag outranks the waiting flag; with neither set, an incomplete item reads
			// as downloading and a complete one shows no label.
			if (item.hasText2) {
				holder.pauseInfoView.setText(R.string.download_state_pause);
			} else if (item.hasText3) {
				holder.pauseInfoView.setText(R.string.download_state_waiting);
			} else {
				if (item.localDownloadedSize < item.resourceSize) {
					holder.pauseInfoView
							.setText(R.string.download_state_downloading);
				} else {
					holder.pauseInfoView.setVisibility(View.GONE);
				}
			}

			if (editMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
				boolean groupCheck = groupChecked[groupPosition];
				// Syncing the header checkbox can fire GroupCheckListener, which recomputes the
				// delete button.
				groupCheckBoxes[groupPosition].setChecked(groupCheck);
				Boolean childCheck = childChecked.get(groupPosition).get(
						item.downloadUrl);
				// Restores the row's checked state by URL, so a recycled row shows the state of
				// the item now bound to it, not the previous one.
				holder.checkBox
						.setChecked(childCheck != null ? childCheck : false);
				holder.checkBox.setOnClickListener(new ChildCheckListener(this,
						groupPosition, item));
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Rows are not selectable; taps go to the row's own ChildItemClickListener instead.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		/**
		 * These callbacks keep the header arrow in step with the group's expanded state.
		 */
		@Override
		public void onGroupCollapsed(int groupPosition) {
			updateIcons(true, false, groupPosition);
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			updateIcons(true, true, groupPosition);
		}

		/**
		 * Any change to a group checkbox recomputes the delete button, including changes made
		 * while rows are being bound.
		 */
		class GroupCheckListener implements CompoundButton.OnCheckedChangeListener {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				updateDeleteButton();
			}

		}

		class GroupToggleListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// A missing tag means the container was never bound in edit mode with items, so
				// the tap is ignored.
				if (v.getTag() != null) {
					try {
						ViewGroup vg = (ViewGroup) v;
						CheckBox target = (CheckBox) vg.getChildAt(1);
						// Flips the header checkbox and copies the new value to the group's
						// select-all flag, every child's URL entry and the selection list.
						// contains() keeps an item from being added twice.
						boolean newValue = !target.isChecked();
						target.setChecked(newValue);
						int groupPosition = (Integer) v.getTag();
						groupChecked[groupPosition] = newValue;

						int childNum = getChildrenCount(groupPosition);
						final Map<String, Boolean> childMap = childChecked
								.get(groupPosition);
						final List<DownloadMediaItem> selected = selectedByGroup
								.get(groupPosition);

						for (int i = 0; i < childNum; i++) {
							DownloadMediaItem item = (DownloadMediaItem) getChild(
									groupPosition, i);
							childMap.put(item.downloadUrl, newValue);
							if (newValue) {
								if (!selected.contains(item)) {
									selected.add(item);
								}
							} else {
								selected.remove(item);
							}
						}
						// Rebinding the rows makes the child checkboxes show the new group state.
						notifyDataSetChanged();
						updateDeleteButton();

						if (groupPosition == 0) {
							AnalyticsHelper.trackEvent(getApplicationContext(),
									"vedio_downloading_click");
						} else {
							AnalyticsHelper.trackEvent(getApplicationContext(),
									"vedio_downloaded_click");
						}
					} catch (Exception e) {
					}
				}
			}

		}

		class ChildItemClickListener implements View.OnClickListener {

			/**
			 * Chooses the downloader call from the row's status label: the pause label leads to
			 * downloadVideo, any other visible label to downloadInBackground. With no label,
			 * downloadInBackground is called only if the downloader already holds a task for that
			 * URL.
			 */
			@Override
			public void onClick(View v) {
				VideoItemHolder holder = (VideoItemHolder) v.getTag();
				DownloadMediaItem item = holder.item;
				// 判断是否暂停状态。
				if (holder.pauseInfoView.getVisibility() == View.VISIBLE) {
					String status = holder.pauseInfoView.getText().toString();
					if (status
							.equals(UiUtil.getStringRes(
									getApplicationContext(),
									R.string.download_state_pause))) {
						downloader.downloadVideo(getApplicationContext(),
								item.downloadUrl);
					} else {
						downloader.downloadInBackground(
								getApplicationContext(), item.downloadUrl);
					}
				} else if (VideoDownloader.containsTask(item.downloadUrl)) {
					downloader.downloadInBackground(getApplicationContext(),
							item.downloadUrl);
				}
			}
		}

	}

	/**
	 * Subclasses decide how a cover image at the given URL is loaded into the row.
	 */
	protected abstract void loadCover(String url, NetworkImageView iconView);

	/**
	 * Walks only the rows on screen: getChildAt takes an index relative to the first visible
	 * position, hence i - start. Header rows carry a GroupItemHolder tag and are skipped.
	 */
	protected void showWaiting(String url) {
		int start = expandableListView.getFirstVisiblePosition();
		int end = expandableListView.getLastVisiblePosition();
		for (int i = start; i <= end; i++) {
			View view = expandableListView.getChildAt(i - start);
			if (view != null) {
				Object tag = view.getTag();
				if (tag instanceof VideoItemHolder) {
					VideoItemHolder holder = (VideoItemHolder) tag;
					if (holder != null) {
						String vUrl = holder.downloadSizeView.getTag()
								.toString();
						if (url.equals(vUrl)) {
							holder.pauseInfoView.setVisibility(View.VISIBLE);
							holder.pauseInfoView
									.setText(R.string.download_state_waiting);
						}
					}
				}
			}
		}
	}

	/**
	 * Pause shows the pause label and start hides it. A queued URL then gets the waiting text,
	 * without changing the visibility set just before.
	 */
	protected void updatePauseState(String url, final boolean isPause) {
		int start = expandableListView.getFirstVisiblePosition();
		int end = expandableListView.getLastVisiblePosition();
		for (int i = start; i <= end; i++) {
			View view = expandableListView.getChildAt(i - start);
			if (view != null) {
				Object tag = view.getTag();
				if (tag instanceof VideoItemHolder) {
					VideoItemHolder holder = (VideoItemHolder) tag;
					if (holder != null) {
						String vUrl = holder.downloadSizeView.getTag()
								.toString();
						if (url.equals(vUrl)) {
							holder.pauseInfoView.setVisibility(View.VISIBLE);
							// For example, a start event for a URL that is still queued sets the
							// waiting text on a label that stays hidden.
							if (isPause) {
								holder.pauseInfoView
										.setText(R.string.download_state_pause);
							} else {
								holder.pauseInfoView.setVisibility(View.GONE);
							}
							if (VideoDownloader.isTaskQueued(url)) {
								holder.pauseInfoView
										.setText(R.string.download_state_waiting);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Writes the percentage into the matching visible row and hides its status label; a queued URL
	 * gets the downloading label back.
	 */
	protected void updateProgress(String url, int progress,
			final boolean isFinish) {
		int start = expandableListView.getFirstVisiblePosition();
		int end = expandableListView.getLastVisiblePosition();
		for (int i = start; i <= end; i++) {
			View view = expandableListView.getChildAt(i - start);
			if (view != null) {
				Object tag = view.getTag();
				if (tag instanceof VideoItemHolder) {
					VideoItemHolder holder = (VideoItemHolder) tag;
					if (holder != null) {
						String vUrl = holder.downloadSizeView.getTag()
								.toString();
						if (url.equals(vUrl)) {
							holder.downloadSizeView.setText(String.format(
									downloadedFormat, progress));
							holder.pauseInfoView.setVisibility(View.GONE);
							if (isFinish) {
								// The break stops the scan once the finished row is moved, because
								// the move rebinds the list.
								moveToDownloaded(url);
								break;
							}
							if (VideoDownloader.isTaskQueued(url)) {
								holder.pauseInfoView.setVisibility(View.VISIBLE);
								holder.pauseInfoView
										.setText(R.string.download_state_downloading);
							}
						}
					}
				}

			}
		}
		// This second call covers a finished item whose row was off screen. When the loop already
		// moved it, indexOfUrl no longer finds the URL and the call returns at once.
		if (isFinish) {
			moveToDownloaded(url);
		}

	}

	/**
	 * Needs the adapter to exist, since it reads and updates the adapter's check state.
	 */
	private void moveToDownloaded(String url) {
		int index = indexOfUrl(url);
		if (index == -1) {
			return;
		}

		// Marking the item complete and clearing both flags makes getChildView show it with no
		// status label in the downloaded group.
		DownloadMediaItem item = downloadingItems.remove(index);
		List<DownloadMediaItem> downloadingSelected = selectedByGroup.get(0);
		if (downloadingSelected.contains(item)) {
			downloadingSelected.remove(item);
		}
		item.localDownloadedSize = item.resourceSize;
		// A finished item is neither paused nor waiting, so its row shows no state label.
		item.hasText2 = false;
		item.hasText3 = false;
		downloadedItems.add(item);

		// 全选状态处理
		if (selectedByGroup.get(0).size() == 0) {
			adapter.groupChecked[0] = false;
		}
		Map<String, Boolean> downloadingChecked = adapter.childChecked.get(0);
		Boolean isChecked = downloadingChecked.get(url);
		// A checked row keeps its checked state in the downloaded group and sets that group's
		// select-all flag. An unchecked row stores null, which getChildView reads as unchecked.
		if (isChecked != null && isChecked) {
			adapter.groupChecked[1] = true;
		}
		Map<String, Boolean> downloadedChecked = adapter.childChecked.get(1);
		downloadedChecked.put(url, isChecked);
		List<DownloadMediaItem> downloadedSelected = selectedByGroup.get(1);
		if (!downloadedSelected.contains(item)) {
			if (isChecked != null && isChecked) {
				downloadedSelected.add(item);
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Linear search returning the position of the first item with the URL, or -1 if there is none;
	 * url must be non-null.
	 */
	private int indexOfUrl(String url) {
		int index = -1;
		for (DownloadMediaItem item : downloadingItems) {
			index++;
			if (url.equals(item.downloadUrl)) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Dispatches on the intent action. Progress and finished both go to updateProgress with the
	 * progress and finished extras, which default to 0 and false.
	 */
	protected class DownloadVedioBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.melravan.norrazo.action.broadcast_download_vedio_progress"
					.equals(action)) {
				int progress = intent.getIntExtra("progress", 0);
				String url = intent.getStringExtra("url");
				boolean finish = intent.getBooleanExtra("finished", false);
				updateProgress(url, progress, finish);
			} else if ("com.melravan.norrazo.action.broadcast_download_vedio_pause"
					.equals(action)) {
				String vUrl = intent.getStringExtra("url");
				updatePauseState(vUrl, true);
			} else if ("com.melravan.norrazo.action.broadcast_download_vedio_start"
					.equals(action)) {
				String vUrl = intent.getStringExtra("url");
				updatePauseState(vUrl, false);
			} else if ("com.melravan.norrazo.action.broadcast_download_vedio_watting"
					.equals(action)) {
				// The waiting action updates the visible row and also writes the item's flags
				// through DownloadMediaDao, so the state still holds after a reload.
				String vUrl = intent.getStringExtra("url");
				showWaiting(vUrl);
				String url = intent.getStringExtra("url");
				DownloadMediaDao.updateFlags(getApplicationContext(), url,
						false, true);
			} else if ("com.melravan.norrazo.action.broadcast_download_vedio_finished"
					.equals(action)) {
				String url = intent.getStringExtra("url");
				int progress = intent.getIntExtra("progress", 0);
				boolean finish = intent.getBooleanExtra("finished", false);
				updateProgress(url, progress, finish);
			}
		}
	}

	/**
	 * Both lists are walked from the end, so removing an item never shifts an index that is still
	 * to be visited.
	 */
	final void removeSelected() {
		final List<DownloadMediaItem> selectedDownloading = getSelectedDownloading();
		for (int i = downloadingItems.size() - 1; i >= 0; i--) {
			DownloadMediaItem item = downloadingItems.get(i);
			if (selectedDownloading.contains(item)) {
				selectedDownloading.remove(item);
				downloadingItems.remove(item);
			}
		}
		final List<DownloadMediaItem> selectedDownloaded = getSelectedDownloaded();
		for (int i = downloadedItems.size() - 1; i >= 0; i--) {
			DownloadMediaItem item = downloadedItems.get(i);
			if (selectedDownloaded.contains(item)) {
				selectedDownloaded.remove(item);
				downloadedItems.remove(item);
			}
		}
		// Edit mode stays on after a deletion; only the checked state and the delete button are
		// reset.
		adapter.clearSelection();
		deleteButton.setVisibility(View.GONE);
		// 如果没有数据
		if (downloadedItems.size() == 0 && downloadingItems.size() == 0) {
			cancelView.setVisibility(View.GONE);
			editView.setVisibility(View.GONE);
			expandableListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Collapsing and expanding (or the reverse) leaves the group as it was but forces its header
	 * and rows to rebind, which is how a change to editMode reaches the views.
	 */
	private void toggleGroup(int groupPosition) {
		if (expandableListView.isGroupExpanded(groupPosition)) {
			expandableListView.collapseGroup(groupPosition);
			expandableListView.expandGroup(groupPosition);
		} else {
			expandableListView.expandGroup(groupPosition);
			expandableListView.collapseGroup(groupPosition);
		}
	}

	/**
	 * Needs a non-null adapter for the group count.
	 */
	private void toggleAllGroups() {
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			toggleGroup(i);
		}
	}

	/**
	 * Reports whether an operation such as loading or deleting succeeded.
	 */
	public interface ResultCallback {
		void onResult(boolean success);
	}
}
