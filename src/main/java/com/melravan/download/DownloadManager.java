/*
 * Starts resource package downloads keyed by resource name and relays their lifecycle events to a
 * caller's DownloadListener. download checks its arguments, builds a TaskInfo, fires onStart
 * through listenerProxy and runs a DownloadTaskRunner on a configurable or default executor. pause
 * and resume flip the paused flag on the TaskInfo found in the static downloadingTasks map and
 * post a message to MessageHandler, which passes each message code on to the listener field. This
 * class only reads downloadingTasks and pendingNames, and because both are static, the queries see
 * tasks from every DownloadManager instance.
 */
package com.melravan.download;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * 资源包下载管理：开始/暂停下载，查询正在下载的资源包，并可为正在下载的资源包设置/获取tag。
 */
public class DownloadManager{
    /**
     * Message codes for MessageHandler. MSG_PROGRESS carries the percentage in arg1, and
     * MSG_RESULT carries success in arg1, where a positive value means true.
     */
    static final int MSG_START = 1;
    static final int MSG_SUCCESS = 2;
    static final int MSG_PROGRESS = 3;
    static final int MSG_PAUSE = 4;
    static final int MSG_REMOVE = 5;
    static final int MSG_WAIT = 6;
    static final int MSG_RESULT = 7;
    
    /**
     * Shared by all instances; while it is null, download falls back to
     * ExecutorPool.getExecutor().
     */
    private static Executor executor = null;
    
    /**
     * MessageHandler reads this field when a message is dispatched, not when it is posted, so a
     * later download, pause or resume call redirects messages that were queued earlier.
     */
    private DownloadListener listener;
    /**
     * Handed to every DownloadTaskRunner and used for the initial onStart in place of the caller's
     * callback.
     */
    private DownloadListener listenerProxy = new ListenerAdapter(this);
    
    /* package */ static List<String> pendingNames = Collections.synchronizedList(new LinkedList<String>());
    // 正在下载的任务
    /* package */ static Map<String, DownloadTaskRunner.TaskInfo> downloadingTasks = new ConcurrentHashMap<String, DownloadTaskRunner.TaskInfo>();
    
