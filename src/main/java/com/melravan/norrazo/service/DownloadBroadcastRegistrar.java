/*
 * Turns download and delete completion broadcasts into short toasts, and starts an APK download
 * when asked to. registerReceivers creates one DownloadToastReceiver and registers it twice: with
 * LocalBroadcastManager for the two completion actions, and on the Context for the file-download
 * action. unregisterReceivers removes that same instance from both places. For this to work,
 * registerReceivers must run first, and the static field must still hold the receiver. onReceive
 * branches on the intent action, and download results pass through showDownloadToast.
 */
package com.melravan.norrazo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.FileUtils3;

/**
 * 下载完成与删除完成的广播注册器
 */
public class DownloadBroadcastRegistrar {

    /**
     * One instance serves both registrations, so onReceive gets local completion broadcasts and
     * the context-registered download-file action alike; other actions fall through untouched.
     */
    private static class DownloadToastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.melravan.norrazo.action.broadcast_download_finished")) {
                showDownloadToast(context, intent);
            } else if (action
                    .equals("com.melravan.norrazo.action.broadcast_delete_finished")) {
                String param = intent
                        .getStringExtra("param_delete_param");
                // A delete whose parameter starts with "picture" finishes silently; any other
                // parameter shows the package-deleted toast.
                if (!param.startsWith("picture")) {
                    Toast.makeText(context,
                            R.string.package_delete_succ,
                            Toast.LENGTH_SHORT).show();
                }
            } else if (action.equals("com.melravan.norrazo.action_broadcast_download_file")) {
                // The URL extra goes straight to FileUtils3.downloadApk; this action shows no
                // toast.
                FileUtils3.downloadApk(context, intent.getStringExtra("param_download_url"));
            }
        }

        private void showDownloadToast(Context context, Intent intent) {

            // A missing result extra counts as failure, so nothing is shown.
            boolean result = intent.getBooleanExtra(
                    "param_download_result", false);
            if (result) {

                if (FileUtils3.isAppForeground(context)) {
                    // This defaults to true, so a finished download without the extra counts as a
                    // background one and stays silent.
                    boolean backgroundDown = intent.getBooleanExtra(
                            "param_download_background",
                            true);

                    if (backgroundDown) {
                        return;
                    }

                    String resName = intent
                            .getStringExtra("param_download_resname");
                    boolean upgradeDown = intent.getBooleanExtra(
                            "param_download_upgrade",
                            false);
                    // The upgrade flag picks update wording over download wording, and the name
                    // prefix picks the text. A name starting with "book" gets the book text, one
                    // starting with "picture" gets no toast, and anything else gets the generic
                    // package text. For example, upgrade true with "book_x" shows
                    // book_package_book_update_succ_toast_text.
                    if (upgradeDown) {
                        if (resName.startsWith("book")) {
                            Toast.makeText(context, R.string.book_package_book_update_succ_toast_text,
                                    Toast.LENGTH_SHORT).show();
                        } else if (!resName.startsWith("picture")) {
                            Toast.makeText(context, R.string.book_package_update_succ_toast_text,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (resName.startsWith("book")) {
                            Toast.makeText(context, R.string.book_package_download_book_succ_toast_text,
                                    Toast.LENGTH_SHORT).show();
                        } else if (!resName.startsWith("picture")) {
                            Toast.makeText(context, R.string.book_package_download_succ_toast_text,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

        }
    }

    /**
     * registerReceivers sets this and unregisterReceivers reads it; unregistering leaves it set.
     */
    private static DownloadToastReceiver toastReceiver;

    public static void registerReceivers(Context context) {
        // 注册下载完成和删除完成的广播
        IntentFilter ifto = new IntentFilter();
        // 有一个动作符合即可
        ifto.addAction("com.melravan.norrazo.action.broadcast_download_finished");
        ifto.addAction("com.melravan.norrazo.action.broadcast_delete_finished");
        toastReceiver = new DownloadToastReceiver();
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(toastReceiver, ifto);
        // 网页的下载文件广播是全局发送的
        // Only this app's own broadcast is taken: the receiver is not exported, or, before
        // Android 13, needs the app's signature permission.
        IntentFilter downloadFilter = new IntentFilter("com.melravan.norrazo.action_broadcast_download_file");
        // The RECEIVER_NOT_EXPORTED flag exists only from API 33, hence the branch on SDK level.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(toastReceiver, downloadFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(toastReceiver, downloadFilter,
                    "com.melravan.norrazo.permission.DOWNLOAD_FILE", null);
        }

    }

    public static void unregisterReceivers(Context context) {
        // This skips unregistering when registerReceivers never ran. Otherwise both removals run,
        // matching the two registrations.
        if (toastReceiver != null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            manager.unregisterReceiver(toastReceiver);
            context.unregisterReceiver(toastReceiver);
        }
    }

}
