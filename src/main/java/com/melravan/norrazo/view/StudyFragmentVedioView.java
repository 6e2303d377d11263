/*
 * Shows up to four video catalog entries in a grid and opens a chosen video in the player
 * activity. On creation it works out a grade id, either empty when no book is set or through a
 * database lookup. It then requests the catalog with a spinner showing. Listener objects built
 * here are handed this view; requestCatalog, hideLoading, showContinueButton and onItemClick are
 * package-visible, and a pending catalog request is cancelled on detach. Before playing over
 * mobile data it asks for confirmation unless the stored setting already allows it.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.melravan.norrazo.R;
import com.melravan.norrazo.activity.VedioPlayerActivity;
import com.melravan.norrazo.database.DictQueryWorker;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.melravan.norrazo.utils.CatalogLabels;
import com.melravan.norrazo.utils.NetworkUtils;
import com.melravan.norrazo.utils.UiUtil;
import com.melravan.norrazo.utils.net.LruCacheImageLoader;
import com.melravan.norrazo.utils.net.VedioCatalogRequest;

import java.util.List;

public class StudyFragmentVedioView extends FrameLayout {

    GridView gridView;
    View continueButton;
    String gradeId;
    /**
     * Shared with CatalogAdapter, whose constructor assigns it.
     */
    List<VedioCatalogRequest.VedioCatalogItem> catalogItems;
    private VedioCatalogRequest catalogRequest;
    /**
     * Field initializers run after the FrameLayout constructor, so getContext() is already set
     * here.
     */
    private RequestQueue requestQueue = RequestQueueProvider.getQueue(getContext().getApplicationContext());
    private ImageView loadingView;

    public StudyFragmentVedioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = View.inflate(context, R.layout.fragment_vedio_view, null);
        addView(view);
        gridView = (GridView) view.findViewById(R.id.grid_view);
        loadingView = (ImageView) view.findViewById(R.id.loading_view);
        continueButton = view.findViewById(R.id.btn_continue);

        bindListeners();

        initGradeAndLoad();
    }

    private void bindListeners() {
        gridView.setOnItemClickListener(new VideoCatalogItemClickListener(this));
        continueButton.setOnClickListener(new VideoListHideClickListener(this));
    }

    protected void showMobileDataDialog(VedioCatalogRequest.VideoItem videoItem) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
        // The video size is divided twice by 1024 and one is added before it is formatted into the
        // prompt.
        confirmDialog.setMessage(String.format(getResources().getString(R.string.mobile_net_is_play),
                videoItem.size / 1024 / 1024 + 1));
        confirmDialog.setNegativeText(R.string.cancel);
        confirmDialog.setPositiveText(R.string.play);
        // Cancel and play each get a listener holding the dialog, and the play listener also holds
        // the video item.
        confirmDialog.setNegativeListener(new VideoListCloseClickListener(this, confirmDialog));
        confirmDialog.setPositiveListener(new VideoItemClickListener(this, confirmDialog, videoItem));
        confirmDialog.show();
    }

    protected void openPlayer(VedioCatalogRequest.VideoItem videoItem) {
        // Passes url, title, id, grade and an online flag as extras; "is_online" is the string
        // "true", not a boolean.
        Intent playerIntent = new Intent(getContext(), VedioPlayerActivity.class);
        playerIntent.putExtra("url", videoItem.uri);
        playerIntent.putExtra("title", videoItem.title);
        playerIntent.putExtra("id", videoItem.id);
        // Only an empty string is replaced, and a null gradeId passes through unchanged. The
        // replacement is stored in gradeId, so later catalog requests from this view use it too.
        if ("".equals(gradeId)) {
            gradeId = "high_school";
        }
        playerIntent.putExtra("grade_id", gradeId);
        playerIntent.putExtra("is_online", "true");
        getContext().startActivity(playerIntent);
    }

    // On mobile data, ask before playing unless the setting already allows it.
    final void onItemClick(VedioCatalogRequest.VideoItem videoItem) {
        if (NetworkUtils.isMobileNetwork(getContext())) {
            if (SettingStore.getMobileVoice(getContext())) {
                openPlayer(videoItem);
            } else {
                showMobileDataDialog(videoItem);
            }
        } else if (!NetworkUtils.isNetworkAvailable(getContext())) {
            UiUtil.showShortToastRes(getContext(), R.string.net_is_not_word);
        } else {
            openPlayer(videoItem);
        }
    }
    private void showLoading() {
        loadingView.setVisibility(VISIBLE);
        // The null check covers a loading view with no background animation.
        AnimationDrawable drawable = (AnimationDrawable) loadingView.getBackground();
        if (drawable != null) {
            drawable.start();
        }
    }

    final void hideLoading() {
        loadingView.setVisibility(GONE);
        AnimationDrawable drawable = (AnimationDrawable) loadingView.getBackground();
        if (drawable != null) {
            drawable.stop();
        }
    }

    /**
     * While gradeId is empty: with book id 0, the catalog is loaded at once with ""; otherwise
     * the grade comes from a database lookup whose listener requests the catalog. Once the grade
     * is known (the continue button after a failed load), the catalog is requested again.
     */
    final void initGradeAndLoad() {
        if (TextUtils.isEmpty(gradeId)) {
            int bookId = SettingStore.getBookId(getContext());
            if (bookId == 0) {
                // Set to "" rather than left null, because openPlayer's default applies only to an
                // empty string.
                gradeId = "";
                requestCatalog();
            } else {
                DictQueryWorker.getInstance().queryItem(0, bookId, new VideoGradeSelectListener(this));
            }
        } else {
            requestCatalog();
        }
    }

    final void requestCatalog() {
        // Each call replaces catalogRequest, so onDetachedFromWindow cancels only the most recent
        // request.
        showLoading();
        catalogRequest = new VedioCatalogRequest(gradeId, new VideoCatalogResponseListener(this),
                new VideoCatalogErrorListener(this));
        RequestQueueProvider.getQueue(getContext()).add(
                catalogRequest);
    }

    final void showContinueButton() {
        // Stops the spinner and shows the continue button, whose listener is set in bindListeners.
        hideLoading();
        continueButton.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (catalogRequest != null) {
            // Cancelling stops Volley from delivering the response to this view after it leaves
            // the window.
            catalogRequest.cancel();
            catalogRequest = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Binds catalog entries to grid cells, inflating a fresh cell on every call rather than
     * reusing convertView.
     */
    class CatalogAdapter extends BaseAdapter {

        public CatalogAdapter(List<VedioCatalogRequest.VedioCatalogItem> catalog) {
            catalogItems = catalog;
        }

        /**
         * A catalog of six entries shows four cells, and one of two entries shows two.
         */
        @Override
        public int getCount() {
            // At most four cells.
            return Math.min(4, catalogItems.size());
        }

        @Override
        public Object getItem(int position) {
            return catalogItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = View.inflate(getContext(), R.layout.item_view_study_fragment_vedio, null);
            NetworkImageView ivCover = (NetworkImageView) item.findViewById(R.id.iv_cover);
            TextView tvName = (TextView) item.findViewById(R.id.tv_name);
            TextView tvUser = (TextView) item.findViewById(R.id.tv_user);
            VedioCatalogRequest.VedioCatalogItem catalogItem = catalogItems.get(position);
            tvName.setText(catalogItem.name);
            // Labels are looked up by 1-based key, so position 0 reads key 1.
            tvUser.setText(CatalogLabels.USER_LABELS.get(position + 1));
            ivCover.setDefaultImageResId(R.drawable.ic_video_catalog_defaul);
            ivCover.setErrorImageResId(R.drawable.ic_video_catalog_defaul);
            // Covers load through the shared LRU image loader, and the same placeholder shows
            // while loading and on error.
            ivCover.setImageUrl(catalogItem.cover, LruCacheImageLoader.getInstance(requestQueue)
                    .getImageLoader());
            return item;
        }

    }
}
