/*
 * Shows a pull-to-refresh list of picture cards, three per row, loaded from a picture-list service
 * and filtered by grade. The constructor sets the filter to "WHOLE" and fills the row stores from
 * Volley's cache so rows can show at once. It then requests the unfiltered list; the grade 3 and
 * grade 6 requests are made instead when the filter is "", "?grade=3" or "?grade=6". Each request
 * gets listener objects that are handed this view, and groupIntoRows, updateAdapter,
 * onLoadComplete, hideLoading and limitToSixItems are package-visible. The adapter reads the three
 * SparseArray row stores according to gradeFilter. A local broadcast receiver, registered in the
 * constructor and removed on detach, pushes download state to the matching card on screen.
 */
package com.melravan.norrazo.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.utils.net.PictureListRequest;

import java.util.ArrayList;
import java.util.List;

public class StudyFragmentPictureListView extends FrameLayout {

    private static final String TYPE_KEY = "type";
    private static final String IS_MORE_KEY = "is_more";
    private MultiListView listView;
    private PictureListAdapter adapter;
    private View emptyView;
    private ImageView loadingView;
    /**
     * Rows of grade 3 pictures keyed by row index from 0, each row holding one to three items as
     * built by groupIntoRows; grade6Items and wholeItems are laid out the same way.
     */
    SparseArray<List<PictureListRequest.PictureData.PictureInfo>> grade3Items;
    SparseArray<List<PictureListRequest.PictureData.PictureInfo>> grade6Items;
    SparseArray<List<PictureListRequest.PictureData.PictureInfo>> wholeItems;
    /**
     * Page number attached to every request; it starts at 1 and nothing in this class changes it.
     */
    int pageIndex = 1;
    /**
     * Compared against "", "?grade=3", "?grade=6" and "WHOLE". The grade values double as URL
     * suffixes for requests and cache keys, while "WHOLE" only selects a mode and maps to the ""
     * suffix.
     */
    String gradeFilter = "";
    boolean firstLoad = true;
    /**
     * isLoading covers both the whole-list and the grade 3 request, while isLoadingGrade6 covers
     * grade 6; onLoadComplete waits until both are false.
     */
    boolean isLoading;
    boolean isLoadingGrade6;
    /**
     * Whether headers built by the adapter show their more button; set by updateRefreshMode.
     */
    private boolean showMoreButton = true;
    /**
     * When true, the adapter puts header views at the start of each grade section and shifts its
     * row lookups to match.
     */
    private boolean headerShown;
    private RequestQueue requestQueue;
    private DownloadStateReceiver downloadReceiver;

    public StudyFragmentPictureListView(@NonNull Context context) {
        this(context, null);
    }

    public StudyFragmentPictureListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudyFragmentPictureListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View contentView = View.inflate(context, R.layout.study_fragment_picture_list_view, null);
        addView(contentView);
        requestQueue = RequestQueueProvider.getQueue(context.getApplicationContext());
        grade3Items = new SparseArray<>();
        grade6Items = new SparseArray<>();
        wholeItems = new SparseArray<>();

        // bindViews must run before showWholeMode, because loading from cache touches loadingView
        // and listView.
        bindViews(contentView);
        bindListeners();

        showWholeMode();

        registerDownloadReceiver();

