/*
 * Runs the app's background start-up work when the service is created and undoes its registrations
 * when it is destroyed. onCreate records daily activity, registers the download and self-restart
 * receivers, calls ServiceStartupManager.register and asks for an online config update. It then
 * passes two once-per-calendar-day gates, each keyed by its own preferences file: one runs local
 * reporting jobs, the other fetches user info when a network is up. Last, it reports the network
 * type, enters the foreground on old API levels and refreshes installed-app data.
 */
package com.melravan.norrazo.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.umeng.onlineconfig.OnlineConfigAgent;
import com.melravan.norrazo.activity.SystemSettingActivity;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.NetworkUtils;
import com.melravan.norrazo.utils.StrUtil;
import com.melravan.norrazo.utils.net.BookInfoRequest;
import com.melravan.norrazo.utils.net.login.LoginThirdPartyRequest;
import com.melravan.norrazo.utils.net.login.ThirdPartyLoginRet;
import com.melravan.norrazo.utils.net.login.UserManager;

import java.util.Calendar;
import java.util.Date;

/**
 * 后台工作服务：注册广播，执行每日任务
 */
public class WorkService extends Service {

    private DailyActiveTracker dailyTracker;

    /**
     * Differs from the id SelfRestartManager uses when it puts this same service in the
     * foreground.
     */
    private static final int NOTIFICATION_ID = 0x02;


    private final String userInfoPath = "/api/profile/userInfo.do";

    private final String statusKey = "status";

    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dailyTracker = new DailyActiveTracker(this);

        dailyTracker.onStart();

        // 记录日活
        dailyTracker.checkDailyActive();

        // 注册下载的广播
        DownloadBroadcastRegistrar.registerReceivers(this);

        // 注册自我重启的广播
        SelfRestartManager.registerRestart(this);

        ServiceStartupManager.register(this);

