/*
 * Process, package and app-identity helpers. isMainProcess finds the current process's name by
 * matching its pid in ActivityManager's running list and compares it with the package name.
 * nextRequestCode hands out cycling request codes from a shared atomic counter, while getUserAgent
 * and isPackageInstalled query PackageManager.
 */
package com.youzan.sdk.internal;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.youzan.sdk.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility class
 */
public final class AppUtils {

  public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

  /**
   * Request codes cycle from SEQUENCE_MIN up to, but not including, SEQUENCE_MAX
   */
  private static final int SEQUENCE_MIN = 255;
  private static final int SEQUENCE_MAX = 0xFFFF;

  /**
   * Next request code to hand out
   */
  private static final AtomicInteger requestCounter = new AtomicInteger(SEQUENCE_MIN);

  /**
   * Indicate current application context is running at main process
   *
   * @param context application context
   * @return true if is main process runing
   */
  public static boolean isMainProcess(Context context) {
    boolean isMain = false;
    if (context != null) {
      String processName = getProcessName(context, android.os.Process.myPid());

      // A missing service, list or pid match yields a null name, so the answer falls back to
      // false.
      if (processName != null) {
        // The default process carries the package name, so secondary processes such as
        // "pkg:remote" do not match.
        isMain = processName.equals(context.getPackageName());
      }
    }
    return isMain;
  }

  private static String getProcessName(Context context, int pid) {

    if (null == context) {
      return null;
    }

    ActivityManager activityManager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (null == activityManager) {
      return null;
    }

    String processName = null;
    List<ActivityManager.RunningAppProcessInfo> runningAppList = null;
    runningAppList = activityManager.getRunningAppProcesses();
    if (null == runningAppList) {
      return null;
    }

    ActivityManager.RunningAppProcessInfo runningInfo = null;
    Iterator<ActivityManager.RunningAppProcessInfo> iter = runningAppList.iterator();
    while (iter.hasNext()) {
      runningInfo = iter.next();
      if (pid == runningInfo.pid) {
        processName = runningInfo.processName;
        break;
      }
    }

    return processName;
  }

  /**
   * User agent of the app: App/{packageName}_v{versionName}
   */
  public static String getUserAgent(Context context) {
    String ua = null;
    try {
      String packageName = context.getPackageName();
      // Gives, for example, "App/com.example.shop_v1.2.0"; any failure, including a null context
      // or unknown package, is caught and null is returned.
      ua = "App/" + packageName + "_v" + context.getPackageManager().getPackageInfo(
          packageName, 0).versionName;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return ua;
  }

  /**
   * Generate request code for activity request
   *
   * @see android.app.Activity#startActivityForResult(android.content.Intent, int)
   */
  public static int nextRequestCode() {
    int value;
    int nextValue;
    // Compare-and-set loop: a thread that loses a race re-reads and retries, so concurrent callers
    // each get a distinct value within one cycle.
    do {
      value = requestCounter.get();
      nextValue = value + 1;
      // Wraps after 65534: a counter at 65534 returns 65534 and stores 255, so codes stay in
      // 255..65534 and fit in 16 bits.
      if (nextValue >= SEQUENCE_MAX) {
        nextValue = SEQUENCE_MIN;
      }
    } while (!requestCounter.compareAndSet(value, nextValue));

    return value;
  }

  /**
   * @param packageName package名
   * @return true 安装了指定的package, 否则false
   */
  public static boolean isPackageInstalled(Context context, String packageName) {
    if (context == null || TextUtils.isEmpty(packageName)) {
      return false;
    }

    // getPackageInfo throws when the package is absent; any throwable is logged and counts as not
    // installed. Calls are serialized on PackageManager.class within this process.
    try {
      synchronized (PackageManager.class) {
        context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
      }
    } catch (Throwable e) {
      Logger.error(e.getMessage());
      return false;
    }

    return true;
  }
}
