/*
 * Turns download-engine callbacks for named resources into local broadcasts and keeps the
 * DownloadDao record of each resource in step. Every event sends the resource name along with the
 * needsUpdate and autoStart flags, which come from the DownloadOptions carried in the task's tags.
 * The tags must therefore hold a DownloadOptions, or the cast fails. Names starting with "picture"
 * are checked against the database on start, progress and result. If no record exists, the task is
 * stopped instead of reported. Removal closes the database object that belongs to the resource.
 */
package com.melravan.norrazo.download;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melravan.download.callback.DownloadCallback;
import com.melravan.download.DownloadPackageResolver.ResolvedPackage;
import com.melravan.download.DownloadTask.DownloadDatabaseInfo;
import com.melravan.norrazo.database.BaseDatabase;
import com.melravan.norrazo.book.BookDownloadItem;
import com.melravan.norrazo.picturebook.db.PictureBookDatabase;
import com.melravan.norrazo.download.DownloadHelper.DownloadOptions;
import com.norrazo.provider.DownloadDao;
import com.norrazo.provider.DownloadDao.DownloadInfo;
import com.melravan.norrazo.utils.GlobalConfig;

public class DownloadBroadcaster implements DownloadCallback {

    /**
     * Highest step reported so far. It is only ever raised. Example: after 40, steps 40 and 35
     * send nothing and 41 goes through. The field belongs to the instance, so every task reported
     * through one instance shares it.
     */
    private int lastReportedStep;
    
    @Override
    public void onStart(final DownloadDatabaseInfo taskInfo, ResolvedPackage resolvedPackage) {
        String resourceName = taskInfo.resourceName;
        // For a picture resource, a record whose name is empty means it is not in the database.
        // The task is stopped and no start broadcast is sent.
        if (resourceName.startsWith("picture")) {
            DownloadInfo queryByName = DownloadDao.queryByName(GlobalConfig.context, resourceName);
            if (TextUtils.isEmpty(queryByName.resourceName)) {
                DownloadHelper.stopTask(resourceName);
                return;
            }
        }
        // Saves the resolved package info before announcing the start, so listeners of the
        // broadcast can already read the record. 20 is the status used only if a new record is
        // inserted.
        DownloadTaskSaver.saveTaskInfo(resourceName, resolvedPackage, 20);
        DownloadOptions options = (DownloadOptions) taskInfo.tags;
        boolean isUpdate = options.needsUpdate;
        boolean isBackground = options.autoStart;
        
        Intent intent = new Intent("com.melravan.norrazo.action.broadcast_download_start");
        intent.putExtra("param_download_resname", resourceName);
        intent.putExtra("param_download_upgrade", isUpdate);
        intent.putExtra("param_download_background", isBackground);
        LocalBroadcastManager.getInstance(GlobalConfig.context).sendBroadcast(intent);
    }

    @Override
    public void onProgress(final DownloadDatabaseInfo taskInfo, final int step) {
        if (step > lastReportedStep) {
            // The step is recorded before the picture check. A picture task that is then stopped
            // still raises the threshold.
            lastReportedStep = step;
            String resourceName = taskInfo.resourceName;
            if (resourceName.startsWith("picture")) {
                DownloadInfo queryByName = DownloadDao.queryByName(GlobalConfig.context, resourceName);            
                if (TextUtils.isEmpty(queryByName.resourceName)) {
                    DownloadHelper.stopTask(resourceName);
                    return;
                }
            }
            
            // Writes the byte count downloaded so far on each new step. onResult resets it to 0 on
            // failure.
            DownloadDao.updateDownloadedSize(GlobalConfig.context, resourceName, taskInfo.localDownloadSize);
            DownloadOptions options = (DownloadOptions) taskInfo.tags;
            boolean isUpdate = options.needsUpdate;
            boolean isBackground = options.autoStart;
            
            Intent intent = new Intent("com.melravan.norrazo.action.broadcast_download_step");
            intent.putExtra("param_download_resname", resourceName);
            intent.putExtra("param_download_step", step);
            intent.putExtra("param_download_upgrade", isUpdate);
            intent.putExtra("param_download_background", isBackground);
            LocalBroadcastManager.getInstance(GlobalConfig.context).sendBroadcast(intent);
        }
    }

