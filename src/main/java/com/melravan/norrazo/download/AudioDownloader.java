/*
 * Fetches audio files into the cache's audio directory and answers whether a URL's audio is
 * cached, saved or queued. startAudioDownload is the entry point. It skips a URL that the
 * DownloadManager reports as downloading, and it skips audio already present. Otherwise it starts
 * a fresh download into the path that getAudioPath builds. The static checks all read the
 * DownloadManager's queue or the file system, so they can be called without an instance.
 */
package com.melravan.norrazo.download;

import android.content.Context;

import com.melravan.download.DownloadManager;
import com.melravan.download.DownloadManager.DownloadListener;
import com.melravan.download.DownloadDeleter;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.GlobalConfig;

import java.io.File;
import java.util.List;

/**
 * Downloads audio to the "audio/" cache directory, keyed by the hash of the URL. Unlike video, it
 * never resumes from a saved size.
 */
public class AudioDownloader {

    public AudioDownloader() {
    }
    
    /**
     * Each call builds a new VoiceDownloadListener, so progress reaches the app only as the local
     * broadcasts that listener sends.
     */
    public void downloadAudio(Context context, String url) {
        startAudioDownload(context, url, new VoiceDownloadListener());
    }
    
    /**
     * The start offset of 0 means every download begins from the first byte. The "download/"
     * folder under the cache path is passed as the working folder, and saveTo is the final file.
     */
    public void startAudioDownload(Context context, String url, DownloadListener listener) {
        if (!isTaskActive(url)) {
            if (!isAudioCached(url)) {    // 音频没有缓存，添加到下载队列中
                String patchDownloadPath = GlobalConfig.getCachePath() + "download/";
                String saveTo = getAudioPath(url);
                // The directory is created here before the download starts. getAudioPath, called
                // just above, also creates it.
                File videoDir = new File(GlobalConfig.getCachePath() + "audio/");
                if (!videoDir.exists()) {
                    videoDir.mkdirs();
                }
                new DownloadManager().download(context, url, 0, patchDownloadPath, saveTo, 
                        null, listener);
            }
        }
    }
    
    /**
     * Does a linear scan of the pending names with equals and stops at the first exact match. A
     * URL that differs only in case or query string does not match.
     */
    public static boolean containsTask(String url) {
        boolean contain = false;
        List<String> pendingTaskNames = DownloadManager.getPendingNames();
        for (String name : pendingTaskNames) {
            if (name.equals(url)) {
                contain = true;
                break;
            }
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
     * Only checks that a file exists at the hashed path. A partly written file also counts.
     */
    public static boolean isAudioDownloaded(String url) {
        String saveTo = getAudioPath(url);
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
     * Runs only when isAudioCached is false. It passes the URL and its hashed path to
     * DownloadDeleter with a DeleteBroadcaster.
     */
    public static void prefetchAudio(Context context, String url) {
        if (!isAudioCached(url)) {
            String targetPath = getAudioPath(url);
            new DownloadDeleter().delete(context, url, targetPath, new DeleteBroadcaster());
        }
    }
    
    public static boolean isAudioCached(String url) {
        String toDataPath = getAudioPath(url);
        return DownloadDeleter.isPresent(toDataPath);
    }
    
    /**
     * The file is named by the hash of the whole URL, as the book databases name the audio they
     * unpack. It also creates the audio directory as a side effect.
     */
    public static String getAudioPath(String url) {
        // The whole URL is hashed, query included, so "a.mp3?x=1" and "a.mp3?x=2" get two
        // different files. getVideoPath, by contrast, drops the query.
        String suffix = FileUtils3.hashString(url);
        
        File videoDir = new File(GlobalConfig.getCachePath() + "audio/");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        
        return GlobalConfig.getCachePath() + "audio/" + suffix;
    }
    
    
}
