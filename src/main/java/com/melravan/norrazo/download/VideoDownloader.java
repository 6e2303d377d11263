/*
 * Downloads videos into the cache's video directory and reports each one through local broadcasts
 * keyed by URL. Resumed downloads continue from the size DownloadMediaDao stored. downloadVideo
 * and downloadInBackground share one lazily made VideoDownloadListener. That listener broadcasts
 * wait, start, progress, finish and pause, and it writes flags and sizes back to DownloadMediaDao.
 * The paths come from the last segment of the URL without its query string.
 */
package com.melravan.norrazo.download;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melravan.download.DownloadManager;
import com.melravan.download.DownloadManager.DownloadListener;
import com.melravan.download.DownloadDeleter;
import com.melravan.download.DownloadTaskRunner.TaskInfo;
import com.norrazo.provider.DownloadMediaDao;
import com.norrazo.provider.DownloadMediaDao.DownloadMediaItem;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.GlobalConfig;

import java.io.File;
import java.util.ConcurrentModificationException;
import java.util.List;

public class VideoDownloader {

    /**
     * Extra keys used by every video broadcast. A receiver must read the same keys.
     */
    public final static String EXTRA_URL = "url";
    public final static String EXTRA_PROGRESS = "progress";
    public final static String EXTRA_FINISHED = "finished";
    public final static String EXTRA_FAILED = "faield";
    public final static String EXTRA_DOWNLOAD_SIZE = "download_size";
    public final static String EXTRA_TOTAL_SIZE = "total_size";
    
    /**
     * Created on the first call and reused after that. It keeps the Context from that first call.
     */
    private VideoDownloadListener listener;

    public VideoDownloader() {
    }
    
    public void downloadVideo(Context context, String url) {
        if (listener == null) {
            listener = new VideoDownloadListener(context);
        }
        startVideoDownload(context, url, listener);
    }
    
    public void downloadInBackground(Context context, String url) {
        if (listener == null) {
            listener = new VideoDownloadListener(context);
        }
        
        // Callers reach this for a task that is running or waiting (a tap on it, or before its
        // record is deleted): it pauses that task.
        new DownloadManager().pause(url, listener);
    }
    
    /**
     * Static, so the caller supplies the listener. It asks the DownloadManager to resume the URL.
     */
    public static void queueVideoDownload(String url, DownloadListener listener) {
        new DownloadManager().resume(url, listener);
    }
    
    public void startVideoDownload(Context context, String url, DownloadListener listener) {
        if (!isTaskActive(url)) {
            if (!isVideoCached(url)) {    // 视频没有缓存，添加到下载队列中
                String patchDownloadPath = GlobalConfig.getCachePath() + "download/";
                String saveTo = getVideoPath(url);
                File videoDir = new File(GlobalConfig.getCachePath() + "video/");
                if (!videoDir.exists()) {
                    videoDir.mkdirs();
                }
                
                // Resumes from the stored size only when a media row with a download URL exists.
                // Example: a row with 500 000 bytes starts the download at 500 000. With no row it
                // starts at 0.
                DownloadMediaItem itemByUrl = DownloadMediaDao.getItemByUrl(context, url);
                int downloadedSize = 0;
                if (itemByUrl.downloadUrl != null) {
                    downloadedSize = itemByUrl.localDownloadedSize;
                }
                new DownloadManager().download(context, url, downloadedSize, patchDownloadPath, saveTo, 
                        null, listener);
            }
        }
    }
    
