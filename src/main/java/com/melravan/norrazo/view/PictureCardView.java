/*
 * Renders one picture-book card (cover, two titles, a circular progress bar, and download, pause,
 * continue and play controls) and drives that book's download through DownloadHelper. bind stores
 * the book and its Activity, then derives a state code from DownloadHelper queries; applyState
 * turns a code into the set of visible controls and texts. Taps are routed by which control was
 * hit or, for the card body, by the current state. Starting a download passes a network check and,
 * on mobile data, a confirm dialog, and writes a DownloadDao record first. updateState is the way
 * in for state reports from outside the card.
 */
package com.melravan.norrazo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.melravan.norrazo.R;
import com.melravan.norrazo.activity.PictureBookActivity;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.download.DownloadHelper;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.norrazo.provider.DownloadDao;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.NetworkUtils;
import com.melravan.norrazo.utils.net.LruCacheImageLoader;
import com.melravan.norrazo.utils.net.PictureListRequest;

public class PictureCardView extends LinearLayout implements View.OnClickListener {
    public TextView englishTitle;
    public TextView chineseTitle;
    public NetworkImageView cover;
    public TextView stateText;
    public View pauseButton;
    public View playButton;
    public View downloadButton;
    public View continueButton;
    private RequestQueue requestQueue;
    public CircleSeebar progressBar;
    public View childView;
    private String resourceName;

    /**
     * Codes held in state; applyState handles all eight, while updateState accepts only 1 to 7.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_COMPLETED = 4;
    public static final int STATE_DOWNLOADED = 5;
    public static final int STATE_UPDATE = 6;
    public static final int STATE_WAITING = 7;
    /**
     * Last code given to applyState; the card-body click branches on it.
     */
    private int state;
    /**
     * Set by bind from its Context; every click path and download method does nothing while it is
     * null.
     */
    Activity activity;
    private PictureListRequest.PictureData.PictureInfo pictureInfo;

    /**
     * Holds a reference to this card; updateState posts its messages here.
     */
    private final Handler handler = new PictureCardHandler(this);

