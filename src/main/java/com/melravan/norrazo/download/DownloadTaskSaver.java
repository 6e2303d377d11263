/*
 * Copies a resolved package into the DownloadDao record for a resource name. A record is inserted
 * when none exists and rewritten in two cases: when it has no download URL, or when it has one and
 * the task is not pending.
 */
package com.melravan.norrazo.download;

import android.text.TextUtils;

import com.melravan.download.DownloadPackageResolver.ResolvedPackage;
import com.norrazo.provider.DownloadDao;
import com.norrazo.provider.DownloadDao.DownloadInfo;
import com.melravan.norrazo.utils.GlobalConfig;

public class DownloadTaskSaver {

    /**
     * A null package writes nothing. In each of the three branches the downloaded size is reset to
     * 0, patchUpdate is cleared, and supportVersion takes the service version. The status argument
     * is used only on insert.
     */
    public static void saveTaskInfo(final String resourceName, ResolvedPackage resolvedPackage, 
            final int status) {
        if (resolvedPackage != null) {
            DownloadInfo queryByName = DownloadDao.queryByName(GlobalConfig.context, resourceName);
            // An empty resourceName on the queried record means no row exists. The record is
            // filled in and inserted with the given status.
            if (TextUtils.isEmpty(queryByName.resourceName)) {
                queryByName.resourceName = resolvedPackage.resourceName;
                queryByName.serviceVersion = resolvedPackage.serviceVersion;
                queryByName.updateContent = resolvedPackage.updateContent;
                queryByName.localDownloadVersion = resolvedPackage.downloadVersion;
                queryByName.resourceMd5 = resolvedPackage.resourceMd5;
                queryByName.downloadUrl = resolvedPackage.downloadUrl;
                queryByName.patchUrl = resolvedPackage.patchUrl;
                queryByName.patchMd5 = resolvedPackage.patchMd5;
                queryByName.supportVersion = resolvedPackage.serviceVersion;
                queryByName.localDownloadedSize = 0;
                queryByName.patchUpdate = false;
                queryByName.status = status;
                DownloadDao.insert(GlobalConfig.context, queryByName);
            } else if (TextUtils.isEmpty(queryByName.downloadUrl)){
                queryByName.resourceName = resolvedPackage.resourceName;
                queryByName.serviceVersion = resolvedPackage.serviceVersion;
                queryByName.updateContent = resolvedPackage.updateContent;
                queryByName.localDownloadVersion = resolvedPackage.downloadVersion;
                queryByName.resourceMd5 = resolvedPackage.resourceMd5;
                queryByName.downloadUrl = resolvedPackage.downloadUrl;
                queryByName.patchUrl = resolvedPackage.patchUrl;
                queryByName.patchMd5 = resolvedPackage.patchMd5;
                queryByName.supportVersion = resolvedPackage.serviceVersion;
                queryByName.localDownloadedSize = 0;
                queryByName.patchUpdate = false;
                DownloadDao.update(GlobalConfig.context, resourceName, queryByName);
            } else {
                // A row that already has a URL is overwritten only when the task is not pending.
                // This leaves the stored size and flags alone while a download for it may still be
                // queued.
                boolean pending = DownloadHelper.isPending(resourceName);
                if (!pending) {
                    queryByName.resourceName = resolvedPackage.resourceName;
                    queryByName.serviceVersion = resolvedPackage.serviceVersion;
                    queryByName.updateContent = resolvedPackage.updateContent;
                    queryByName.localDownloadVersion = resolvedPackage.downloadVersion;
                    queryByName.resourceMd5 = resolvedPackage.resourceMd5;
                    queryByName.downloadUrl = resolvedPackage.downloadUrl;
                    queryByName.patchUrl = resolvedPackage.patchUrl;
                    queryByName.patchMd5 = resolvedPackage.patchMd5;
                    queryByName.supportVersion = resolvedPackage.serviceVersion;
                    queryByName.localDownloadedSize = 0;
                    queryByName.patchUpdate = false;
                    DownloadDao.update(GlobalConfig.context, resourceName, queryByName);
                }
            }
        }
    }
    
    
}
