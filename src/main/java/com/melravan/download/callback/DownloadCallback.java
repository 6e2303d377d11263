/*
 * Events of one package download; each carries the task's DownloadDatabaseInfo, whose resourceName
 * and tags let a receiver tell tasks apart.
 */
package com.melravan.download.callback;

import com.melravan.download.DownloadPackageResolver.ResolvedPackage;
import com.melravan.download.DownloadTask.DownloadDatabaseInfo;

/**
 * 资源包下载回调。DownloadService 在排队和暂停请求时调用，DownloadTask 在后台线程上报其余事件。
 */
public interface DownloadCallback {

    /** 已取得服务器的资源包信息，开始下载；资源包无法解析时 resolvedPackage 为 null */
    void onStart(DownloadDatabaseInfo info, ResolvedPackage resolvedPackage);

    /** 进度 0–90 为下载，90–100 为解压 */
    void onProgress(DownloadDatabaseInfo info, int step);

    /** 已请求暂停，任务尚未停下 */
    void onPausing(DownloadDatabaseInfo info);

    /** 任务已停下，已下载的部分留待续传 */
    void onPause(DownloadDatabaseInfo info);

    /** 已加入队列，等待下载 */
    void onWaiting(DownloadDatabaseInfo info);

    /** 将替换已有的资源包文件 */
    void onRemove(DownloadDatabaseInfo info);

    /**
     * The only event with an outcome flag; DownloadService never calls it itself.
     */
    void onResult(DownloadDatabaseInfo info, boolean success);
}