    public PictureCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Empty until bind, which keeps onClick inert until a book is attached.
        this.resourceName = "";
        requestQueue = RequestQueueProvider.getQueue(context.getApplicationContext());
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_card_picture_item, this, true);
        childView = findViewById(R.id.line_picture_card_child_view);
        progressBar = (CircleSeebar) findViewById(R.id.cs_picture_card_progress);
        cover = (NetworkImageView) findViewById(R.id.iv_picture_card_thumb);
        chineseTitle = (TextView) findViewById(R.id.tv_picture_card_chinese);
        englishTitle = (TextView) findViewById(R.id.tv_picture_card_english);
        stateText = (TextView) findViewById(R.id.tv_picture_card_state_text);
        downloadButton = findViewById(R.id.iv_picture_card_download);
        continueButton = findViewById(R.id.iv_picture_card_continue);
        pauseButton = findViewById(R.id.iv_picture_card_pause);
        playButton = findViewById(R.id.iv_picture_card_play);

        // The same placeholder shows while the cover loads and when it fails.
        cover.setDefaultImageResId(R.drawable.icon_picture_loaind);
        cover.setErrorImageResId(R.drawable.icon_picture_loaind);
        downloadButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        childView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both the Activity and the resource name come from bind; before that every tap is
        // ignored.
        if (this.activity != null && !TextUtils.isEmpty(this.resourceName)) {
            if (view.equals(this.downloadButton)) {
                showDownloadConfirm(this.resourceName);
            } else if (view.equals(this.pauseButton)) {
                pauseDownload();
            } else if (view.equals(this.continueButton)) {
                continueDownload(this.resourceName);
            } else if (view.equals(this.playButton)) {
                openBook();
            } else if (view.equals(this.childView) && this.state != STATE_NONE) {
                if (this.state == STATE_READY) {
                    showDownloadConfirm(this.resourceName);
                } else if (this.state == STATE_DOWNLOADING) {
                    pauseDownload();
                } else if (this.state == STATE_PAUSED) {
                    continueDownload(this.resourceName);
                } else if (this.state == STATE_COMPLETED) {
                    openBook();
                } else if (this.state == STATE_DOWNLOADED || this.state == STATE_UPDATE) {
                } else if (this.state == STATE_WAITING) {
                }
            }
        }
    }

    private void pauseDownload() {
        // Stops the task by resource name only; the card's controls are not changed here.
        DownloadHelper.stopTask(this.resourceName);
        AnalyticsHelper.trackEvent(this.activity, "picture_list_pause_click");
    }

    private void openBook() {
        // The type argument 2 is the one used with every DownloadHelper call in this class. With
        // no file for it, the tap falls back to the download confirm instead of opening the book.
        if (DownloadHelper.isFileExists(2, this.resourceName)) {
            Intent intent = new Intent(this.activity, PictureBookActivity.class);
            intent.putExtra("book_resource", this.pictureInfo.resource);
            intent.putExtra("book_name", this.pictureInfo.name);
            intent.putExtra("display_type", this.pictureInfo.displayType);
            this.activity.startActivity(intent);
            return;
        }
        showDownloadConfirm(this.resourceName);
    }

    public void bind(Context context, PictureListRequest.PictureData.PictureInfo info) {
        // Runs before the fields below change; its body is empty.
        onPictureBound(info);
        // A Context that is not an Activity makes this cast throw ClassCastException.
        this.activity = (Activity) context;
        this.pictureInfo = info;
        this.resourceName = info.resource;
        this.englishTitle.setText(info.name);
        this.chineseTitle.setText(info.title);
        this.cover.setImageUrl(info.cover, LruCacheImageLoader.getInstance(this.requestQueue).getImageLoader());
        // Comes last because getStatusByType reads the resourceName and activity set just above;
        // the bar starts at 0.
        setStateOnly(getStatusByType());
    }

    private void onPictureBound(PictureListRequest.PictureData.PictureInfo pictureInfo) {
    }

    // Hands the new state to the handler so the views are updated on its thread.
    public void updateState(int state, int downloadSize) {
        // Codes outside 1 to 7, STATE_NONE included, are dropped with no message. For example
        // updateState(2, 45) sends a message whose Bundle holds state 2 and step 45.
        if (state > STATE_NONE && state <= STATE_WAITING) {
            Message msg = this.handler.obtainMessage();
            Bundle data = new Bundle();
            data.putInt("state", state);
            data.putInt("step", downloadSize);
            msg.setData(data);
            // obtainMessage already targets this card's handler, so sendToTarget needs no handler
            // argument.
            msg.sendToTarget();
        }
    }

    public String getmResourceName() {
        return this.resourceName;
    }

    void setStateOnly(int state) {
        // With 0 as progress, STATE_DOWNLOADING shows an empty bar until a real update arrives;
        // PAUSED leaves the bar untouched.
        applyState(state, 0);
    }

    final void applyState(int state, int downloadSize) {
        // Stored before the switch, so an unknown code is still kept in state when failWithCode is
        // reported.
        this.state = state;
        switch (state) {
            // NONE and READY look the same: an empty bar and the download button.
            case STATE_NONE /*0*/:
                this.continueButton.setVisibility(GONE);
                this.stateText.setVisibility(GONE);
                this.pauseButton.setVisibility(GONE);
                this.playButton.setVisibility(GONE);
                this.progressBar.setProgress(0);
                this.progressBar.setVisibility(VISIBLE);
                this.downloadButton.setVisibility(VISIBLE);
                return;
            case STATE_READY /*1*/:
                this.continueButton.setVisibility(GONE);
                this.stateText.setVisibility(GONE);
                this.pauseButton.setVisibility(GONE);
                this.playButton.setVisibility(GONE);
                this.progressBar.setProgress(0);
                this.progressBar.setVisibility(VISIBLE);

                this.downloadButton.setVisibility(VISIBLE);
                return;
            // The only state that writes downloadSize into the bar.
            case STATE_DOWNLOADING /*2*/:
                this.continueButton.setVisibility(GONE);
                this.downloadButton.setVisibility(GONE);
                this.playButton.setVisibility(GONE);
                this.stateText.setText(R.string.download_state_downloading);
                this.stateText.setVisibility(VISIBLE);
                this.progressBar.setVisibility(VISIBLE);
                this.pauseButton.setVisibility(VISIBLE);
                this.progressBar.setProgress(downloadSize);
                return;
            // The bar is not reset, so it keeps the last progress value while paused.
            case STATE_PAUSED /*3*/:
                this.downloadButton.setVisibility(GONE);
                this.pauseButton.setVisibility(GONE);
                this.playButton.setVisibility(GONE);
                this.progressBar.setVisibility(VISIBLE);
                this.stateText.setText(R.string.download_state_pause);
                this.stateText.setVisibility(VISIBLE);
                this.continueButton.setVisibility(VISIBLE);
                return;
            // UPDATE and COMPLETED look the same: an empty bar and the play button.
            case STATE_UPDATE /*6*/:
            case STATE_COMPLETED /*4*/:
                this.downloadButton.setVisibility(GONE);
                this.pauseButton.setVisibility(GONE);
                this.continueButton.setVisibility(GONE);
                this.stateText.setVisibility(GONE);
                this.progressBar.setProgress(0);
                this.progressBar.setVisibility(VISIBLE);
                this.playButton.setVisibility(VISIBLE);
                return;
            // The download button stays visible under the waiting text.
            case STATE_WAITING /*7*/:
                this.playButton.setVisibility(GONE);
                this.pauseButton.setVisibility(GONE);
                this.continueButton.setVisibility(GONE);
                this.progressBar.setProgress(0);
                this.progressBar.setVisibility(VISIBLE);
                this.stateText.setText(R.string.download_state_waiting);
                this.stateText.setVisibility(VISIBLE);
                this.downloadButton.setVisibility(VISIBLE);
                return;
            // No controls and no state text, only an empty bar.
            case STATE_DOWNLOADED /*5*/:
                this.downloadButton.setVisibility(GONE);
                this.pauseButton.setVisibility(GONE);
                this.continueButton.setVisibility(GONE);
                this.playButton.setVisibility(GONE);
                this.stateText.setVisibility(GONE);
                this.progressBar.setProgress(0);
                this.progressBar.setVisibility(VISIBLE);
                return;
            default:
                // Any code outside 0 to 7 lands here, and every control keeps its previous
                // visibility.
                Logger.failWithCode(state);
                return;
        }
    }

    private int getStatusByType() {
        // The checks run in this order and the first match decides.
        if (TextUtils.isEmpty(this.resourceName)) {
            return STATE_NONE;
        }
        if (DownloadHelper.isQueued(this.resourceName)) {
            return STATE_WAITING;
        }
        // A true isStopped result skips every check below and gives STATE_DOWNLOADING from the
        // last return.
        if (!DownloadHelper.isStopped(this.resourceName)) {
            // Deletion is checked before any file check.
            if (DownloadHelper.isDeleting(this.resourceName)) {
                return STATE_DOWNLOADED;
            }
            if (DownloadHelper.isFileExists(2, this.resourceName)) {
                // isComplete true gives UPDATE; otherwise hasUpdate chooses between UPDATE and
                // COMPLETED. For example, file present, isComplete false and hasUpdate false give
                // STATE_COMPLETED.
                return !DownloadHelper.isComplete(2, this.resourceName) ? !DownloadHelper.hasUpdate(this.activity, 2, this.resourceName) ? STATE_COMPLETED : STATE_UPDATE : STATE_UPDATE;
            } else {
                // No file yet: isFileComplete true gives PAUSED, false gives READY.
                return DownloadHelper.isFileComplete(this.activity, this.resourceName) ? STATE_PAUSED : STATE_READY;
            }
        }
        return STATE_DOWNLOADING;
    }

    private void showDownloadConfirm(String resourceName) {
        // Uses the cover as currently drawn; a drawable that is not a BitmapDrawable makes the
        // cast below throw ClassCastException.
        Drawable drawable = this.cover.getDrawable();
        PictureDownloadDialog dialog = new PictureDownloadDialog(this.activity);
        dialog.showPicture(this.pictureInfo, ((BitmapDrawable) drawable).getBitmap());
        // The dialog's download action goes to a listener holding this card and the resource name.
        dialog.setOnDownloadListener(new PictureDeleteListener(this, resourceName));
    }

    void downloadWithNetworkCheck(String resourceName) {
        if (this.activity != null) {
            // On mobile data nothing starts until the user confirms; the positive listener gets
            // this card, the resource name and the dialog.
            if (NetworkUtils.isMobileNetwork(this.activity)) {
                ConfirmDialog dialog = new ConfirmDialog(this.activity);
                // The size shown is pictureInfo.size divided by 1024 twice, rounded down, plus
                // one; for example 5,500,000 becomes 5371, then 5, then 6. Without pictureInfo, 10
                // is shown.
                dialog.setMessage(String.format(getResources().getString(R.string.mobiledata_picture_book_package_download),
                        new Object[]{Integer.valueOf(this.pictureInfo != null ? (this.pictureInfo.size / 1024) / 1024
                                + 1 : 10)}));
                dialog.setNegativeText(R.string.cancel);
                dialog.setPositiveText(R.string.download);
                dialog.setNegativeListener(new PictureDialogCancelListener(this, dialog));
                dialog.setPositiveListener(new PictureDownloadClickListener(this, resourceName, dialog));
                dialog.show();
            } else if (NetworkUtils.isNetworkAvailable(this.activity)) {
                // On other networks the download starts at once, only if isStopped is false and
                // FileUtils3 allows it, and the card switches to DOWNLOADING without waiting for
                // an update.
                if (!DownloadHelper.isStopped(resourceName) && FileUtils3.canDownload(this.activity, resourceName)) {
                    startDownload(resourceName);
                    setStateOnly(STATE_DOWNLOADING);
                }
            } else {
                Toast.makeText(this.activity, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
            }
            // Logged on all three branches once activity is set, even when nothing was started.
            AnalyticsHelper.trackEvent(this.activity, "picture_list_download_click");
        }
    }

    /**
     * Same flow as downloadWithNetworkCheck, with the continue-download message, a
     * PictureSaveClickListener on confirm and its own analytics event.
     */
    private void continueDownload(String resourceName) {
        if (this.activity != null) {
            if (NetworkUtils.isMobileNetwork(this.activity)) {
                ConfirmDialog dialog = new ConfirmDialog(this.activity);
                dialog.setMessage(String.format(getResources().getString(R.string.mobiledata_picture_book_package_continue_download),
                        new Object[]{Integer.valueOf(this.pictureInfo != null ? (this.pictureInfo.size / 1024) / 1024
                                + 1 : 10)}));
                dialog.setNegativeText(R.string.cancel);
                dialog.setPositiveText(R.string.download);
                dialog.setNegativeListener(new PictureDialogCancelListener(this, dialog));
                dialog.setPositiveListener(new PictureSaveClickListener(this, resourceName, dialog));
                dialog.show();
            } else if (NetworkUtils.isNetworkAvailable(this.activity)) {
                if (!DownloadHelper.isStopped(resourceName) && FileUtils3.canDownload(this.activity, resourceName)) {
                    startDownload(resourceName);
                    setStateOnly(STATE_DOWNLOADING);
                }
            } else {
                Toast.makeText(this.activity, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
            }
            AnalyticsHelper.trackEvent(this.activity, "picture_list_continue_click");
        }
    }

    final void startDownload(String resourceName) {
        // Only the book bound last may start: a null pictureInfo, an empty name or another book's
        // name is reported, and nothing starts.
        if (this.pictureInfo == null || TextUtils.isEmpty(resourceName) || !resourceName.equals(this.pictureInfo.resource)) {
            Logger.assertUnreachable();
            return;
        }
        // The database record is written before the download is started.
        saveDownloadInfo(this.pictureInfo);
        DownloadHelper.startDownload(this.activity, 2, resourceName, false, "");
        AnalyticsHelper.trackEventWithParam(this.activity, "picture_list_dwonload_count", "picture_list_download_key", resourceName);
    }

    private void saveDownloadInfo(PictureListRequest.PictureData.PictureInfo pictureInfo) {
        // An empty resourceName in the queried record is taken to mean no saved row, so the record
        // is inserted; otherwise the row for this resource is updated.
        DownloadDao.DownloadInfo downloadInfo = DownloadDao.queryByName(this.activity, pictureInfo.resource);
        if (TextUtils.isEmpty(downloadInfo.resourceName)) {
            downloadInfo.resourceName = pictureInfo.resource;
            downloadInfo.localDownloadedSize = -1;
            downloadInfo.patchUpdate = false;
            downloadInfo.extraInt = pictureInfo.id;
            downloadInfo.text2 = pictureInfo.title;
            downloadInfo.text1 = pictureInfo.name;
            downloadInfo.text3 = pictureInfo.cover;
            downloadInfo.resourceSize = pictureInfo.size;
            // Both branches write the same fields, including localDownloadedSize -1, patchUpdate
            // false and status 10.
            downloadInfo.status = 10;
            DownloadDao.insert(this.activity, downloadInfo);
            return;
        }
        downloadInfo.resourceName = pictureInfo.resource;
        downloadInfo.localDownloadedSize = -1;
        downloadInfo.patchUpdate = false;
        downloadInfo.extraInt = pictureInfo.id;
        downloadInfo.text2 = pictureInfo.title;
        downloadInfo.text1 = pictureInfo.name;
        downloadInfo.text3 = pictureInfo.cover;
        downloadInfo.resourceSize = pictureInfo.size;
        downloadInfo.status = 10;
        DownloadDao.update(this.activity, pictureInfo.resource, downloadInfo);
    }
}