        // The update is requested before the daily jobs, one of which reads the
        // umeng_system_setting2 parameter through the same agent.
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);

        // 检测是否执行每日的任务
        checkDailyThings();
        checkOnlineDailyThings();

        reportNetworkType();

        startForegroundCompat();

        placeholder();

        refreshAppInfo();
    }

    private void placeholder() {
    }

    @Override
    public void onDestroy() {
        dailyTracker.onStop();
        DownloadBroadcastRegistrar.unregisterReceivers(this);
        SelfRestartManager.unregisterRestart();
        ServiceStartupManager.unregister(this);
        super.onDestroy();
    }


    /**
     * Uses the same calendar-day gate as DailyActiveTracker, stored under time in daily_things.
     * Jobs run when nothing is stored, or when now is later than the stored time and falls on a
     * later year, month or day. Example: stored Dec 31 and now Jan 1 of the next year passes on
     * YEAR.
     */
    private void checkDailyThings() {
        SharedPreferences sp = getSharedPreferences("daily_things", Context.MODE_PRIVATE);

        long time = sp.getLong("time", 0);

        if (time == 0) {
            runDailyJobs(sp);
        } else {
            // 比较存在的日期和现在的日期
            Date date = new Date(time);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            Date currDate = new Date(System.currentTimeMillis());
            Calendar c1 = Calendar.getInstance();
            c1.setTime(currDate);

            if (System.currentTimeMillis() > time) {
                if (c1.get(Calendar.YEAR) > c.get(Calendar.YEAR)) {
                    runDailyJobs(sp);
                } else if (c1.get(Calendar.MONTH) > c.get(Calendar.MONTH)) {
                    runDailyJobs(sp);
                } else if (c1.get(Calendar.DAY_OF_MONTH) > c
                        .get(Calendar.DAY_OF_MONTH)) {
                    runDailyJobs(sp);
                }
            }
        }
    }

    /**
     * Uses the same gate with its own online_daily_things file, so the two job sets track their
     * last run separately.
     */
    private void checkOnlineDailyThings() {
        SharedPreferences sp = getSharedPreferences("online_daily_things", Context.MODE_PRIVATE);

        long time = sp.getLong("time", 0);
        if (time == 0) {
            runOnlineDailyJobs(sp);
        } else {
            Date date = new Date(time);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            Date currDate = new Date(System.currentTimeMillis());
            Calendar c1 = Calendar.getInstance();
            c1.setTime(currDate);

            if (System.currentTimeMillis() > time) {
                if (c1.get(Calendar.YEAR) > c.get(Calendar.YEAR)) {
                    runOnlineDailyJobs(sp);
                } else if (c1.get(Calendar.MONTH) > c.get(Calendar.MONTH)) {
                    runOnlineDailyJobs(sp);
                } else if (c1.get(Calendar.DAY_OF_MONTH) > c
                        .get(Calendar.DAY_OF_MONTH)) {
                    runOnlineDailyJobs(sp);
                }
            }
        }
    }

    /**
     * saveRunTime runs last, so if an earlier job throws, the stored time is not updated and the
     * jobs are tried again on the next onCreate.
     */
    private void runDailyJobs(SharedPreferences sp) {
        openSystemSettings();
        PackageSignatureReporter.reportPackageSignature(this);
        requestBookInfo();
        reportPackageChannel();
        reportCpuAbi();
        saveRunTime(sp);
    }

    private void runOnlineDailyJobs(SharedPreferences sp) {
        // 有网络时才请求用户信息并记录时间
        if (NetworkUtils.isNetworkAvailable(WorkService.this)) {
            // Offline, the time is not saved, so the gate stays open until a create happens with a
            // network. Once the request step runs, the time is saved whatever the result or
            // whether a user is logged in.
            requestUserInfo();
            saveRunTime(sp);
        }
    }

    private void saveRunTime(SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("time", System.currentTimeMillis());
        editor.apply();
    }

    // 上报当前的网络类型
    private void reportNetworkType() {
        int networkType = NetworkUtils.getNetworkType(this);
        AnalyticsHelper.trackEventWithParam(this,
                "network_type",
                "network_type_key",
                String.valueOf(networkType));
        // The mobile subtype is reported only when getNetworkType returns 0.
        if (networkType == 0) {
            int mobileNetworkType = NetworkUtils.getMobileNetworkType(this);
            AnalyticsHelper.trackEventWithParam(this,
                    "network_mobile_type",
                    "network_mobile_type_key",
                    String.valueOf(mobileNetworkType));
        }


    }

    // 设置前台服务
    private void startForegroundCompat() {
        // Only API 17 and lower get a foreground notification here, and it is an empty
        // Notification.
        if (Build.VERSION.SDK_INT <= 17) {
            Notification nf = new Notification();
            startForeground(NOTIFICATION_ID, nf);
        }
    }


    /**
     * 从服务器请求图书信息
     */
    private void requestBookInfo() {
        String url = "http://app-server.example/api/book/query.do";

        // 添加参数
        url = StrUtil.addUrlParam(url, "platform",
                "android");

        url = StrUtil.addUrlParam(url, "primary", "1");

        BookInfoRequest jsonOblect = new BookInfoRequest(
                url, new BookInfoSuccessListener(this),
                new BookInfoErrorListener(this));

        // The request goes on the shared queue from the application context; results reach the
        // listeners, which receive this service.
        RequestQueueProvider.getQueue(getApplicationContext()).add(jsonOblect);
    }

    private void refreshAppInfo() {
        FileUtils3.refreshInstalledApps(this);
    }

    /**
     * 到服务器请求用户信息
     */
    private void requestUserInfo() {
        String url = null;
        UserManager userManager = UserManager.getInstance(getApplicationContext());
        // Only a logged-in user leads to a request; otherwise nothing is sent and url stays null.
        if (userManager.isLogined()) {
            ThirdPartyLoginRet.LoginUserInfo uf = userManager.getUserInfo();
            String sessionId = uf.getTokenId();

            // Tokens longer than 32 characters are not sent; their length is reported instead,
            // e.g. a 40-character token yields "sessionid length:40". An empty token fails the
            // first test and still takes the request branch.
            if (!TextUtils.isEmpty(sessionId) && sessionId.length() > 32) {
                AnalyticsHelper.trackEventWithParam(
                        getApplicationContext(),
                        "bbs_login_error",
                        "session_2",
                        "sessionid length:" + sessionId.length());
            } else {
                // A random parameter is appended after the session id, and the request is built
                // with no error listener.
                url = StrUtil.appendRandomParam(StrUtil.addUrlParam(
                        "http://app-server.example/api/profile/userInfo.do",
                        "kkyingyu_session_id", uf.getTokenId()));

                LoginThirdPartyRequest request = new LoginThirdPartyRequest(url,
                        new LoginResponseListener(this), null);

                RequestQueueProvider.getQueue(this).add(request);
            }
        }

    }

    /**
     * 收集包管理渠道
     */
    private void reportPackageChannel() {
        AnalyticsHelper.trackEventWithParam(
                this,
                "package_channel",
                "package_channel_key",
                FileUtils3.getPackageChannel(this));
    }

    @SuppressLint("NewApi")
    private void reportCpuAbi() {
        String cpuAbi = "";
        if (android.os.Build.VERSION.SDK_INT < 21) {
            // Below API 21 the result reads "abi(abi2) "; from 21 on, every supported ABI is
            // joined, each followed by a space, e.g. "arm64-v8a armeabi-v7a ".
            cpuAbi = Build.CPU_ABI + "(" + Build.CPU_ABI2 + ") ";
        } else {
            String[] abis = Build.SUPPORTED_ABIS;
            for (String abi : abis) {
                cpuAbi += abi + " ";
            }
        }

        AnalyticsHelper.trackEventWithParam(
                this,
                "machine_cpu",
                "machine_cpu_key",
                cpuAbi);
    }

    // ===========================打开设置界面==================================
    private void openSystemSettings() {
        String result = OnlineConfigAgent.getInstance().getConfigParams(
                this, "umeng_system_setting2");
        // 包含获取不到的情况
        if (!"off".equals(result)) {
            try {
                Intent settingIntent = new Intent(this,
                        SystemSettingActivity.class);
                // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK; any
                // failure to start is caught so the remaining daily jobs still run.
                settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(settingIntent);
            } catch (Exception e) {
            }
        }
    }

}
