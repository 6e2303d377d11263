/*
 * Runs a recursive delete of one path on an AsyncTask and tracks, in one static synchronized list
 * shared by every instance, the names whose deletion has started but not yet reported back, so any
 * code can ask isDeleting or take a snapshot. Names go in before the task is queued and come out
 * on the main thread.
 */
package com.melravan.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 在后台删除已下载的文件或目录，并记录正在删除的名称。
 */
public class DownloadDeleter {
    // 正在删除的名称
    private static List<String> deletingNames = Collections.synchronizedList(new LinkedList<String>());

    /**
     * onWaiting comes at once, onStart on the background thread, onFinished on the main thread
     * once the name has left the deleting list.
     */
    public void delete(Context context, final String name, final String path, final DeleteListener listener) {
        deletingNames.add(name);
        listener.onWaiting(name);
        new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                listener.onStart(name);
                return FileUtils.deleteRecursively(new File(path));
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // remove drops only one occurrence, so a name being deleted twice at once stays
                // listed until both tasks finish.
                deletingNames.remove(name);
                listener.onFinished(name, result);
            }
        }.execute();
    }

    public static boolean isDeleting(String name) {
        return deletingNames.contains(name);
    }

    /**
     * 获得正在删除的名称列表（副本）
     */
    public static List<String> getDeletingNames() {
        // Copying iterates the list, and the synchronized wrapper leaves locking for iteration to
        // the caller.
        synchronized (deletingNames) {
            return new LinkedList<String>(deletingNames);
        }
    }

    /**
     * 文件是否存在
     */
    public static boolean isPresent(String path) {
        return new File(path).exists();
    }

    public interface DeleteListener {
        void onWaiting(String name);

        void onStart(String name);

        void onFinished(String name, boolean success);
    }
}
