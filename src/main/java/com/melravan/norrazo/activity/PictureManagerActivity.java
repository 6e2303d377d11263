/*
 * Shows the user's picture-book downloads as two expandable groups: downloading items at index 0
 * and downloaded items at index 1. Two asynchronous AsyncDictDatabase queries fill the lists, and
 * onResult draws the screen only once both have arrived. Edit mode shows checkboxes, with
 * selections tracked in selectedItems and in the adapter's checkedMaps and groupChecked. A
 * confirmed delete sends each group's selection off with its own token and prunes the local lists
 * when a true result returns. Local download broadcasts reach DownloadReceiver and then
 * updateItemState, which updates rows on screen and moves finished items into the downloaded
 * group.
 */
package com.melravan.norrazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.download.DownloadHelper;
import com.norrazo.provider.AsyncDictDatabase;
import com.norrazo.provider.AsyncWorkerBase.ResultCallback;
import com.norrazo.provider.DownloadDao.DownloadInfo;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.NetworkUtils;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.utils.net.LruCacheImageLoader;
import com.melravan.norrazo.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both click listener and ResultCallback, so passing this to AsyncDictDatabase routes
 * every query and deletion result back into onResult.
 */
public class PictureManagerActivity extends BaseActivity implements
        View.OnClickListener, ResultCallback {

    private TextView editView, cancelView;
    private Button backButton;
    private Button deleteButton;
    ExpandableListView mediaListView;
    private View emptyView;
    //data
    private String[] groupTitles;
    /**
     * Holds the same list objects as downloadingItems (key 0) and downloadedItems (key 1), so
     * removing from those fields changes what the adapter shows without another put.
     */
    private SparseArray<List<DownloadInfo>> groupData;
    /**
     * One list of checked items per group index; the lists are created in the adapter constructor,
     * so get(0) and get(1) return null until initAdapter has run.
     */
    SparseArray<List<DownloadInfo>> selectedItems;
    private PictureExpandableAdapter adapter;

    /**
     * Both lists stay null until their query result arrives, and onResult uses that null as its
     * not-yet-loaded flag.
     */
    private List<DownloadInfo> downloadedItems;
    private List<DownloadInfo> downloadingItems;
    /**
     * Read by getGroupView and getChildView to decide whether checkboxes or margins are shown, so
     * a change needs refreshGroups to redraw the rows.
     */
    private boolean editMode;
    private String progressFormat;

    private DownloadReceiver downloadReceiver;

    /**
     * Order matters here: findViews must precede initAdapter because the adapter constructor
     * touches editView, and initData must precede it because the adapter sizes its arrays from
     * groupTitles.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_book_manager);

        findViews();
        bindClickListeners();
        initData();
        initAdapter();

        registerReceiver3();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.trackEvent(this, "picture_manager_resume");
    }

    private void bindClickListeners() {
        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        editView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * The title order fixes the group indexes used everywhere else: the downloading title is group
     * 0 and the downloaded title is group 1.
     */
    private void initData() {
        progressFormat = UiUtil.getStringRes(getApplicationContext(),
                R.string.has_downloaed);

        groupTitles = new String[]{
                UiUtil.getStringRes(getApplicationContext(),
                        R.string.title_downloading),
                UiUtil.getStringRes(getApplicationContext(),
                        R.string.title_downloaded)};

        selectedItems = new SparseArray<List<DownloadInfo>>();
        groupData = new SparseArray<List<DownloadInfo>>();

        requestData();
    }

    /**
     * Fires both queries at once; token 33 delivers the downloading list and token 34 the
     * downloaded list, in either order, through onResult.
     */
    private void requestData() {
        AsyncDictDatabase.getInstance(this).requestDownload(
                33, this, this);
        AsyncDictDatabase.getInstance(this).requestMedia(
                34, this, this);
    }

    private void initAdapter() {
        adapter = new PictureExpandableAdapter();
    }

    private void findViews() {
        backButton = (Button) findViewById(R.id.picture_manager_btn_back);
        mediaListView = (ExpandableListView) findViewById(R.id.picture_manager_lv_meadia_datas);
        deleteButton = (Button) findViewById(R.id.picture_manager_btn_delete);
        emptyView = findViewById(R.id.picture_iv_empty);

        editView = (TextView) findViewById(R.id.picture_manager_tv_edit);
        cancelView = (TextView) findViewById(R.id.picture_manager_tv_cancel);
    }

    @Override
    public void onResult(int token, Object result) {
        switch (token) {
            // 33/34: query results, 35/36: delete results
            case 33:
                downloadingItems = (List<DownloadInfo>) result;
                if (downloadedItems != null) {
                    refreshViews();
                }
                break;
            case 34:
                downloadedItems = (List<DownloadInfo>) result;
                if (downloadingItems != null) {
                    refreshViews();
                }
                break;
            case 35:
                Boolean num1 = (Boolean) result;
                if (num1) {
                    removeDownloadingItems();
                }
                break;
            case 36:
                Boolean num2 = (Boolean) result;
                if (num2) {
                    removeDownloadedItems();
                }
                break;
            default:
                break;
        }
    }

    /**
     * With both lists empty, only the empty placeholder is shown and editing is hidden. Otherwise
     * the lists are stored in groupData, the adapter is attached again, and both groups are
     * opened.
     */
    private void refreshViews() {
        if (downloadedItems.size() == 0 && downloadingItems.size() == 0) {
            cancelView.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
            mediaListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            editView.setVisibility(View.VISIBLE);
            mediaListView.setVisibility(View.VISIBLE);

            // Keys 0 and 1 must match the groupTitles order, because getGroupView pairs the title
            // and the data by the same position.
            groupData.put(0, downloadingItems);
            groupData.put(1, downloadedItems);

            // Setting the adapter rebuilds the list, and expandGroup then fires onGroupExpanded,
            // which draws the collapse indicators.
            mediaListView.setAdapter(adapter);
            mediaListView.expandGroup(0);
            mediaListView.expandGroup(1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(deleteButton)) {
            showDeleteDialog();
            AnalyticsHelper.trackEvent(this, "picture_manager_delete_click");
        } else if (v.equals(cancelView)) {
            editView.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);

            editMode = false;
            refreshGroups();
            AnalyticsHelper.trackEvent(this, "picture_manager_cancel_click");
        } else if (v.equals(editView)) {
            editView.setVisibility(View.GONE);
            cancelView.setVisibility(View.VISIBLE);

            editMode = true;
            refreshGroups();
            adapter.updateDeleteButton();
            AnalyticsHelper.trackEvent(this, "picture_manager_edit_click");
        }
    }

    /**
     * Collapsing and expanding each group forces its rows through getChildView again with the
     * current editMode; a group the user had collapsed ends up expanded.
     */
    private void refreshGroups() {
        int size = adapter.getGroupCount();
        for (int i = 0; i < size; i++) {
            reloadGroup(i);
        }
    }

    private void reloadGroup(int position) {
        mediaListView.collapseGroup(position);
        mediaListView.expandGroup(position);
    }

    /**
     * Both listeners receive the activity and the dialog, so their actions can call back into this
     * activity and close the dialog.
     */
    private void showDeleteDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.picture_manager_delete_dialog_content);
        dialog.setPositiveText(R.string.delete);
        dialog.setNegativeText(R.string.cancel);
        dialog.setNegativeListener(new PictureManagerCancelListener(PictureManagerActivity.this, dialog));
        dialog.setPositiveListener(new PictureManagerConfirmListener(PictureManagerActivity.this, dialog));
        dialog.show();
    }

    /**
     * Each group's non-empty selection goes to insertMedia separately, group 0 with token 35 and
     * group 1 with token 36. A null or empty selection sends nothing, so no callback arrives for
     * that group.
     */
    final void deleteSelectedItems() {
        List<DownloadInfo> downloadingItems = selectedItems.get(0);
        if (downloadingItems != null && downloadingItems.size() > 0) {
            AsyncDictDatabase.getInstance(this).insertMedia(
                    35, this,
                    downloadingItems, this);
        }
        List<DownloadInfo> downloadedItems = selectedItems.get(1);
        if (downloadedItems != null && downloadedItems.size() > 0) {
            AsyncDictDatabase.getInstance(this).insertMedia(
                    36, this,
                    downloadedItems, this);
        }
    }

    /**
     * Walks backwards so that removing an element never shifts an index not yet visited. A match
     * leaves both the selection and the shared data list. Then a() clears the check state of every
     * group and redraws.
     */
    private void removeDownloadingItems() {
        List<DownloadInfo> selected = selectedItems.get(0);
        for (int i = downloadingItems.size() - 1; i >= 0; i--) {
            DownloadInfo item = downloadingItems.get(i);
            if (selected.contains(item)) {
                selected.remove(item);
                downloadingItems.remove(item);
            }
        }
        adapter.a();
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * deleteFiles must run before the loop, because the loop removes each matched entry from
     * selected and would leave it empty for the file deletion.
     */
    private void removeDownloadedItems() {
        List<DownloadInfo> selected = selectedItems.get(1);
        deleteFiles(selected);

        for (int i = downloadedItems.size() - 1; i >= 0; i--) {
            DownloadInfo item = downloadedItems.get(i);
            if (selected.contains(item)) {
                selected.remove(item);
                downloadedItems.remove(item);
            }
        }
        adapter.a();
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * Skips null entries, empty names and names DownloadHelper already reports as deleting, so one
     * resource never gets a second delete request.
     */
    private void deleteFiles(List<DownloadInfo> selected) {
        if (selected != null) {
            for (DownloadInfo downloadInfo : selected) {

                if (downloadInfo == null
                        || TextUtils.isEmpty(downloadInfo.resourceName)
                        || DownloadHelper.isDeleting(downloadInfo.resourceName))
                    continue;
                DownloadHelper.startDelete(this, 2, downloadInfo.resourceName);
            }
        }
    }

    /**
     * Registers through LocalBroadcastManager, so only broadcasts sent inside this process arrive:
     * six download actions and two delete actions.
     */
    private void registerReceiver3() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_download_waiting");
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_download_start");
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_download_step");
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_download_pauseing");
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_download_paused");
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_download_finished");

        intentFilter.addAction("com.melravan.norrazo.action.broadcast_delete_start");
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_delete_finished");

        downloadReceiver = new DownloadReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(
                downloadReceiver, intentFilter);
    }

    /**
     * Unregisters before super.onDestroy so no broadcast reaches the receiver after the views are
     * gone.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                downloadReceiver);
        downloadReceiver = null;
        super.onDestroy();
    }

    /**
     * Turns each action into a status code and a progress value, where -1 leaves the percent text
     * as it is. Pausing and paused both map to the paused code. A finished broadcast with a false
     * or missing result is treated as paused, and one with a true result moves the item to the
     * downloaded group. A step broadcast without its extra reports progress 0.
     */
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action
                    .equals("com.melravan.norrazo.action.broadcast_download_waiting")) {
                String resourceName = intent.getStringExtra("param_download_resname");
                updateItemState(resourceName, 7, -1);
            } else if (action.equals("com.melravan.norrazo.action.broadcast_download_start")) {
                String resourceName = intent.getStringExtra("param_download_resname");
                updateItemState(resourceName, 2, -1);
            } else if (action
                    .equals("com.melravan.norrazo.action.broadcast_download_step")) {
                String resourceName = intent.getStringExtra("param_download_resname");
                int step = intent.getIntExtra("param_download_step", 0);
                updateItemState(resourceName, 2, step);
            } else if (action
                    .equals("com.melravan.norrazo.action.broadcast_download_pauseing")) {
                String resourceName = intent.getStringExtra("param_download_resname");
                updateItemState(resourceName, 3, -1);
            } else if (action
                    .equals("com.melravan.norrazo.action.broadcast_download_paused")) {
                String resourceName = intent.getStringExtra("param_download_resname");
                updateItemState(resourceName, 3, -1);
            } else if (action
                    .equals("com.melravan.norrazo.action.broadcast_download_finished")) {
                String resourceName = intent.getStringExtra("param_download_resname");
                boolean result = intent.getBooleanExtra("param_download_result",
                        false);
                if (result) {
                    updateItemState(resourceName, 4, 0);
                } else {
                    updateItemState(resourceName, 3, 0);
                }
            }
        }
    }

    // status: 4 finished, 2 downloading, 7 waiting, 3 paused
    public void updateItemState(String resname, int status, int processed) {
        // Only rows on screen are examined. getChildAt counts from the first visible row, so
        // position i maps to child i - firstVisible. Rows are matched through the resourceName tag
        // that getChildView puts on downloadSizeView, and group rows are skipped by the instanceof
        // test. Off-screen items pick up their state later through updateStateView when they are
        // bound.
        if (!TextUtils.isEmpty(resname)) {
            int firstVisible = mediaListView.getFirstVisiblePosition();
            int lastVisible = mediaListView.getLastVisiblePosition();
            for (int i = firstVisible; i <= lastVisible; i++) {
                View view = mediaListView.getChildAt(i - firstVisible);
                if (view == null) {
                    continue;
                }
                Object tag = view.getTag();
                if (tag instanceof ChildViewHolder) {
                    ChildViewHolder holder = (ChildViewHolder) tag;
                    if (holder != null && resname.equals(holder.downloadSizeView.getTag().toString())) {
                        if (status == 4) {
                            // The matched row's views are left alone here; moveToDownloaded ends
                            // with notifyDataSetChanged, which rebinds the row in its new group.
                            moveToDownloaded(resname);
                        } else if (status == 2) {
                            holder.stateView.setVisibility(View.GONE);
                            if (processed >= 0) {
                                // For example, a step broadcast with 42 fills progressFormat with
                                // 42, while -1 from the start action leaves the old percent
                                // showing.
                                holder.downloadSizeView.setText(String.format(
                                        progressFormat, processed));
                            }
                        } else if (status == 7) {
                            holder.stateView.setVisibility(View.VISIBLE);
                            holder.stateView
                                    .setText(R.string.download_state_waiting);
                        } else if (status == 3) {
                            holder.stateView.setVisibility(View.VISIBLE);
                            holder.stateView
                                    .setText(R.string.download_state_pause1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the named item from the downloading list to the end of the downloaded list, removing
     * it from the group-0 selection. Its checked state is carried across: the group-1 map gets the
     * same entry, the item joins the group-1 selection if checked, and group 1's checkbox is set.
     * A name not found in the downloading list changes nothing.
     */
    private void moveToDownloaded(String resname) {
        int index = indexOfResname(resname);
        if (index != -1) {
            DownloadInfo remove = downloadingItems.remove(index);

            List<DownloadInfo> downloadingselected = selectedItems.get(0);
            if (downloadingselected.contains(remove)) {
                downloadingselected.remove(remove);
            }

            // Setting the downloaded size to the total makes getChildView show 100 percent; for
            // example, 5,000,000 of 5,000,000 bytes gives 1.0 × 100.
            remove.localDownloadedSize = remove.resourceSize;
            downloadedItems.add(remove);
            // The group-0 checkbox is cleared once its last selected item has moved out.
            if (selectedItems.get(0).size() == 0) {
                adapter.groupChecked[0] = false;
            }

            Map<String, Boolean> checkdownloading = adapter.checkedMaps
                    .get(0);
            Boolean checked = checkdownloading.get(resname);
            if (checked != null && checked) {
                adapter.groupChecked[1] = true;
            }
            // A null entry can be stored here when the item was never checked; getChildView treats
            // null the same as unchecked.
            adapter.checkedMaps.get(1)
                    .put(resname, checked);

            List<DownloadInfo> downloadedselected = selectedItems.get(1);
            if (!downloadedselected.contains(remove)) {
                if (checked != null && checked) {
                    downloadedselected.add(remove);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * index is raised before each comparison, so a match on the first element returns 0. This is a
     * linear scan by resourceName, returning -1 when nothing matches.
     */
    private int indexOfResname(String resname) {
        int index = -1;
        for (DownloadInfo downloadTask : downloadingItems) {
            index++;
            if (resname.equals(downloadTask.resourceName)) {
                return index;
            }
        }
        return -1;
    }

    private class GroupViewHolder {
        public View marginView;
        public CheckBox checkBox;
        public TextView nameView;
        public ImageView hideIcon, showIcon;
    }

    /**
     * item is reassigned on every bind, so a recycled row always refers to the DownloadInfo it
     * currently displays.
     */
    class ChildViewHolder {
        public View marginView;
        public CheckBox checkBox;
        public NetworkImageView coverImage;
        public TextView nameView, downloadSizeView, totalSizeView, stateView;
        public DownloadInfo item;

        private ChildViewHolder() {
        }
    }

    /**
     * Group-level check state lives in groupChecked and per-item state in checkedMaps, keyed by
     * resourceName for each group. groupCheckBoxes and groupViews keep the latest group row
     * widgets so other methods can update them outside getGroupView.
     */
    class PictureExpandableAdapter extends BaseExpandableListAdapter {
        final PictureManagerActivity activity = PictureManagerActivity.this;
        final SparseArray<Map<String, Boolean>> checkedMaps;
        final boolean[] groupChecked;

        /**
         * Filled in getGroupView and used in getChildView to push groupChecked back onto the
         * group's checkbox each time a child is bound.
         */
        final CheckBox[] groupCheckBoxes;

        private final View.OnClickListener checkClickListener;
        private final CompoundButton.OnCheckedChangeListener checkedChangeListener;
        private final View.OnClickListener childClickListener;
        /**
         * A view is stored only when it is first inflated, keyed by the position it was inflated
         * for; updateGroupIndicator finds group rows through this map.
         */
        private final SparseArray<View> groupViews;

        private final String totalSizeFormat;
        private final RequestQueue requestQueue;

        /**
         * The three listeners are made once and shared by every row. The loop also creates the
         * activity's empty per-group selection lists, one for each title, which is why
         * selectedItems can be used after this constructor.
         */
        public PictureExpandableAdapter() {
            checkClickListener = new PictureManagerGroupCheckListener(PictureExpandableAdapter.this);
            checkedChangeListener = new PictureManagerCheckChangeListener(PictureExpandableAdapter.this);
            childClickListener = new PictureManagerDownloadToggleListener(PictureExpandableAdapter.this);

            groupViews = new SparseArray<View>();
            editView.setVisibility(View.VISIBLE);

            int size = PictureManagerActivity.this.groupTitles.length;
            checkedMaps = new SparseArray<Map<String, Boolean>>();

            groupChecked = new boolean[size];
            groupCheckBoxes = new CheckBox[size];

            int i = 0;
            while (i < size) {
                selectedItems.put(i, new ArrayList<DownloadInfo>());
                checkedMaps.put(i, new HashMap<String, Boolean>());
                i++;
            }

            totalSizeFormat = UiUtil
                    .getStringRes(getApplicationContext(), R.string.download_manager_totalsize);
            requestQueue = RequestQueueProvider.getQueue(getApplicationContext());
        }

        @Override
        public int getGroupCount() {
            return PictureManagerActivity.this.groupData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return PictureManagerActivity.this.groupData.get(groupPosition)
                    .size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return PictureManagerActivity.this.groupData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return PictureManagerActivity.this.groupData.get(groupPosition).get(
                    childPosition);
        }

        /**
         * Ids are plain positions, which is why hasStableIds returns false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * A view is inflated and given its listeners only when none is recycled. Text, tags and
         * edit-mode state are rebound on every call.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(),
                        R.layout.view_item_picture_manager_group,
                        null);
                GroupViewHolder holder = new GroupViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_picture);
                holder.marginView = convertView.findViewById(R.id.margin_picture);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name_picture);
                holder.hideIcon = (ImageView) convertView.findViewById(R.id.iv_hide_picture);
                holder.showIcon = (ImageView) convertView.findViewById(R.id.iv_show_picture);
                convertView.setTag(holder);

                holder.checkBox.setOnCheckedChangeListener(checkedChangeListener);
                holder.checkBox.setOnClickListener(checkClickListener);

                groupViews.put(groupPosition, convertView);
            }

            GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
            groupCheckBoxes[groupPosition] = holder.checkBox;
            holder.nameView.setText(groupTitles[groupPosition]);

            int size = groupData.get(groupPosition).size();
            // A new toggle listener is attached on each bind so it carries this group's current
            // expanded state.
            convertView.setOnClickListener(new PictureManagerGroupToggleListener(PictureExpandableAdapter.this, isExpanded, groupPosition));
            // The group index is stored on the checkbox so the shared checked and click listeners
            // can tell which group they were fired from.
            holder.checkBox.setTag(groupPosition);
            //分组的状态显示和可点击性
            if (editMode && size > 0) {
                holder.marginView.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(groupChecked[groupPosition]);
                holder.checkBox.setButtonDrawable(R.drawable.selector_checkbox_picture_manager);
                holder.checkBox.setClickable(true);
                convertView.setClickable(true);
            } else if (editMode) {
                holder.marginView.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                if (size == 0) {
                    holder.checkBox
                            .setButtonDrawable(R.drawable.icon_checkbox_picture_unclick);
                    convertView.setClickable(false);
                    holder.checkBox.setClickable(false);
                } else {
                    holder.checkBox.setClickable(true);
                    convertView.setClickable(true);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.marginView.setVisibility(View.VISIBLE);
                holder.checkBox.setClickable(true);
                convertView.setClickable(true);
            }
            updateGroupIndicator(true, isExpanded, groupPosition);
            return convertView;
        }

        /**
         * Passing false for allstate, or having an empty group, hides both icons. Otherwise an
         * expanded group shows hideIcon and a collapsed one shows showIcon. Nothing happens if
         * that group's row has not been inflated yet.
         */
        private void updateGroupIndicator(boolean allstate, boolean isExpanded, int groupPosition) {
            View groupview = groupViews.get(groupPosition);
            if (groupview != null && groupview.getTag() != null) {
                GroupViewHolder holder = (GroupViewHolder) groupViews.get(groupPosition).getTag();
                int size = groupData.get(groupPosition).size();
                if (size != 0 && allstate) {
                    if (isExpanded) {
                        holder.hideIcon.setVisibility(View.VISIBLE);
                        holder.showIcon.setVisibility(View.GONE);
                    } else {
                        holder.hideIcon.setVisibility(View.GONE);
                        holder.showIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.hideIcon.setVisibility(View.GONE);
                    holder.showIcon.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Clears the per-item checks and the group check of every group, then redraws. The
         * selectedItems lists are left unchanged.
         */
        public void a() {
            int size = checkedMaps.size();
            for (int i = 0; i < size; i++) {
                checkedMaps.get(i).clear();
                groupChecked[i] = false;
            }
            notifyDataSetChanged();
        }

        /**
         * The delete button shows only when at least one group-level flag is set; item-level
         * checks alone are not counted. Both groups' expand indicators are then hidden by passing
         * false for allstate.
         */
        public void updateDeleteButton() {
            int size = groupChecked.length;
            boolean leastOneChecked = false;
            for (int i = 0; i < size; i++) {
                if (groupChecked[i]) {
                    leastOneChecked = true;
                    break;
                }
            }
            if (leastOneChecked) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            updateGroupIndicator(false, true, 0);
            updateGroupIndicator(false, true, 1);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Progress is a truncated percent: 2,621,440 of 10,485,760 bytes gives 25. The total is
         * whole megabytes by integer division, so 10,485,760 bytes gives 10 and 1,500,000 gives 1.
         * A resourceSize of 0 makes the float division NaN or Infinity, which the int cast turns
         * into 0 or Integer.MAX_VALUE.
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.view_item_picture_manager_child, null);
                ChildViewHolder holder = new ChildViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_picture_child);
                holder.marginView = convertView.findViewById(R.id.margin_picture_child);
                holder.coverImage = (NetworkImageView) convertView.findViewById(R.id.ic_cover_picture_child);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name_picture_child);
                holder.downloadSizeView = (TextView) convertView.findViewById(R.id.tv_download_size_picture_child);
                holder.totalSizeView = (TextView) convertView.findViewById(R.id.tv_total_size_picture_child);
                holder.stateView = (TextView) convertView
                        .findViewById(R.id.tv_pause_picture_child);
                convertView.setOnClickListener(childClickListener);
                convertView.setTag(holder);
            }
            ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
            DownloadInfo item = groupData.get(groupPosition).get(childPosition);
            holder.item = item;
            holder.nameView.setText(item.text1);
            holder.downloadSizeView.setText(String.format(progressFormat, (int) (1.0f * item.localDownloadedSize / item.resourceSize * 100)));
            // This tag is the key updateItemState uses to find the row for a broadcast resource
            // name.
            holder.downloadSizeView.setTag(item.resourceName);
            holder.totalSizeView.setText(String.format(totalSizeFormat, item.resourceSize / 1024 / 1024));
            holder.coverImage.setImageUrl(item.text3, LruCacheImageLoader.getInstance(requestQueue)
                    .getImageLoader());
            updateStateView(item.resourceName, holder.stateView);

            if (editMode) {
                holder.marginView.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                // In edit mode the row's checkbox is set from checkedMaps by resourceName, so a
                // missing or null entry shows unchecked. A new item-check listener carries this
                // row's group and item.
                groupCheckBoxes[groupPosition].setChecked(groupChecked[groupPosition]);
                Boolean checked = checkedMaps.get(groupPosition).get(item.resourceName);
                if (checked != null) {
                    holder.checkBox.setChecked(checked);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setOnClickListener(new PictureManagerItemCheckListener(this, groupPosition, item));
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.marginView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Checks run in this order: queued shows the waiting text; stopped, deleting or an
         * existing file hides the label; otherwise a true isFileComplete shows the paused text. If
         * no check matches, or the name is empty, the label keeps its previous text and
         * visibility.
         */
        private void updateStateView(String resourceName, TextView stateView) {
            if (TextUtils.isEmpty(resourceName)) {
                return;
            }
            if (DownloadHelper.isQueued(resourceName)) {
                stateView.setText(R.string.download_state_waiting);
                stateView.setVisibility(View.VISIBLE);
            } else if (DownloadHelper.isStopped(resourceName)) {
                stateView.setText("");
                stateView.setVisibility(View.GONE);
            } else if (DownloadHelper.isDeleting(resourceName)) {
                stateView.setText("");
                stateView.setVisibility(View.GONE);
            } else if (DownloadHelper.isFileExists(2, resourceName)) {
                if (DownloadHelper.isComplete(2, resourceName)) {
                } else {
                    if (!DownloadHelper.hasUpdate(PictureManagerActivity.this,
                            2, resourceName)) {
                    }
                }
                stateView.setText("");
                stateView.setVisibility(View.GONE);
            } else if (DownloadHelper.isFileComplete(PictureManagerActivity.this, resourceName)) {
                stateView.setText(R.string.download_state_pause1);
                stateView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * On a mobile network a confirm dialog shows the size in whole megabytes plus one, so
         * 10,485,760 bytes reads 11 and 5,000,000 reads 5. With no network a toast is shown.
         * Otherwise the download starts only when the resource is not stopped and space suffices;
         * if either check fails, nothing happens.
         */
        void requestDownload(final String resourceName,
                                     final int totalSize, final String source) {
            if (NetworkUtils.isMobileNetwork(PictureManagerActivity.this)) {
                ConfirmDialog builder = new ConfirmDialog(
                        PictureManagerActivity.this);
                builder.setMessage(String
                        .format(getResources()
                                        .getString(
                                                R.string.mobiledata_picture_book_package_continue_download),
                                totalSize / 1024 / 1024 + 1));
                builder.setNegativeText(R.string.cancel);
                builder.setPositiveText(R.string.download);
                builder.setNegativeListener(new PictureManagerDismissListener(PictureExpandableAdapter.this, builder));
                builder.setPositiveListener(new PictureManagerDownloadClickListener(PictureExpandableAdapter.this, resourceName, totalSize, source, builder));

                builder.show();
            } else if (!NetworkUtils.isNetworkAvailable(PictureManagerActivity.this)) {
                Toast.makeText(PictureManagerActivity.this,
                        R.string.without_network_to_download,
                        Toast.LENGTH_SHORT).show();
            } else {
                if (!DownloadHelper.isStopped(resourceName)
                        && FileUtils3.hasEnoughSpace(
                        PictureManagerActivity.this, totalSize)) {
                    DownloadHelper.startDownload(
                            PictureManagerActivity.this,
                            2, resourceName, false, source + "_12");

                    // Progress -1 hides the state label at once without changing the percent
                    // shown.
                    updateItemState(resourceName,
                            2, -1);
                }
            }
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            updateGroupIndicator(true, false, groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            updateGroupIndicator(true, true, groupPosition);
        }
    }
}
