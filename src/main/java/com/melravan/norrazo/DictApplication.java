/*
 * Application setup that runs once per process. It records whether this is the main process and
 * publishes itself as GlobalConfig.context. It then initialises logging, a debug-only crash
 * handler, analytics and a network-state listener. Finally it schedules the start of WorkService
 * through a main-looper Handler, whose StartHandlerCallback calls startWorkServiceIfNeeded one
 * second after onCreate, so the service starts only in the main process.
 */
package com.melravan.norrazo;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.diagnostics.CrashHandler;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.melravan.norrazo.service.WorkService;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.NetworkStateListener;

public class DictApplication extends Application {
    private static final long DELAY_MS = 1000;

    private boolean mainProcess = false;

    @Override
    public void onCreate() {
        // Computed first so that startWorkServiceIfNeeded, which runs later from the delayed
        // message, reads the right value.
        mainProcess = FileUtils3.isMainProcess(this);
        super.onCreate();
        initHolder();
        Logger.init(this);
        // Installed only when Logger reports debug mode; the CrashHandler receives the previous
        // default handler.
        if (Logger.isDebug()) {
            Thread.UncaughtExceptionHandler defaultHandler = Thread
                    .getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
                    defaultHandler));
        }
        AnalyticsHelper.initAnalytics(this);
        // prefs must be set here before addListener or removeListener is used, since both
        // dereference it without a check.
        prefs = NetworkStateListener.getInstance(this);

        startDelayedWork();
        if(FileUtils3.isMainProcess(this)){
            RequestQueueProvider.getQueue(this);
        }
    }

    private NetworkStateListener prefs;

    public void addListener(NetworkStateListener.NetworkStateCallback listener) {
        prefs.addCallback(listener);
    }

    public void removeListener(NetworkStateListener.NetworkStateCallback listener) {
        prefs.removeCallback(listener);
    }

    private void initHolder() {
        GlobalConfig.context = this;
    }

    private Handler delayHandler = null;

    private void startDelayedWork() {
        // The callback runs on the main thread and does not inspect the message's what value of
        // 100.
        delayHandler = new Handler(Looper.getMainLooper(), new StartHandlerCallback(this));

        delayHandler.sendEmptyMessageDelayed(100, DELAY_MS);
    }

    /**
     * Package-private so StartHandlerCallback can reach it; outside the main process it does
     * nothing.
     */
    final void startWorkServiceIfNeeded() {
        if (mainProcess) {
            startWorkService();
        }
    }

    private void startWorkService() {
        try {
            startService(new Intent(this, WorkService.class));
        } catch (Exception e) {
            // failures to start the service are ignored
        }
    }
}
