/*
 * Settings page for downloaded content. It shows the current storage folder and opens the offline
 * package, video, picture and dictionary managers. Changing the storage path needs API level 14 or
 * higher and more than one volume; the chosen source and target go through
 * StoragePathSelectListener. That listener refuses while any download or delete task is listed and
 * otherwise asks for confirmation. MoveStorageTask moves the app folder off the main thread. On
 * success it saves the new path, updates the cache path and label, and broadcasts a restart
 * request.
 */
package com.melravan.norrazo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.download.DownloadHelper;
import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.StorageUtils;
import com.melravan.norrazo.view.ConfirmDialog;
import com.melravan.norrazo.view.LoadingDialog;
import com.melravan.norrazo.view.SdcardPathDialog;

import java.io.File;
import java.util.List;

public class DownloadActivity extends BaseActivity implements View.OnClickListener {

    private View offlinePackageRow;
    private View storagePathRow;
    private Button titleBackButton;
    private TextView sdcardUsageText;
    private View videoManagerRow;
    private View pictureManagerRow;
    private View dictManagerRow;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        // findView
        offlinePackageRow = findViewById(R.id.relative_offline_package);
        titleBackButton = (Button)findViewById(R.id.button_title);
        sdcardUsageText = (TextView)findViewById(R.id.text_sdcard_usage);
        storagePathRow = findViewById(R.id.relative_download_path);
        View root = findViewById(R.id.download_root);
        videoManagerRow = findViewById(R.id.relative_vedio_manager);
        pictureManagerRow = findViewById(R.id.relative_picture_manager);
        dictManagerRow = findViewById(R.id.relative_download_dict);
        
        root.setBackgroundResource(R.color.main_color_boy);

        // init
        showSdcardPath(sdcardUsageText);