    @Override
    public void onPausing(final DownloadDatabaseInfo taskInfo) {
        DownloadOptions options = (DownloadOptions) taskInfo.tags;
        boolean isUpdate = options.needsUpdate;
        boolean isBackground = options.autoStart;
        
        Intent intent = new Intent("com.melravan.norrazo.action.broadcast_download_pauseing");
        intent.putExtra("param_download_resname", taskInfo.resourceName);
        intent.putExtra("param_download_upgrade", isUpdate);
        intent.putExtra("param_download_background", isBackground);
        LocalBroadcastManager.getInstance(GlobalConfig.context).sendBroadcast(intent);
    }

    @Override
    public void onPause(final DownloadDatabaseInfo taskInfo) {
        DownloadOptions options = (DownloadOptions) taskInfo.tags;
        // Stores status 30, then announces the pause with a result of false.
        DownloadDao.updateStatus(GlobalConfig.context, taskInfo.resourceName, 30);
        boolean isUpdate = options.needsUpdate;
        boolean isBackground = options.autoStart;
        
        Intent intent = new Intent("com.melravan.norrazo.action.broadcast_download_paused");
        intent.putExtra("param_download_resname", taskInfo.resourceName);
        intent.putExtra("param_download_result", false);
        intent.putExtra("param_download_upgrade", isUpdate);
        intent.putExtra("param_download_background", isBackground);
        LocalBroadcastManager.getInstance(GlobalConfig.context).sendBroadcast(intent);
    }

    @Override
    public void onWaiting(final DownloadDatabaseInfo taskInfo) {
        DownloadOptions options = (DownloadOptions) taskInfo.tags;
        boolean isUpdate = options.needsUpdate;
        boolean isBackground = options.autoStart;
        
        Intent intent = new Intent("com.melravan.norrazo.action.broadcast_download_waiting");
        intent.putExtra("param_download_resname", taskInfo.resourceName);
        intent.putExtra("param_download_upgrade", isUpdate);
        intent.putExtra("param_download_background", isBackground);
        LocalBroadcastManager.getInstance(GlobalConfig.context).sendBroadcast(intent);
    }

    @Override
    public void onRemove(final DownloadDatabaseInfo taskInfo) {
        stopDownload(taskInfo.resourceName);
    }

    @Override
    public void onResult(DownloadDatabaseInfo taskInfo, boolean success) {
        String resourceName = taskInfo.resourceName;
        if (resourceName.startsWith("picture")) {
            DownloadInfo queryByName = DownloadDao.queryByName(GlobalConfig.context, resourceName);            
            // A picture resource with no record is stopped and handed to startDelete with type 2.
            // The finished broadcast is not sent.
            if (TextUtils.isEmpty(queryByName.resourceName)) {
                DownloadHelper.stopTask(resourceName);
                DownloadHelper.startDelete(GlobalConfig.context, 2, resourceName);
                return;
            }
        }
        // Success marks patchUpdate true. Failure clears the downloaded size to 0 and marks
        // patchUpdate false.
        if (success) {
            DownloadDao.updatePatchUpdate(GlobalConfig.context, resourceName, true);
        } else {
            DownloadDao.updateDownloadedSize(GlobalConfig.context, resourceName, 0);
            DownloadDao.updatePatchUpdate(GlobalConfig.context, resourceName, false);
        }
        DownloadOptions options = (DownloadOptions) taskInfo.tags;
        boolean isUpdate = options.needsUpdate;
        boolean isBackground = options.autoStart;
        
        Intent intent = new Intent("com.melravan.norrazo.action.broadcast_download_finished");
        intent.putExtra("param_download_resname", resourceName);
        intent.putExtra("param_download_result", success);
        intent.putExtra("param_download_upgrade", isUpdate);
        intent.putExtra("param_download_background", isBackground);
        LocalBroadcastManager.getInstance(GlobalConfig.context).sendBroadcast(intent);
    }
    
    // 按资源类型关闭对应的资源对象
    private void stopDownload(String resourceName) {
        // Chosen by name prefix. "book" and "picture" close a per-name instance. Any other name
        // releases its BaseDatabase, if one exists.
        if (resourceName.startsWith("book")) {
            BookDownloadItem.getInstance(resourceName).close();
        } else if (resourceName.startsWith("picture")) {
            PictureBookDatabase.getInstance(resourceName).close();
        } else {
            BaseDatabase db = BaseDatabase.getDatabase(resourceName);
            if (db != null) {
                db.release();
            }
        }
    }

}
