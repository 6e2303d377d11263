/*
 * Downloads one resource package, checks its MD5, unzips it into a staging path and renames that
 * onto the final path, reporting each step to a DownloadCallback and to AnalyticsHelper.
 * doInBackground resolves the package through DownloadPackageResolver and passes its URL, size and
 * hash to processDownload. That method skips, resumes or restarts the zip transfer through
 * downloadFile, verifies it, then calls unzipPackage. Progress runs from 0 to 90 while downloading
 * and from 90 to 100 while unzipping. The paused flag and localDownloadSize of the shared
 * DownloadDatabaseInfo link a pause to the next resume.
 */
package com.melravan.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melravan.download.callback.DownloadCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件下载Task
 */
public class DownloadTask extends AsyncTask {
    private final Context context;
    private final DownloadCallback listener;
    private static final int BUFFER_SIZE = 32768; // 32 KiB
    /**
     * Counts every request, including the first; after that many 301 or 302 replies the last
     * response code is used as it stands.
     */
    private static final int MAX_REDIRECTS = 20;
    private static final int DOWNLOAD_PROGRESS_WEIGHT = 90; // first 90% of progress, then 10% for unzip
    private static final int UNZIP_PROGRESS_WEIGHT = 10; // last 10% of progress
    private final DownloadDatabaseInfo info;
    
    /**
     * Outcome codes returned by downloadFile; any other returned value is a numeric error code,
     * which processDownload reports as it is.
     */
    private static final int RESULT_NONE = 0;
    private static final int RESULT_OK = 1;
    private static final int RESULT_PAUSED = 2;
    private static final int RESULT_ERROR = 3;
    
    public DownloadTask(Context mContext, DownloadDatabaseInfo info, DownloadCallback listener){
        this.context = mContext;
        this.listener = listener;
        this.info = info;
    }

