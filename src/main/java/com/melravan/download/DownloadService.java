package com.melravan.download;

import android.content.Context;

import com.melravan.download.DownloadTask.DownloadDatabaseInfo;
import com.melravan.download.callback.DownloadCallback;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 资源包下载服务：资源包排队后逐个下载（解析、下载、校验、解压），可暂停，并可为任务设置/获取tag。
 */
public class DownloadService {
    /** One package at a time; the others wait in pendingNames. */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    // 等待下载的资源包
    private static List<String> pendingNames = Collections.synchronizedList(new LinkedList<String>());
    // 等待中和正在下载的任务
    private static Map<String, DownloadDatabaseInfo> tasks = new ConcurrentHashMap<String, DownloadDatabaseInfo>();

    /**
     * A name that already has a task is ignored. The package is unzipped next to finalPath and
     * then renamed to it.
     */
    public void start(Context context, String appName, String secretKey, String name, int localVersion,
            int supportVersion, int localDownloadedSize, String downloadDir, String finalPath, Object tag,
            final DownloadCallback callback) {
        // A name stays in tasks from here until its task ends, so starting it again while it waits
        // or runs does nothing.
        if (tasks.containsKey(name)) {
            return;
        }
        final DownloadDatabaseInfo info = new DownloadDatabaseInfo();
        info.appName = appName;
        info.secretKey = secretKey;
        info.resourceName = name;
        info.localVersion = localVersion;
        info.supportVersion = supportVersion;
        info.localDownloadSize = localDownloadedSize;
        info.downloadPath = downloadDir;
        // For example, "/data/pkg" unzips into "/data/pkg.tmp".
        info.unzipPath = finalPath + ".tmp";
        info.finalPath = finalPath;
        info.tags = tag;
        info.paused = false;

        // The task is registered before onWaiting, so isDownloading is already true inside that
        // callback.
        tasks.put(name, info);
        pendingNames.add(name);
        callback.onWaiting(info);
        new DownloadTask(context, info, callback) {
            @Override
            protected Object doInBackground(Object[] params) {
                // The name leaves pending as soon as the single executor thread picks the task up.
                pendingNames.remove(info.resourceName);
                try {
                    // A task paused while it waited ends here without a request.
                    if (info.paused) {
                        callback.onPause(info);
                        return null;
                    }
                    return super.doInBackground(params);
                } finally {
                    // Runs in finally, so the name is freed even when the download throws, and
                    // start accepts it again.
                    tasks.remove(info.resourceName);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * 暂停指定资源包的下载。A running task stops at its next read, a waiting one when its turn
     * comes; either then reports onPause.
     */
    public void stop(String name, DownloadCallback callback) {
        DownloadDatabaseInfo info = tasks.get(name);
        // A name with no waiting or running task gets no callback.
        if (info != null) {
            info.paused = true;
            callback.onPausing(info);
        }
    }

    /**
     * The live synchronized list; iterating it requires synchronizing on the list.
     */
    public static List<String> getPendingNames() {
        return pendingNames;
    }

    /**
     * 指定资源包是否在队列中或正在下载
     */
    public static boolean isDownloading(String name) {
        // The null check matters because ConcurrentHashMap throws on a null key.
        return name != null && tasks.containsKey(name);
    }

    /**
     * 获得等待中和正在下载的资源包列表（副本）
     */
    public static List<String> getTaskNames() {
        // ConcurrentHashMap iterates without locking, so the copy may or may not include a
        // concurrent start or finish.
        return new LinkedList<String>(tasks.keySet());
    }

    public static Object getTag(String name) {
        DownloadDatabaseInfo info = tasks.get(name);
        return info != null ? info.tags : null;
    }

    public static void setTag(String name, Object tag) {
        DownloadDatabaseInfo info = tasks.get(name);
        if (info != null) {
            // Only waiting or running tasks hold a tag; once a task ends, setTag does nothing.
            info.tags = tag;
        }
    }
}