    /**
     * Carries the URL and the task's downloaded size, so a receiver can show where the download
     * stopped.
     */
    private void sendPauseBroadcast(Context context, TaskInfo taskInfo) {
        Intent intent = new Intent();
        intent.setAction("com.melravan.norrazo.action.broadcast_download_vedio_pause");
        intent.putExtra(EXTRA_URL, taskInfo.url);
        intent.putExtra(EXTRA_DOWNLOAD_SIZE, taskInfo.downloadSize);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    /**
     * An empty or null URL returns false before the queue is read. If the list changes during the
     * scan, the exception is swallowed and false is returned, because a match would already have
     * ended the loop.
     */
    public static boolean containsTask(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        boolean contain = false;
        List<String> pendingTaskNames = DownloadManager.getPendingNames();
        try {
            for (String name : pendingTaskNames) {
                if (name.equals(url)) {
                    contain = true;
                    break;
                }
            }
        } catch (ConcurrentModificationException e) {
        }
        return contain;
    }
    
    
    /**
     * 当前正在下载或在队列中等待下载
     */
    public static boolean isTaskActive(String url) {
        return DownloadManager.isDownloading(url);
    }
    
    /**
     * 是否在队列中
     */
    public static boolean isTaskQueued(String url) {
        // Makes the same DownloadManager call as isTaskActive, so both give the same answer for a
        // URL.
        return DownloadManager.isDownloading(url);
    }
    
    public static boolean isVideoDownloaded(String url) {
        String saveTo = getVideoPath(url);
        File downloadedFile = new File(saveTo);
        return downloadedFile.exists();
    }
    
    public static List<String> getActiveTasks() {
        return DownloadManager.getDownloadingNames();
    }
    
    public static boolean isDisabled() {
        return false;
    }

    /**
     * Runs only when isVideoCached is false. Unlike the audio version, it passes null for the URL
     * and only the target path to DownloadDeleter.
     */
    public static void prefetchVideo(Context context, String url) {
        if (!isVideoCached(url)) {
            String targetPath = getVideoPath(url);
            new DownloadDeleter().delete(context, null, targetPath, new DeleteBroadcaster());
        }
    }
    
    public static boolean isVideoCached(String url) {
        String toDataPath = getVideoPath(url);
        return DownloadDeleter.isPresent(toDataPath);
    }
    
    /**
     * url must be non-null. Only the part before the last '?' is passed to getFileName.
     * "h/v/clip.mp4?t=1" and "h/v/clip.mp4?t=2" therefore map to the same path. Unlike
     * getAudioPath, this does not create the directory.
     */
    public static String getVideoPath(String url) {
        String suffix = null;
        if (url.lastIndexOf("?") != -1) {
            suffix = FileUtils3.getFileName(url.substring(0, url.lastIndexOf("?")));
        } else {
            suffix = FileUtils3.getFileName(url);
        }
        return GlobalConfig.getCachePath() + "video/" + suffix;
    }
    
    
    /**
     * Inner class, so it can use the outer sendPauseBroadcast. onSuccess and onPause do nothing.
     * Pause broadcasts come only from onRemove and from a failed onResult.
     */
    class VideoDownloadListener implements DownloadListener {

        private Context context;

        public VideoDownloadListener(Context context) {
            this.context = context;
        }
        
        @Override
        public void onWait(TaskInfo taskInfo) {
            Intent intent = new Intent();
            intent.setAction("com.melravan.norrazo.action.broadcast_download_vedio_watting");
            intent.putExtra(EXTRA_URL, taskInfo.url);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        public void onStart(TaskInfo taskInfo) {
            Intent intent = new Intent();
            intent.setAction("com.melravan.norrazo.action.broadcast_download_vedio_start");
            intent.putExtra(EXTRA_URL, taskInfo.url);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            
            // Clears both media flags once the download really starts.
            DownloadMediaDao.updateFlags(context, taskInfo.url, false, false);
        }

        @Override
        public void onSuccess(TaskInfo taskInfo) {
        }

        @Override
        public void onProgress(TaskInfo taskInfo, int step) {
            Intent intent = new Intent();
            intent.setAction("com.melravan.norrazo.action.broadcast_download_vedio_progress");
            // step is sent as given, with finished false. It is not written to the database here.
            intent.putExtra(EXTRA_PROGRESS, step);
            intent.putExtra(EXTRA_URL, taskInfo.url);
            intent.putExtra(EXTRA_FINISHED, false);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        public void onPause(TaskInfo taskInfo) {
        }

        @Override
        public void onRemove(TaskInfo taskInfo) {
            sendPauseBroadcast(context, taskInfo);
            // Saves the bytes downloaded so far with the first flag set, so a later
            // startVideoDownload resumes from this size.
            DownloadMediaDao.updateProgress(context, taskInfo.url, taskInfo.downloadSize, true, false);
        }

        @Override
        public void onResult(TaskInfo taskInfo, boolean success) {
            if (success) {
                Intent intent = new Intent();
                intent.setAction("com.melravan.norrazo.action.broadcast_download_vedio_finished");
                intent.putExtra(EXTRA_URL, taskInfo.url);
                // On success the progress extra carries the downloaded byte count, not a step. The
                // size is stored with both flags false.
                intent.putExtra(EXTRA_PROGRESS, taskInfo.downloadSize);
                intent.putExtra(EXTRA_FINISHED, true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                
                DownloadMediaDao.updateProgress(context, taskInfo.url, taskInfo.downloadSize, false, false);
                
            } else {
                // A failure only broadcasts a pause with the current size. Nothing is written to
                // the database.
                sendPauseBroadcast(context, taskInfo);
            }
        }
        
    }
    
}
