/*
 * Handles uncaught exceptions by writing a plain-text crash report and then passing control on.
 * uncaughtException builds a device report (build properties, device id, screen, app version,
 * memory and storage sizes) and the full stack trace. It writes them under the cache path's crash/
 * folder with a timestamped file name, then delegates to the handler given at construction or ends
 * the process. The report is built only when FileUtils3.hasSdCard() is true. Any Exception or
 * OutOfMemoryError while building or writing it is printed and swallowed, so the hand-off still
 * happens.
 */
package com.melravan.norrazo.diagnostics;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.FileUtils3;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String NEWLINE = "\n";
    private static final String TXT_EXTENSION = ".txt";
    private Context context;
    /**
     * Handler to chain to after the report; when it is null, the process is killed instead.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        this.context = context;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Printed before any report work, so the trace reaches the log even if building the report
        // fails.
        ex.printStackTrace();
        try {
            if (FileUtils3.hasSdCard()) {
                final String deviceReport = buildDeviceReport(context);
                final String stackTrace = stackTraceToString(ex);
                String fullReport = deviceReport + stackTrace;
                // getCachePath() is concatenated directly, so it must end with a separator for
                // crash/ to be a folder inside it.
                String crashPath = GlobalConfig.getCachePath() + "crash/";
                File subDirectory = new File(crashPath);
                if (!subDirectory.exists()) {
                    // If the folder cannot be created, opening the file in writeReport fails with
                    // an IOException that is only printed.
                    subDirectory.mkdirs();
                }
                String filePathName = crashPath + crashFileName();
                writeReport(fullReport, filePathName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // The delegate receives the original thread and throwable; without one, the process is
        // killed by its own pid, followed by System.exit(0).
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Produces the trace text of ex, then prints each cause in its getCause() chain again in full.
     * printStackTrace already lists causes as "Caused by" sections, so chained causes appear
     * twice. Returns an empty string if printing fails.
     */
    private String stackTraceToString(Throwable ex) {
        String stackTraceStr = "";
        PrintWriter printWriter = null;
        try {
            Writer writer = new StringWriter();
            printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            Throwable cause = ex.getCause();
            if (cause != null) {
                // One extra newline separates the main trace from the first repeated cause; with
                // no cause, nothing is appended.
                printWriter.append(NEWLINE);
            }
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            stackTraceStr = writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // catch OutOfMemoryError
            e.printStackTrace();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
        return stackTraceStr;
    }

    /*
     *  system Info
     */
    private String buildDeviceReport(Context context) {
        // The header line holds epoch milliseconds and the same moment in local time.
        String startTime = "# " + System.currentTimeMillis() + "(" + currentTimestamp() + ")";
        String androidVersionStr = "Android Version: " + Build.VERSION.RELEASE + "(R" + Build.VERSION.SDK_INT + ")";
        String displayStr = "Display: " + Build.DISPLAY;
        String fingerPrintStr = "FingerPrint: " + Build.FINGERPRINT;
        String typeStr = "Type: " + Build.TYPE;
        String timeStr = "BuildTime: " + Build.TIME + "(" + formatTimestamp(Build.TIME) + ")";
        String modelStr = "Model: " + Build.MODEL;
        String manufacturerStr = "Manufacturer: " + Build.MANUFACTURER;
        String deviceIdStr2 = "DeviceId: " + getDeviceId2(context);
        String boardStr = "Board: " + Build.BOARD;
        String deviceStr = "Device: " + Build.DEVICE;
        String abiStr = "CPU ABI: " + Build.CPU_ABI;
        String hardwareStr = "Hardware: " + Build.HARDWARE;
        String productStr = "Product: " + Build.PRODUCT;
        String resolutionStr = "Resolution: " + getScreenResolution(context);
        String packageStr = "PackageName: " + context.getPackageName();
        String appVersionStr = "App Version: " + getAppVersion();
        long heapSizeLong = Runtime.getRuntime().maxMemory();
        long appMemoryLong = getAppMemory(context);
        long systemAvailMemory = getSystemAvailMemory(context);
        long systemTotalMemory = getSystemTotalMemory();
        long InnerPartitionAviliableSize = FileUtils3.getInternalAvailableSize();
        long InnerPartitionTotalSize = FileUtils3.getInternalTotalSize();
        long ExternalPartitionAviliableSize = FileUtils3.getExternalAvailableSize(context);
        long ExternalPartitionTotalSize = FileUtils3.getExternalTotalSize();
        // Heap size uses 0 as the second formatSize argument, while every other size uses 2.
        String heapSizeStr = "HeapSize: " + heapSizeLong + " Bytes(" + FileUtils3.formatSize(heapSizeLong, 0) + ")";
        String appMemoryStr = "AppMemory: " + appMemoryLong + " Bytes(" + FileUtils3.formatSize(appMemoryLong, 2) + ")";
        String systemAvailMemoryStr = "SystemAvailMemory: " + systemAvailMemory + " Bytes(" + FileUtils3.formatSize(systemAvailMemory, 2) + ")";
        String systemTotalMemoryStr = "SystemTotalMemory: " + systemTotalMemory + " Bytes(" + FileUtils3.formatSize(systemTotalMemory, 2) + ")";
        String InnerPartitionAviliableStr = "InnerPartitionAvail: " + InnerPartitionAviliableSize + " Bytes(" + FileUtils3.formatSize(InnerPartitionAviliableSize, 2) + ")";
        String InnerPartitionTotalStr = "InnerPartitionTotal: " + InnerPartitionTotalSize + " Bytes(" + FileUtils3.formatSize(InnerPartitionTotalSize, 2) + ")";
        String ExternalPartitionAviliableStr = "ExternalPartitionAvail: " + ExternalPartitionAviliableSize + " Bytes(" + FileUtils3.formatSize(ExternalPartitionAviliableSize, 2) + ")";
        String ExternalPartitionTotalStr = "ExternalPartitionTotal: " + ExternalPartitionTotalSize + " Bytes(" + FileUtils3.formatSize(ExternalPartitionTotalSize, 2) + ")";
        // Layout: the header, then SystemInfo, MachineInfo, AppInfo and StatusInfo blocks, each
        // with a label line and one "Name: value" line per entry. Blank lines separate the blocks,
        // and the report ends with two newlines so the stack trace starts after a blank line.
        return startTime + NEWLINE + "SystemInfo:" + NEWLINE
                + androidVersionStr + NEWLINE + displayStr + NEWLINE + fingerPrintStr + NEWLINE + typeStr
                + NEWLINE + timeStr + NEWLINE
                + NEWLINE + "MachineInfo: " + NEWLINE + modelStr + NEWLINE + manufacturerStr + NEWLINE + deviceIdStr2 + NEWLINE
                + boardStr + NEWLINE + deviceStr + NEWLINE + abiStr + NEWLINE + hardwareStr + NEWLINE + productStr + NEWLINE + resolutionStr + NEWLINE
                + NEWLINE + "AppInfo: " + NEWLINE + packageStr + NEWLINE + appVersionStr + NEWLINE
                + NEWLINE + "StatusInfo: " + NEWLINE + heapSizeStr + NEWLINE + appMemoryStr + NEWLINE + systemAvailMemoryStr + NEWLINE + systemTotalMemoryStr + NEWLINE + InnerPartitionAviliableStr + NEWLINE + InnerPartitionTotalStr + NEWLINE + ExternalPartitionAviliableStr + NEWLINE + ExternalPartitionTotalStr
                + NEWLINE + NEWLINE;
    }


    private String currentTimestamp() {
        Calendar now = Calendar.getInstance();
        // A single S in the pattern prints milliseconds without padding, so 5 ms appears as .5 and
        // 250 ms as .250.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(now.getTime());
    }

    private String formatTimestamp(long timestamp) {
        // Build.TIME is in milliseconds and is formatted with the same pattern as the header.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(timestamp);
    }

    /**
     * Needs the READ_PHONE_STATE permission. Without access, the id is reported as null and the
     * rest of the report is still written.
     */
    private String getDeviceId2(Context context) {
        // 取得手機的IMEI號碼
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String getScreenResolution(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // The larger dimension comes first, so a 1080x1920 screen gives "1920*1080" in both
        // orientations.
        return width >= height ? String.valueOf(width) + "*" + String.valueOf(height) : String.valueOf(height) + "*" + String.valueOf(width);
    }

    private String getAppVersion() {
        return GlobalConfig.getVersionName() + "(R" + GlobalConfig.getVersionCode() + ")";
    }

    // 获取当前app占用内存
    private long getAppMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the current process is queried, so memInfo holds one element.
        Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        // 使用pss（比例集合大小）算法获得 activit Pss大小
        int dalvikPss = memInfo[0].dalvikPss;
        int nativePss = memInfo[0].nativePss;
        int otherPss = memInfo[0].otherPss;
        // The three PSS values are in kB. Their sum is multiplied by 1024 in int arithmetic before
        // widening, so a sum above 2097151 kB wraps around. Example: 10000 + 5000 + 2000 kB give
        // 17408000 bytes.
        int mem = (dalvikPss + nativePss + otherPss) * 1024;
        return mem;
    }

    // 获取可用内存大小 单位Byte
    private long getSystemAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is already in bytes, so no conversion is needed.
        return mi.availMem;
    }

    //获取系统内存总大小
    private long getSystemTotalMemory() {
        long systemTotalMemory = 0;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fileReader, 8192);
            // Only the first line is read, and its second whitespace-separated token is the total
            // in kB. Example: "MemTotal:  3915000 kB" yields 3915000, which becomes 4008960000
            // bytes.
            String totalmemStr = br.readLine();
            String[] array = totalmemStr.split("\\s+");
            // The 1024L factor keeps the product in long. A parse failure or a null first line
            // throws out of this method, and uncaughtException's catch then skips the whole
            // report.
            systemTotalMemory = Integer.valueOf(array[1]) * 1024L;
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays 0 when /proc/meminfo cannot be opened or read.
        return systemTotalMemory;
    }

    private void writeReport(String reportText, String filePathName) {
        try {
            // FileOutputStream truncates any existing file of the same name, and the writer uses
            // the platform default charset.
            FileOutputStream stream = new FileOutputStream(new File(filePathName));
            OutputStreamWriter osw = new OutputStreamWriter(stream);
            osw.write(reportText);
            osw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String crashFileName() {
        // Names sort by time down to milliseconds; two reports in the same millisecond map to one
        // file, and the later write replaces the earlier.
        DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss_SSS");
        String timestamp = formatter.format(new Date());
        return timestamp + TXT_EXTENSION;
    }
}