    /**
     * All of the work, including every listener callback in this class, runs on the AsyncTask
     * worker thread. The return value is always null, so results reach callers only through the
     * listener.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // 获取新包信息
        DownloadPackageResolver.ResolvedPackage pkg = DownloadPackageResolver.resolve(context, info.appName, info.secretKey, info.resourceName, info.localVersion, info.supportVersion);
        // A failed lookup still calls onStart, with pkg possibly null, before onResult(false), so
        // listeners get the same start-then-result order as on other paths.
        if (pkg == null || TextUtils.isEmpty(pkg.resourceName)) {
            listener.onStart(info, pkg);
            listener.onResult(info, false);
            AnalyticsHelper.trackEventWithValue(context, "kkdown_download_package_result", "download_package_key5", "mAppName=" + info.appName + ", mResourceName=" + info.resourceName);
            return null;
        }
        
        // 创建下载目录
        File dir = new File(info.downloadPath);
        if (!dir.exists()){
            dir.mkdirs();
        }

        listener.onStart(info, pkg);
        
        processDownload(pkg.downloadUrl, pkg.size, pkg.resourceMd5);
        
        return null;
    }
    
    private void processDownload(String url, int size, String hash) {
        // 1、更新zip包文件
        String zipName = FileUtils.getFileName(url);
        String zipPath = info.downloadPath + zipName;
        File zipFile = new File(zipPath);
        long fileSize = zipFile.exists() ? zipFile.length() : 0;
        int downloadResult = 0;
        
        // A resume happens only if an earlier run recorded bytes and the file holds at least that
        // many. Example: localDownloadSize 4000 and a 5000-byte file give RESULT_OK when size is
        // 5000; when size is 9000, the request starts at byte 4000 and overwrites the extra 1000
        // bytes. Otherwise the whole file is fetched.
        if(info.localDownloadSize > 0 && fileSize >= info.localDownloadSize) {
            if(fileSize == size) {
                downloadResult = RESULT_OK;
            }else {
                // 续传zip包
                downloadResult = downloadFile(url, zipPath, info.localDownloadSize);
            }
        }else{
            // 全量下载zip包
            downloadResult = downloadFile(url, zipPath, 0);
        }
        
        // Every OK path, including an already complete file, is hash-checked. A mismatch or
        // unreadable file deletes the zip and yields 3004, so the next run finds no file and
        // downloads in full.
        if(downloadResult == RESULT_OK) {
            String zipHash = "";
            if(zipFile.exists()) {
                zipHash = FileUtils.md5OfFile(context, zipPath);
            }
            // Case is ignored because md5OfFile produces lowercase hex, while the expected hash
            // may differ in case.
            if (TextUtils.isEmpty(zipHash) || !zipHash.equalsIgnoreCase(hash)) {
                zipFile.delete();
                downloadResult = 3004;
            }
        }
        
        // 2、按下载结果处理
        switch(downloadResult) {
            case RESULT_OK:
                // unzipPath is a staging location; finalPath is replaced only after the whole
                // archive has been extracted.
                boolean unzipResult = unzipPackage(zipPath, this.info.unzipPath);
                zipFile.delete(); // 解压不成功时也应该删除
                if(unzipResult) {
                    // rename前如果目标目录已存在，先删除
                    File fromFile = new File(this.info.unzipPath);
                    File toFile = new File(this.info.finalPath);
                    // onRemove fires before the old content is deleted, so listeners hear of it
                    // while the files still exist.
                    if(toFile.exists()) {
                        listener.onRemove(info);
                        FileUtils.deleteRecursively(toFile);
                    }
                    // The rename's boolean becomes the result, so a failed rename reports false
                    // even though extraction succeeded.
                    boolean r = fromFile.renameTo(toFile);
                    listener.onResult(info, r);
                    AnalyticsHelper.trackEventWithValue(context, "kkdown_download_package_result", "download_package_key", String.valueOf(r));
                    AnalyticsHelper.trackEventWithValue(context, "kkdown_download_package_result", "download_package_key3", String.valueOf(r));
                }else{
                    listener.onResult(info, unzipResult);
                    AnalyticsHelper.trackEventWithValue(context, "kkdown_download_package_result", "download_package_key", String.valueOf(unzipResult));
                    // A failed unzip is recorded under download_package_key3 as code 3005 rather
                    // than as a boolean.
                    AnalyticsHelper.trackEventWithValue(context, "kkdown_download_package_result", "download_package_key3", String.valueOf(3005));
                }
                break;
            case RESULT_ERROR:
                listener.onResult(info, false);
                AnalyticsHelper.trackEventWithValue(context, "kkdown_download_package_result", "download_package_key", String.valueOf(false));
                AnalyticsHelper.trackEventWithValue(context, "kkdown_download_package_result", "download_package_key4", "false");
                break;
            // A pause reports only onPause and sends no analytics. The partial zip stays on disk,
            // and localDownloadSize holds the resume point.
            case RESULT_PAUSED:
                listener.onPause(info);
                break;
            // Numeric codes from downloadFile and 3004 from the hash check land here and are
            // reported with their value.
            default:
                listener.onResult(info, false);
                AnalyticsHelper.trackEventWithValue(context, "kkdown_download_package_result", "download_package_key", String.valueOf(false));
                AnalyticsHelper.trackEventWithValue(context, "kkdown_download_package_result", "download_package_key4", String.valueOf(downloadResult));
                break;
        }
    }
    
    /**
     * @param url 下载地址
     * @param fileName 保存的文件路径
     * @param downloadSize 已经下載的文件大小
     */
    private int downloadFile(String url, String fileName, long downloadSize){
        // Returns RESULT_OK, RESULT_PAUSED or a numeric code. Each failure kind has one code for a
        // resume (downloadSize > 0) and another for a full download.
        FileOutputStream fileOutputStream = null;
        RandomAccessFile randomAccessFile = null;
        URL aUrl = null;
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        int result = 0;
        try{
            result = downloadSize > 0 ? 3051 : 3001;
            int responseCode = 0;
            int redirects = 0;
            // Redirects are followed by hand. Each pass opens the URL in the Location header of
            // the previous reply and loops while the reply is 301 or 302, making at most
            // MAX_REDIRECTS requests; conn is the last connection afterwards.
            do {
                aUrl = new URL(url);
                conn = (HttpURLConnection) aUrl.openConnection();
                conn.setRequestProperty("Host", new URL(url).getHost());
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Referer", "http://downloads.example/");
                // Range asks for bytes from downloadSize to the end, so a 206 reply's content
                // length covers only the remainder.
                if (downloadSize > 0) {
                    conn.setRequestProperty("Range", "bytes=" + downloadSize + "-");
                }
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                // Automatic redirects are off so that each hop is counted and sent to analytics.
                conn.setInstanceFollowRedirects(false);
                responseCode = conn.getResponseCode();
                url = conn.getHeaderField("Location");
                
                redirects++;
                
                if (responseCode == 301 || responseCode == 302) {
                    AnalyticsHelper.trackEventWithValue(context, "kkdown_download_package_30x", "download_location_url", url);
                }
            } while (redirects < MAX_REDIRECTS && (responseCode == 301 || responseCode == 302));
            
            AnalyticsHelper.trackEventWithValue(context, "kkdown_download_package_request", "download_request_key", String.valueOf(responseCode));
            
            // Any other final code yields 3052 on resume or 3002 on a full download.
            if (responseCode == 200 || responseCode == 206) {
                inputStream = conn.getInputStream();
                
                if(downloadSize == 0){
                    // A full download truncates the file. A resume opens it read-write at offset
                    // downloadSize, keeping the earlier bytes.
                    fileOutputStream = new FileOutputStream(fileName);
                }else{
                    randomAccessFile = FileUtils.openRandomAccessFile(context, fileName, downloadSize);
                }
                
                byte[] buffer = new byte[BUFFER_SIZE];
                int bufferLength = 0;
                
                // getContentLength gives -1 when the length is unknown, which leads to the else
                // branch: no data is read and 3058 or 3028 is returned.
                long totalSize = conn.getContentLength();
                long lastDownloadSize = 0;
                if(totalSize > 0){
                    lastDownloadSize = downloadSize;
                    while ((bufferLength = inputStream.read(buffer)) != -1) {
                        if (!info.paused) {
                            if (downloadSize == 0) {
                                fileOutputStream.write(buffer, 0, bufferLength);
                            } else {
                                randomAccessFile.write(buffer, 0, bufferLength);
                            }
                            lastDownloadSize += bufferLength;
                            // Completion means the earlier bytes plus those read now reach
                            // downloadSize + totalSize; a resume at 4000 with Content-Length 5000
                            // finishes at 9000.
                            if (lastDownloadSize == downloadSize + totalSize) {
                                result = RESULT_OK;
                            }
                            // 写入后再次检查是否已暂停
                            if (!info.paused) {
                                // Progress is scaled over the whole file: 4500 of 9000 bytes gives
                                // 90 * 4500 / 9000 = 45. The multiplication is done in long.
                                int subProgress = (int) (DOWNLOAD_PROGRESS_WEIGHT * lastDownloadSize
                                        / (downloadSize + totalSize));
                                // Stored only when the chunk is also reported, so after a pause at
                                // this point the resume restarts from the last reported size and
                                // rewrites the chunk just written.
                                info.localDownloadSize = (int) lastDownloadSize;
                                listener.onProgress(info, subProgress);
                            } else {
                                // The loop keeps reading, and the next iteration sees the flag and
                                // breaks; this also replaces a RESULT_OK set by the same chunk.
                                result = RESULT_PAUSED;
                            }
                        } else {
                            result = RESULT_PAUSED;
                            break;
                        }
                    }
                    // The stream ended before the expected length: 3059 on resume, 3029 on a full
                    // download.
                    if (result != RESULT_PAUSED && result != RESULT_OK) {
                        result = downloadSize > 0 ? 3059 : 3029;
                    }
                }else{
                    result = downloadSize > 0 ? 3058 : 3028;
                }
                
                if(downloadSize == 0){
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }else{
                    randomAccessFile.close();
                }
                inputStream.close();
            } else {
                result = downloadSize > 0 ? 3052 : 3002;
            }
        }catch (Exception e) {
            // Frame 0 of a Throwable created here is this method at this line, so analytics
            // records where the failure was caught, not where it was thrown.
            StackTraceElement traceElement = ((new Throwable())).getStackTrace()[0];
            String fileInfo = traceElement.getFileName() + ":" + traceElement.getLineNumber();
            String error = e.toString();
            
            AnalyticsHelper.trackVersionedEvent(context, fileInfo, error, "kkdown_error", "error_key1");
            
            // Any exception, including 30-second connect or read timeouts, yields 3053 on resume
            // or 3003 otherwise.
            result = downloadSize > 0 ? 3053 : 3003;
        }
        return result;
    }