        // setListener
        titleBackButton.setOnClickListener(this);
        storagePathRow.setOnClickListener(this);
        offlinePackageRow.setOnClickListener(this);
        videoManagerRow.setOnClickListener(this);
        pictureManagerRow.setOnClickListener(this);
        dictManagerRow.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.setStatusBarDark(false);
        super.onResume();
        AnalyticsHelper.trackEvent(this, "download_page_resume");
    }
    
    @Override
    public void onClick(View v) {
        if (v.equals(titleBackButton)) {
            finish();
        } else if (v.equals(storagePathRow)) {
            // Volume listing is only tried on API level 14 and above; older systems get a toast
            // instead.
            if (Build.VERSION.SDK_INT < 14) {
                Toast.makeText(DownloadActivity.this, R.string.sdcard_system_too_old,
                        Toast.LENGTH_SHORT).show();
            } else {
                List<StorageUtils.VolumeInfo> volumes = StorageUtils.listStorageVolumes(this);
                // With one volume, or none, there is nowhere to move to, so only a toast is shown.
                if (volumes.size() <= 1) {
                    Toast.makeText(DownloadActivity.this, R.string.sdcard_only_one_prompt,
                            Toast.LENGTH_SHORT).show();
                } else {
                    SdcardPathDialog dialog = new SdcardPathDialog(this, volumes);
                    dialog.setOnPathChosenListener(new StoragePathSelectListener(sdcardUsageText));
                    dialog.show();
                }
            }

            // Counted on every tap of the storage row, whichever branch above ran.
            AnalyticsHelper.trackEvent(this, "download_storage_path_update_count");

        } else if (v.equals(offlinePackageRow)) {
            // A book id above 0 means a book has been chosen. Otherwise a dialog asks the user to
            // choose one first.
            if (SettingStore.getBookId(this) > 0) {
                // Even with a book chosen, the offline package page opens only when this check
                // passes. Otherwise a toast is shown and an event is logged under the
                // download-page level key.
                if (FileUtils3.isPressLevelEnough(this)) {
                    Intent intent = new Intent(this, OfflinePackageActivity.class);
                    startActivity(intent);
                } else {
                    showToast(R.string.press_level_toast_download_activity);
                    AnalyticsHelper.trackEventWithParam(DownloadActivity.this, "PRESS_LEVEL",
                            "level_key", "level_download_page");
                }
                
            } else {
                showOfflinePackageDialog();
            }
        } else if (v.equals(videoManagerRow)) {
            Intent intent = new Intent(this, VedioManagerActivity.class);
            startActivity(intent);
        } else if (v.equals(pictureManagerRow)) {
            Intent intent = new Intent(this, PictureManagerActivity.class);
            startActivity(intent);
        } else if (v.equals(dictManagerRow)) {
            Intent intent = new Intent(this, DictManagerActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Receives the source and target paths picked in SdcardPathDialog and keeps the label it was
     * built with.
     */
    class StoragePathSelectListener implements SdcardPathDialog.OnPathChosenListener {
        final DownloadActivity activity = DownloadActivity.this;
        TextView pathText;

        public StoragePathSelectListener(TextView text) {
            pathText = text;
        }

        @Override
        public void onPathChosen(String source, String target) {
            // Nothing happens when either path is empty or both are equal, so picking the current
            // location does nothing.
            if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(target) && !source.equals(target)) {
                List<String> downloadTasks = DownloadHelper.getQueuedTasks();
                List<String> deleteTasks = DownloadHelper.getDeletingTasks();
                int downloadSize = downloadTasks.size();
                int deleteSize = deleteTasks.size();
                // Any queued download or pending delete blocks the move with a toast. The
                // confirmation dialog is shown only when both lists are empty.
                if (downloadSize > 0 || deleteSize > 0) {
                    Toast.makeText(DownloadActivity.this, R.string.move_in_downloading_deleting_prompt, Toast.LENGTH_SHORT).show();
                } else {
                    ConfirmDialog dialog = new ConfirmDialog(DownloadActivity.this);
                    dialog.setMessage(R.string.move_package_prompt);
                    dialog.setNegativeText(R.string.no);
                    dialog.setPositiveText(R.string.yes);
                    dialog.setNegativeListener(new DownloadInnerDismissClickListener(this, dialog));
                    // Both buttons get listeners built from this listener and the dialog; only the
                    // positive one also receives the two paths.
                    dialog.setPositiveListener(new DownloadStartTaskClickListener(this, dialog, source, target));
                    dialog.show();
                }
            }
        }
    }

    /**
     * Moves the app folder from sourcePath to targetPath in the background behind a loading
     * dialog, and hands one of three result codes to onPostExecute.
     */
    class MoveStorageTask extends AsyncTask<Object, Object, Object> {
        private LoadingDialog dialog;

        private final Context context;
        private final String sourcePath;
        private final String targetPath;
        private final TextView sdcardText;

        private final static int RESULT_NO_SPACE = 1;
        private final static int RESULT_COPY_FAILED = 2;
        private final static int RESULT_SUCCESS = 3;

        public MoveStorageTask(Context context, String source, String target,
                TextView pathSdCardView) {
            this.context = context;
            this.sourcePath = source;
            this.targetPath = target;
            this.sdcardText = pathSdCardView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before doInBackground starts, and not cancelable, so the
            // user waits until the move ends.
            dialog = new LoadingDialog(this.context);
            dialog.setTitleResId(R.string.package_move_prompt);
            dialog.setMessageResId(R.string.package_moving);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            String currentFolderName = "/yingyu_norrazo/";
            File currentFolder = new File(sourcePath + currentFolderName);
            // The whole source folder size is compared with the target's free space before
            // anything is written.
            long fileSize = FileUtils3.getFolderSize(currentFolder);
            long availableSize = FileUtils3.getAvailableSize(targetPath);
            int result;
            // The target needs more than 64 MB plus the folder size free. A 100 MB folder needs
            // over 164 MB, and exactly 164 MB is still refused.
            if (availableSize <= 64 * 1024 * 1024 + fileSize) {// 这里有64M的浮动空间
                result = RESULT_NO_SPACE;
            } else {
                String targetFolderName = "/yingyu_norrazo/";
                File targetFolder = new File(targetPath + targetFolderName);
                // Any app folder already at the target is deleted first, so files there are lost
                // before the copy begins.
                FileUtils3.deleteFolder(targetFolder);
                boolean success = FileUtils3.copyFolder(sourcePath + currentFolderName, targetPath
                        + targetFolderName);
                if (success) {
                    // The source folder is removed only after the copy reports success; on failure
                    // the source stays in place.
                    FileUtils3.deleteFolder(currentFolder);
                    result = RESULT_SUCCESS;
                } else {
                    result = RESULT_COPY_FAILED;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // doInBackground returns one of the three int codes, boxed to Integer, so the cast
            // holds; the default branch only logs.
            switch ((Integer)result) {

                case RESULT_NO_SPACE:
                    Toast.makeText(context, R.string.move_target_storage_not_enough,
                            Toast.LENGTH_SHORT).show();
                    break;

                case RESULT_COPY_FAILED:
                    Toast.makeText(context, R.string.move_package_failed, Toast.LENGTH_SHORT).show();
                    break;

                case RESULT_SUCCESS:
                    Toast.makeText(context, R.string.move_package_successful, Toast.LENGTH_SHORT)
                            .show();
                    // The path is saved before the label refresh, because showSdcardPath reads it
                    // back from SettingStore.
                    SettingStore.setSdcardPath(context, targetPath);
                    GlobalConfig.setCachePath(targetPath + "/yingyu_norrazo/");
                    showSdcardPath(sdcardText);
                    // 发重启广播，应用重启
                    Intent intent = new Intent("com.melravan.norrazo.action.broadcast_self_restart");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    break;

                default:
                    Logger.logUnknown();
                    break;
            }
        }
    }

    /**
     * Shown when no book has been chosen. Each button gets a listener object holding this activity
     * and the dialog.
     */
    private void showOfflinePackageDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.dialog_choose_book_text);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeListener(new DownloadDismissClickListener(this, dialog));
        dialog.setPositiveListener(new DownloadGotoChooseBookClickListener(this, dialog));
        dialog.show();
    }

    /**
     * Formats the saved storage root plus the app folder name into the label. For a root of
     * /storage/sdcard1 the label shows /storage/sdcard1/yingyu_norrazo/.
     */
    private void showSdcardPath(TextView sdcardDisplay) {
        String path = SettingStore.getSdcardPath(this);
        String pathSdCard = String.format(getResources().getString(R.string.sdcard_current_path),
                path + "/yingyu_norrazo/");
        sdcardDisplay.setText(pathSdCard);
    }
}