        // Runs after showWholeMode has set the filter to "WHOLE", so this first load requests the
        // whole list on top of the cached rows.
        loadContent();
    }

    final void loadWhole() {
        firstLoad = false;
        // Hides the retry view from an earlier failure while the new request is pending.
        emptyView.setVisibility(GONE);
        requestWhole();
    }

    private void requestWhole() {
        // Set before the request is queued so that onLoadComplete returns early until the flag is
        // cleared again.
        isLoading = true;
        // The "" suffix asks for the unfiltered list, which readCachedList("") reads back.
        PictureListRequest request = new PictureListRequest(new PictureListLoadListener(this),
                new PictureListLoadErrorListener(this), "");
        // pageIndex is attached in the same way to all three kinds of request.
        request.setPageInfo(pageIndex);
        RequestQueueProvider.getQueue(getContext()).add(request);
    }

    private void requestGrade6() {
        // Has its own flag and its own listener pair, so it can run alongside the grade 3 request
        // that requestByGrade starts in the same call.
        isLoadingGrade6 = true;
        PictureListRequest request = new PictureListRequest(new PictureListRefreshListener(this),
                new PictureListRefreshErrorListener(this), "?grade=6");
        request.setPageInfo(pageIndex);
        RequestQueueProvider.getQueue(getContext()).add(request);
    }

    final void onLoadComplete() {
        // With two requests outstanding, any call made while one flag is still set does nothing.
        // Only a call made once both flags are clear resets the pull header and footer and runs
        // the empty check.
        if (isLoadingGrade6 || isLoading) {
            return;
        }
        listView.resetAfterDelay();
        listView.resetFooterAfterDelay();
        // The retry view and the failure toast appear only when all three stores are empty, so
        // cached rows from loadCachedData stay on screen after a failed request.
        if (grade3Items.size() == 0 && grade6Items.size() == 0 && wholeItems.size() == 0) {
            emptyView.setVisibility(VISIBLE);
            UiUtil.showShortToastRes(getContext(), R.string.picture_list_load_failed);
        }
    }

    private void requestGrade3() {
        // Shares isLoading with requestWhole, and pairs the more listener with the same error
        // listener that the whole-list request uses.
        isLoading = true;
        PictureListRequest request = new PictureListRequest(new PictureListMoreListener(this),
                new PictureListLoadErrorListener(this), "?grade=3");
        request.setPageInfo(pageIndex);
        RequestQueueProvider.getQueue(getContext()).add(request);
    }

    /**
     * Edits the given list in place. Only under filter "" is it cut to its first six items: ten
     * items become items 0 to 5, while four items stay as they are. Under any other filter the
     * list is rebuilt unchanged. The items are copied to subList first because items is cleared
     * before it is refilled.
     */
    void limitToSixItems(List<PictureListRequest.PictureData.PictureInfo> items) {
        List<PictureListRequest.PictureData.PictureInfo> subList = new ArrayList<>();
        if ("".equals(gradeFilter)) {
            if (6 < items.size()) {
                for (int i = 0; i < 6; i++) {
                    PictureListRequest.PictureData.PictureInfo item = items.get(i);
                    subList.add(item);
                }
            } else {
                subList.addAll(items);
            }
        } else {
            subList.addAll(items);
        }
        items.clear();
        items.addAll(subList);
    }

    /**
     * Reads the Volley cache entry stored under the list URL plus the filter suffix. The bytes are
     * decoded in the charset taken from the saved response headers and parsed with Gson into
     * PictureData. Returns null when there is no entry or no data. It also returns null when
     * parsing or reading the list throws any Exception or Error, which is reported to analytics
     * rather than thrown.
     */
    private List<PictureListRequest.PictureData.PictureInfo> readCachedList(String gradeFilter) {
        Cache cache = requestQueue.getCache();
        Cache.Entry entry = cache.get(PictureListRequest.PICTURE_LIST_URL + gradeFilter);
        List<PictureListRequest.PictureData.PictureInfo> data = null;
        if (entry != null && entry.data != null) {
            try {
                PictureListRequest.PictureData buffer = new com.google.gson.Gson().fromJson(new String(entry.data,
                        HttpHeaderParser.parseCharset(entry.responseHeaders)), PictureListRequest
                        .PictureData.class);
                data = buffer.data.list;
            } catch (Exception e) {
                // The top frame of a fresh Throwable is this method, so its file name and line tag
                // the report.
                StackTraceElement trace = new Throwable().getStackTrace()[0];
                AnalyticsHelper.trackErrorReport(trace.getFileName() + ":" + trace.getLineNumber(), e
                        .toString() + " json:" + entry.data, "error_report_view", "error_gson_exception");
            } catch (Error e) {
                StackTraceElement trace = new Throwable().getStackTrace()[0];
                AnalyticsHelper.trackErrorReport(trace.getFileName() + ":" + trace.getLineNumber(), e
                        .toString() + " json:" + entry.data, "error_report_view", "error_gson_exception");
            }
        }
        return data;
    }

    // Splits the pictures into rows of up to three items each.
    void groupIntoRows(SparseArray<List<PictureListRequest.PictureData.PictureInfo>> receiver, List<PictureListRequest.PictureData.PictureInfo> pictureInfos, boolean asFirstBatch) {
        // With asFirstBatch the rows are written from key 0, replacing rows already there, and
        // keys past the new rows keep their old contents. Otherwise rows are appended after the
        // current ones: a store holding 4 rows gets its new rows at keys 4, 5 and so on.
        int startIndex = (! asFirstBatch ? receiver.size() : 0);
        // Rounds up: 7 items give 7/3 = 2 plus one, so three rows holding items 0-2, 3-5 and 6. An
        // empty list gives zero rows and changes nothing.
        int rowCount = (pictureInfos.size() % 3 == 0 ? pictureInfos.size() / 3 : pictureInfos.size() / 3 + 1);
        for (int i = 0; i < rowCount; i++) {
            List<PictureListRequest.PictureData.PictureInfo> rowItems = new ArrayList<>();
            rowItems.add(pictureInfos.get(i * 3));
            // The second and third slots are added only when those indexes exist, so only the last
            // row can be short.
            if (i * 3 + 1 < pictureInfos.size()) {
                rowItems.add(pictureInfos.get(i * 3 + 1));
            }
            if (i * 3 + 2 < pictureInfos.size()) {
                rowItems.add(pictureInfos.get(i * 3 + 2));
            }
            receiver.put(i + startIndex, rowItems);
        }
    }

    final void loadContent() {
        // Filter "WHOLE" requests only the unfiltered list; any other value goes to
        // requestByGrade.
        if ("WHOLE".equals(gradeFilter)) {
            loadWhole();
        } else {
            requestByGrade();
        }
    }

    final void requestByGrade() {
        firstLoad = false;
        emptyView.setVisibility(GONE);
        // The two checks are independent: filter "" starts both grade requests, "?grade=3" or
        // "?grade=6" starts one of them, and any other value starts none.
        if ("".equals(gradeFilter) || "?grade=3".equals(gradeFilter)) {
            requestGrade3();
        }
        if ("".equals(gradeFilter) || "?grade=6".equals(gradeFilter)) {
            requestGrade6();
        }
    }

    private void registerDownloadReceiver() {
        // Listens on the app-local broadcast bus for download and delete actions;
        // onDetachedFromWindow unregisters this same receiver object.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_download_waiting");
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_download_start");
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_download_step");
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_download_pauseing");
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_download_paused");
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_download_finished");
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_delete_start");
        intentFilter.addAction("com.melravan.norrazo.action.broadcast_delete_finished");
        downloadReceiver = new DownloadStateReceiver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, intentFilter);
    }

    public void updateDownloadState(String resName, int state, int progress) {
        // An empty or null name is ignored. Only rows currently on screen are touched: adapter
        // positions from the first to the last visible one are mapped to list children by
        // subtracting the first visible position.
        if (TextUtils.isEmpty(resName)) {
            return;
        }
        int firstScreenOnViewIndex = listView.getFirstVisiblePosition();
        int lastScreenOnTheGroundIndex = listView.getLastVisiblePosition();

        View siblingView;
        for (int targetViewIndex = firstScreenOnViewIndex; targetViewIndex <= lastScreenOnTheGroundIndex; ++targetViewIndex) {
            siblingView = listView.getChildAt(targetViewIndex - firstScreenOnViewIndex);
            if (siblingView == null) {
                continue;
            }
            // Header rows are skipped; only row views built by getView carry a PictureRowHolder
            // tag.
            if (siblingView instanceof VedioListHeaderView) {
                continue;
            }
            PictureRowHolder vTarget = (PictureRowHolder) siblingView.getTag();
            if (vTarget == null) {
                continue;
            }
            // Find the card in this row showing the given resource; a missing card ends the search.
            PictureCardView downloadView = vTarget.child0;
            if (downloadView != null && !resName.equals(downloadView.getmResourceName())) {
                downloadView = vTarget.child1;
                if (downloadView != null && !resName.equals(downloadView.getmResourceName())) {
                    downloadView = vTarget.child2;
                    if (downloadView != null && !resName.equals(downloadView.getmResourceName())) {
                        downloadView = null;
                    }
                }
            }
            // Only the first card whose resource name matches is updated. For example, a name that
            // matches child1 passes over child0 and updates child1; when no card matches, nothing
            // changes.
            if (downloadView != null) {
                downloadView.updateState(state, progress);
            }
        }
    }

    private void showWholeMode() {
        // The filter is set before loadInitial because updateRefreshMode branches on it.
        gradeFilter = "WHOLE";
        loadInitial();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes the constructor's registration so the broadcast manager no longer holds this
        // view's receiver.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
        downloadReceiver = null;
        super.onDetachedFromWindow();
    }

    private void loadCachedData() {
        // Each store is filled only when its cached list has items. The adapter is created or
        // notified only if at least one store ends up non-empty, and otherwise it is left
        // untouched.
        firstLoad = false;
        List<PictureListRequest.PictureData.PictureInfo> grade6List = readCachedList("?grade=6");
        if (grade6List != null && grade6List.size() > 0) {
            groupIntoRows(grade6Items, grade6List, true);
        }

        List<PictureListRequest.PictureData.PictureInfo> grade3List = readCachedList("?grade=3");
        if (grade3List != null && grade3List.size() > 0) {
            groupIntoRows(grade3Items, grade3List, true);
        }

        // The whole list is requested, and so cached, with no filter suffix.
        List<PictureListRequest.PictureData.PictureInfo> wholeList = readCachedList("");
        if (wholeList != null && wholeList.size() > 0) {
            groupIntoRows(wholeItems, wholeList, true);
        }

        if (grade6Items.size() > 0 || grade3Items.size() > 0 || wholeItems.size() > 0) {
            updateAdapter();
        }
    }

    protected synchronized void updateAdapter() {
        // The first call creates the adapter and attaches it to the list; later calls only tell
        // the list to redraw from the current stores.
        if (adapter == null) {
            adapter = new PictureListAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateRefreshMode() {
        // Filter "" turns the footer off and shows the header more buttons. Any other filter,
        // including "WHOLE", enables both the pull header and the footer and hides the more
        // buttons.
        if ("".equals(gradeFilter)) {
            listView.setFooterAble(false);
            listView.setHeaderAble(true);
            showMoreButton = true;
        } else  {
            listView.setHeaderAble(true);
            listView.setFooterAble(true);
            showMoreButton = false;
        }
    }

    private void loadInitial() {
        // Starts the spinner before reading the cache.
        showLoading();
        updateRefreshMode();
        loadCachedData();
    }

    final void hideLoading() {
        loadingView.setVisibility(GONE);
        // The loading view's background is cast to an animation; the null check covers a view with
        // no background.
        AnimationDrawable drawable = (AnimationDrawable) loadingView.getBackground();
        if (drawable != null) {
            drawable.stop();
        }
    }

    private void showLoading() {
        loadingView.setVisibility(VISIBLE);
        AnimationDrawable drawable = (AnimationDrawable) loadingView.getBackground();
        if (drawable != null) {
            drawable.start();
        }
    }

    private void bindListeners() {
        // The retry view, which onLoadComplete shows when every store is empty, and the list's
        // pull gesture each get a listener bound to this view.
        this.emptyView.setOnClickListener(new PictureListRetryClickListener(this));
        listView.setOnRefreshListener(new PictureListPullListener(this));
    }

    private void bindViews(View rootView) {
        this.emptyView = rootView.findViewById(R.id.picture_list_btn_load_repeat);
        listView = (MultiListView) rootView.findViewById(R.id.gv_picture_list);
        loadingView = (ImageView) rootView.findViewById(R.id.picture_list_loading);
    }

    /**
     * Serves row lists from the store chosen by gradeFilter. Under filter "" it has two view types
     * and lays grade 3 rows before grade 6 rows.
     */
    class PictureListAdapter extends BaseAdapter {
        final StudyFragmentPictureListView outerView = StudyFragmentPictureListView.this;

        private PictureListAdapter() {
        }

        @Override
        public int getCount() {
            // Reports one row whatever the stores hold.
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return getPageItems(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public List<PictureListRequest.PictureData.PictureInfo> getPageItems(int position) {
            // headerOffset is the number of header positions in front of a section. The
            // single-store modes look up the key position minus that offset, and return null when
            // the store is empty or the key is absent.
            int headerOffset = (headerShown ? 1 : 0);
            if ("?grade=3".equals(gradeFilter)) {
                return grade3Items.size() == 0 ? null :  grade3Items.get(position - headerOffset);
            } else if ("?grade=6".equals(gradeFilter)) {
                return grade6Items.size() == 0 ? null : grade6Items.get(position - headerOffset);
            } else if ("WHOLE".equals(gradeFilter)) {
                return wholeItems.size() == 0 ? null : wholeItems.get(position - headerOffset);
            } else {
                // Under filter "", grade 3 rows come first, then grade 6 rows after two header
                // slots when headers show. Example with headers and two grade 3 rows: 0 is a
                // header, 1 and 2 are grade 3 keys 0 and 1, and 3 is a header that gives null
                // here. Position 4 is grade 6 key 4 - 2 - 2 = 0.
                if (grade3Items.size() > 0 && position - headerOffset < grade3Items.size()) {
                    return grade3Items.get(position - headerOffset);
                } else if (grade6Items.size() > 0 && position >= grade3Items.size() + 2 * headerOffset) {
                    return grade6Items.get(position - grade3Items.size() - 2 * headerOffset);
                }
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Headers are built fresh on each call, not recycled. In one-type mode only the two
            // grade filters get a header at position 0, and "WHOLE" falls through to a row. In
            // two-type mode the headers sit at 0 and just after the last grade 3 row, matching
            // getPageItems.
            if (headerShown) {
                if (getViewTypeCount() == 1) {
                    if (position == 0) {
                        if ("?grade=6".equals(gradeFilter)) {
                            return buildHighHeader();
                        } else if ("?grade=3".equals(gradeFilter)) {
                            return buildLowHeader();
                        }
                    }
                } else {
                    if (position == 0) {
                        return buildLowHeader();
                    }
                    if (position == grade3Items.size() + 1) {
                        return buildHighHeader();
                    }
                }
            }
            // A header can come back as convertView but has no row holder, so a row layout is
            // inflated for it just as for a missing view.
            if (convertView == null || convertView instanceof VedioListHeaderView) {
                convertView = View.inflate(getContext(), R.layout.view_item_picture_list, null);
                PictureRowHolder vHolder = new PictureRowHolder();
                vHolder.child0 = (PictureCardView) convertView.findViewById(R.id.picture_list_item_child0);
                vHolder.child1 = (PictureCardView) convertView.findViewById(R.id.picture_list_item_child1);
                vHolder.child2 = (PictureCardView) convertView.findViewById(R.id.picture_list_item_child2);
                convertView.setTag(vHolder);
            }
            PictureRowHolder holder = (PictureRowHolder) convertView.getTag();
            List<PictureListRequest.PictureData.PictureInfo> pictureInfos = getPageItems(position);
            // A null or empty row leaves the recycled view showing whatever it last displayed.
            if (pictureInfos != null && pictureInfos.size() > 0) {
                holder.child0.bind(getContext(), pictureInfos.get(0));
                if (pictureInfos.size() > 1) {
                    holder.child1.bind(getContext(), pictureInfos.get(1));
                    holder.child1.setVisibility(VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the empty slot's space in the layout.
                    holder.child1.setVisibility(INVISIBLE);
                }
                if (pictureInfos.size() > 2) {
                    holder.child2.bind(getContext(), pictureInfos.get(2));
                    holder.child2.setVisibility(VISIBLE);
                } else {
                    holder.child2.setVisibility(INVISIBLE);
                }
            }
            return convertView;
        }

        private View buildHighHeader() {
            VedioListHeaderView headerView = new VedioListHeaderView(getContext());
            headerView.setLeftImage(R.drawable.icon_picture);
            headerView.setTitle(UiUtil.getStringRes(getContext(), R.string.vedio_grade_high));
            headerView.setIsShowMoreButton(showMoreButton);
            // The top margin shows only in two-type mode, where this header follows the grade 3
            // rows.
            headerView.setIsShowTopMargin(getViewTypeCount() == 2);
            headerView.setOnMoreListener(new HeaderGrade6ClickListener(this));
            return headerView;
        }

        private View buildLowHeader() {
            VedioListHeaderView headerView = new VedioListHeaderView(getContext());
            headerView.setLeftImage(R.drawable.icon_picture);
            headerView.setTitle(UiUtil.getStringRes(getContext(), R.string.vedio_grade_low));
            headerView.setIsShowMoreButton(showMoreButton);
            headerView.setOnMoreListener(new HeaderGrade3ClickListener(this));
            return headerView;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types only under filter "", where both grade sections and their headers
            // appear.
            return "".equals(gradeFilter) ? 2 : 1;
        }

    }

    /**
     * Caches a row's three cards on its view tag, for use by both getView and updateDownloadState.
     */
    private class PictureRowHolder {

        public PictureCardView child0;
        public PictureCardView child1;
        public PictureCardView child2;

    }

    private class DownloadStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action maps to a state code and progress: waiting gives 7, start gives 2 with
            // 0, and step gives 2 with the step extra (0 when it is missing). Pausing and paused
            // give 3. Finished gives 4 on success and 3 on failure, and a missing result extra
            // counts as failure.
            String action = intent.getAction();
            if (action.equals("com.melravan.norrazo.action.broadcast_download_waiting")) {
                String resName = intent.getStringExtra("param_download_resname");
                updateDownloadState(resName, 7, 0);
            } else if (action.equals("com.melravan.norrazo.action.broadcast_download_start")) {
                String resName = intent.getStringExtra("param_download_resname");
                updateDownloadState(resName, 2, 0);
            } else if (action.equals("com.melravan.norrazo.action.broadcast_download_step")) {
                String resName = intent.getStringExtra("param_download_resname");
                int step = intent.getIntExtra("param_download_step", 0);
                updateDownloadState(resName, 2, step);
            } else if (action.equals("com.melravan.norrazo.action.broadcast_download_pauseing")) {
                String resName = intent.getStringExtra("param_download_resname");
                updateDownloadState(resName, 3, 0);
            } else if (action.equals("com.melravan.norrazo.action.broadcast_download_paused")) {
                String resName = intent.getStringExtra("param_download_resname");
                updateDownloadState(resName, 3, 0);
            } else if (action.equals("com.melravan.norrazo.action.broadcast_download_finished")) {
                String resName = intent.getStringExtra("param_download_resname");
                boolean isSuccess = intent.getBooleanExtra("param_download_result", false);
                if (isSuccess) {
                    updateDownloadState(resName, 4, 0);
                } else {
                    updateDownloadState(resName, 3, 0);
                }
            }
        }

    }

}