    private int downloadPatch(String url, String fileName){
        FileOutputStream fileOutputStream = null;
        URL aUrl = null;
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        int result = 0;
        try{
            int responseCode = 0;
            int redirects = 0;
            do {
                aUrl = new URL(url);
                conn = (HttpURLConnection) aUrl.openConnection();
                conn.setRequestProperty("Host", new URL(url).getHost());
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(30000);
                conn.setInstanceFollowRedirects(false);
                responseCode = conn.getResponseCode();
                url = conn.getHeaderField("Location");
                
                redirects++;
                
                if (responseCode == 301 || responseCode == 302) {
                    AnalyticsHelper.trackEventWithValue(context, "kkdown_download_patch_30x", "download_location_url", url);
                }
            } while (redirects < MAX_REDIRECTS && (responseCode == 301 || responseCode == 302));
            
            AnalyticsHelper.trackEventWithValue(context, "kkdown_download_patch_request", "download_request_key", String.valueOf(responseCode));
            
            if (responseCode == 200 || responseCode == 206) {
                inputStream = conn.getInputStream();
                fileOutputStream = new FileOutputStream(fileName);
                
                byte[] buffer = new byte[BUFFER_SIZE];
                int bufferLength = 0;
                
                long totalSize = conn.getContentLength();
                long lastDownloadSize = 0;
                if(totalSize > 0){
                    while ((bufferLength = inputStream.read(buffer)) != -1) {
                        if (!info.paused) {
                            fileOutputStream.write(buffer, 0, bufferLength);
                            lastDownloadSize += bufferLength;
                            if (lastDownloadSize == totalSize) {
                                result = RESULT_OK;
                            }
                            // 写入后再次检查是否已暂停
                            if (!info.paused) {
                                int subProgress = (int) (DOWNLOAD_PROGRESS_WEIGHT * lastDownloadSize / totalSize);
                                info.localDownloadSize = (int) lastDownloadSize;
                                listener.onProgress(info, subProgress);
                            } else {
                                result = RESULT_PAUSED;
                            }
                        } else {
                            result = RESULT_PAUSED;
                            break;
                        }
                    }
                    if (result != RESULT_PAUSED && result != RESULT_OK) {
                        result = 3029;
                    }
                }else{
                    result = 3022;
                }
                
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
            } else {
                result = 3023;
            }
        }catch (Exception e) {
            StackTraceElement traceElement = ((new Throwable())).getStackTrace()[0];
            String fileInfo = traceElement.getFileName() + ":" + traceElement.getLineNumber();
            String error = e.toString();
            
            AnalyticsHelper.trackVersionedEvent(context, fileInfo, error, "kkdown_error", "error_key2");
            
            result = 3026;
        }
        return result;
    }
    