    /* package */ MessageHandler handler = new MessageHandler();
    
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates the DownloadManager, and listener calls made here run on that thread.
     */
    class MessageHandler extends Handler{
        private MessageHandler() {}

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START: {
                    DownloadTaskRunner.TaskInfo data = (DownloadTaskRunner.TaskInfo) msg.obj;
                    listener.onStart(data);
                    break;
                }
                case MSG_SUCCESS: {
                    DownloadTaskRunner.TaskInfo data = (DownloadTaskRunner.TaskInfo) msg.obj;
                    listener.onSuccess(data);
                    break;
                }
                case MSG_PROGRESS: {
                    DownloadTaskRunner.TaskInfo data = (DownloadTaskRunner.TaskInfo) msg.obj;
                    listener.onProgress(data, msg.arg1);
                    break;
                }
                case MSG_PAUSE: {
                    DownloadTaskRunner.TaskInfo data = (DownloadTaskRunner.TaskInfo) msg.obj;
                    listener.onPause(data);
                    break;
                }
                case MSG_REMOVE: {
                    DownloadTaskRunner.TaskInfo data = (DownloadTaskRunner.TaskInfo) msg.obj;
                    listener.onRemove(data);
                    break;
                }
                case MSG_WAIT: {
                    DownloadTaskRunner.TaskInfo data = (DownloadTaskRunner.TaskInfo) msg.obj;
                    listener.onWait(data);
                    break;
                }
                case MSG_RESULT: {
                    DownloadTaskRunner.TaskInfo data = (DownloadTaskRunner.TaskInfo) msg.obj;
                    // A value of 0 or below in arg1 is reported as failure.
                    boolean success = msg.arg1 > 0;
                    listener.onResult(data, success);
                    break;
                }
                // Unknown codes are dropped without a callback.
                default: {
                    break;
                }
            }
        }
    }
    
    /**
     * Affects only downloads started afterwards; passing null restores the default pool.
     */
    public static void setExecutor(Executor threadPool) {
        executor = threadPool;
    }
    
    /**
     * @param context 
     * @param resourceName 资源包名称，同时作为下载任务的标识
     * @param localVersion 本地资源包版本号
     * @param secretKey 密钥
     * @param downloadPath 资源包下载路径
     * @param tag
     * @param callback 回调函数处理
     */
    public void download(Context context, String resourceName, int localVersion, String secretKey, String downloadPath, Object tag, DownloadListener callback){
        // Does nothing, with no callback, if any argument is null or empty or resourceName already
        // has an entry in downloadingTasks.
        if(context != null && !TextUtils.isEmpty(resourceName)
                && !TextUtils.isEmpty(secretKey) && !TextUtils.isEmpty(downloadPath) && callback != null
                && !isDownloading(resourceName)){
            // This replaces the listener for the whole manager, including messages from tasks
            // started earlier.
            listener = callback;
            
            DownloadTaskRunner.TaskInfo taskInfo = new DownloadTaskRunner.TaskInfo();
            
            taskInfo.url = resourceName;
            taskInfo.localVersion = localVersion;
            
            taskInfo.secretKey = secretKey;
            taskInfo.downloadPath = downloadPath;
            taskInfo.tag = tag;

            taskInfo.paused = false;

            // onStart is fired before the runner is scheduled, so it is reported even if the
            // executor delays the task.
            listenerProxy.onStart(taskInfo);
            DownloadTaskRunner runner = new DownloadTaskRunner(context, taskInfo, listenerProxy);
            // AsyncTask.executeOnExecutor exists from API 11, so SDK_INT > 10 selects it; older
            // systems use execute().
            if(Build.VERSION.SDK_INT > 10){
                if(executor == null){
                    runner.executeOnExecutor(ExecutorPool.getExecutor());
                } else {
                    runner.executeOnExecutor(executor);
                }
            }else{
                runner.execute();
            }
        }
    }
    
    /**
     * 暂停指定资源包的下载
     */
    public void pause(String resourceName, DownloadListener callback){
        // Only the flag and the message are handled here: onPause is posted to the handler at
        // once, and names without an entry in downloadingTasks are ignored with no callback.
        if(!TextUtils.isEmpty(resourceName) && callback != null){
            DownloadTaskRunner.TaskInfo info = downloadingTasks.get(resourceName);
            if (info != null) {
                info.paused = true;

                listener = callback;
                Message message = new Message();
                message.what = MSG_PAUSE;
                message.obj = info;
                handler.sendMessage(message);
            }
        }
    }
    
    /**
     * 继续指定资源包的下载：清除仍在队列中或正在下载的任务的暂停标记，并立即发送开始事件。
     * A task that has already stopped is not restarted here.
     */
    public void resume(String resourceName, DownloadListener callback){
        if(!TextUtils.isEmpty(resourceName) && callback != null){
            DownloadTaskRunner.TaskInfo info = downloadingTasks.get(resourceName);
            if (info != null) {
                info.paused = false;

                listener = callback;
                Message message = new Message();
                message.what = MSG_START;
                message.obj = info;
                handler.sendMessage(message);
            }
        }
    }
    
    /**
     * 指定资源包是否正在下载
     */
    public static boolean isDownloading(String resourceName) {
        // True exactly when downloadingTasks has an entry for the name. A null name throws,
        // because ConcurrentHashMap rejects null keys.
        DownloadTaskRunner.TaskInfo info = downloadingTasks.get(resourceName);
        if (info != null) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns the live synchronized list itself, so a caller that iterates over it must
     * synchronize on the list.
     */
    public static List<String> getPendingNames(){
        return pendingNames;
    }

    /**
     * 获得正在下载的资源包列表
     */
    public static List<String> getDownloadingNames(){
        // Copies the keys into a new list, so later changes to downloadingTasks don't affect the
        // result. ConcurrentHashMap iteration does not throw while entries are added or removed.
        List<String> result = new LinkedList<String>();
        for (String pkg : downloadingTasks.keySet()) {
            result.add(pkg);
        }
        return result;
    }

    /**
     * 获取正在下载的资源包的tag
     */
    public static Object getTag(String resourceName) {
        // Returns null both for an unknown name and for a task whose tag is null.
        DownloadTaskRunner.TaskInfo info = downloadingTasks.get(resourceName);
        Object tags = null;
        if (info != null) {
            tags = info.tag;
            return tags;
        }else{
            return null;
        }
    }

    /**
     * 设置正在下载的资源包的tag
     */
    public static void setTag(String resourceName, Object tag) {
        // Ignored for names without an entry, so a tag can only be set while the task is
        // registered.
        DownloadTaskRunner.TaskInfo info = downloadingTasks.get(resourceName);
        if(info != null){
            info.tag = tag;
        }
    }

    public interface DownloadListener {
        void onStart(DownloadTaskRunner.TaskInfo info);

        void onProgress(DownloadTaskRunner.TaskInfo info, int progress);

        void onResult(DownloadTaskRunner.TaskInfo info, boolean success);

        void onSuccess(DownloadTaskRunner.TaskInfo info);

        void onPause(DownloadTaskRunner.TaskInfo info);

        void onRemove(DownloadTaskRunner.TaskInfo info);

        void onWait(DownloadTaskRunner.TaskInfo info);
    }
}
