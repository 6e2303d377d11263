/*
 * Lets a local broadcast end the process of a registered service. registerRestart stores the
 * service in static state, creates a handler on the calling thread's looper and listens for the
 * self-restart action. On that broadcast the service goes to the foreground with a blank
 * notification, and one second later the handler calls System.exit(0). registerRestart must run
 * before any broadcast or unregisterRestart, since both read the stored service.
 */
package com.melravan.norrazo.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.melravan.norrazo.utils.Logger;

/**
 * 自我重启
 */
public class SelfRestartManager {

    private static class RestartHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message code RESTART_NOTIFICATION_ID exits; any other code just logs status.
            switch (msg.what) {
                case RESTART_NOTIFICATION_ID:
                    System.exit(0);
                    break;
                default:
                    Logger.logStatus();
                    break;
            }

        }

    }

    private static class RestartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.melravan.norrazo.action.broadcast_self_restart")) {
                Notification nf = new Notification();
                // The same constant serves as both the foreground notification id and the handler
                // message code.
                service.startForeground(RESTART_NOTIFICATION_ID, nf);
                restartHandler.sendEmptyMessageDelayed(RESTART_NOTIFICATION_ID,
                        1000);
            }
        }

    }

    private static RestartReceiver receiver;

    private static final int RESTART_NOTIFICATION_ID = 0x01;

    private static Service service;

    private static RestartHandler restartHandler;

    // 注册自我重启
    public static void registerRestart(Service service) {
        SelfRestartManager.service = service;
        restartHandler = new RestartHandler();
        IntentFilter restartIntent = new IntentFilter();
        restartIntent.addAction("com.melravan.norrazo.action.broadcast_self_restart");
        receiver = new RestartReceiver();

        LocalBroadcastManager.getInstance(service).registerReceiver(receiver,
                restartIntent);
    }

    /**
     * Unregister broadcast receivers
     */
    public static void unregisterRestart() {
        // The null check skips unregistering when registerRestart never ran.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(service).unregisterReceiver(
                    receiver);
        }

    }
}