    /**
     * Returns true only if the whole archive is read without an exception; any exception is sent
     * to analytics and gives false. Directory entries are skipped.
     */
    private boolean unzipPackage(String zipFileName, String targetPath){
        try {
            ZipFile zipFile = new ZipFile(zipFileName);
            // The total is taken from the entry headers before extraction, so a percentage can be
            // worked out after each chunk.
            long totalSize = totalUncompressedSize(zipFile);
            long lastSize = 0;  // 已读的未压缩部分的size
            Enumeration<? extends ZipEntry> e = zipFile.entries();
            int lastPercentage = 0;
            while(e.hasMoreElements()){
                ZipEntry entry = e.nextElement();
                if(!entry.isDirectory()){
                    File file = new File(targetPath);
                    if(file.exists()){
                        file.delete();
                    }
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
                    InputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                    int readLen = 0;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    while((readLen = is.read(buffer)) != -1) {
                        os.write(buffer, 0, readLen);
                        lastSize += readLen;
                        // Example: 3 MB written of a 6 MB total gives 90 + 10 * 3 / 6 = 95.
                        int percentage = DOWNLOAD_PROGRESS_WEIGHT + (int) (UNZIP_PROGRESS_WEIGHT * lastSize / totalSize);
                        // Only increases are sent, so each whole percent is reported at most once
                        // across many 32 KiB chunks.
                        if (percentage > lastPercentage) {
                            listener.onProgress(info, percentage);
                            lastPercentage = percentage;
                        }
                    }
                    is.close();
                    os.flush();
                    os.close();
                }
            }
            zipFile.close();
        }catch(Exception e) {
            StackTraceElement traceElement = ((new Throwable())).getStackTrace()[0];
            String fileInfo = traceElement.getFileName() + ":" + traceElement.getLineNumber();
            String error = e.toString();
            
            AnalyticsHelper.trackVersionedEvent(context, fileInfo, error, "kkdown_error", "error_key3");
            
            return false;
        }
        return true;
    }

    /**
     * Adds getSize of each file entry; ZipEntry.getSize returns -1 when the size is unknown, which
     * lowers the total.
     */
    private long totalUncompressedSize(ZipFile zip) {
        long result = 0;
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while(entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if(!entry.isDirectory()){
                result += entry.getSize();
            }
        }
        return result;
    }

    /**
     * 下载任务信息
     */
    public static class DownloadDatabaseInfo{
        /**
         * Mutable task state shared with other code: downloadFile polls paused while other code
         * sets it, and downloadFile updates localDownloadSize as the offset for the next resume.
         */
        public String appName;
        public String secretKey;
        public String resourceName;
        public int localVersion;
        public int supportVersion;
        public int localDownloadSize;
        /**
         * Used as a directory prefix and joined to the file name with no separator added.
         */
        public String downloadPath;
        /**
         * The staging directory that processDownload renames onto finalPath after a successful
         * unzip.
         */
        public String unzipPath;
        public String finalPath;
        public Object tags;
        public boolean paused;
        @Override
        public String toString() {
            // This string holds the secret key.
            return "DownloadDatabaseInfo ["
                    + "mAppName=" + appName
                    + ", mPrivateKey=" + secretKey
                    + ", mResourceName=" + resourceName
                    + ", mLocalVersion=" + localVersion
                    + ", mSupportVersion=" + supportVersion
                    + ", mLocalDownloadSize=" + localDownloadSize
                    + ", mDownloadPath=" + downloadPath
                    + ", mUnZipPath=" + unzipPath
                    + ", mFinalPath=" + finalPath
                    + ", mTags=" + tags
                    + ", mIsPaused=" + paused
                    + "]";
        }
    }
}
