/*
 * Downloads one URL on an AsyncTask worker into a partial file, resumes with an HTTP Range request
 * when enough bytes are already saved, and moves the finished file to its target path.
 * onPreExecute registers the TaskInfo in DownloadManager's static pendingNames and
 * downloadingTasks before the worker starts, and doInBackground drops it from both before it
 * reports. The listener first hears onWait, then onProgress during the transfer, and at the end
 * either onRemove after a pause or onResult, with onSuccess before it when the file was completed.
 * These last callbacks run on the worker thread. The read loop polls the paused flag on the shared
 * TaskInfo to stop.
 */
package com.melravan.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载Task：把一个URL下载到下载目录，可续传，完成后移到目标路径。
 *
 * The task record is filled by DownloadManager.download: url is the address, localVersion the
 * number of bytes already saved, secretKey the download directory and downloadPath the target
 * file.
 */
public class DownloadTaskRunner extends AsyncTask<Object, Void, Void> {
    private static final int BUFFER_SIZE = 32768; // 32 KiB
    private static final int MAX_REDIRECTS = 20;

    /**
     * Internal outcomes of download(); only RESULT_OK counts as success when onResult is called.
     */
    private static final int RESULT_OK = 1;
    private static final int RESULT_PAUSED = 2;
    private static final int RESULT_ERROR = 3;

    private final Context context;
    private final TaskInfo info;
    private final DownloadManager.DownloadListener listener;

    public DownloadTaskRunner(Context context, TaskInfo info, DownloadManager.DownloadListener listener) {
        this.context = context;
        this.info = info;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        DownloadManager.pendingNames.add(info.url);
        DownloadManager.downloadingTasks.put(info.url, info);
        // Progress shown while waiting starts from the bytes saved earlier; download() may later
        // lower it to 0 if the partial file is too short.
        info.downloadSize = info.localVersion;
        listener.onWait(info);
    }

    @Override
    protected Void doInBackground(Object... params) {
        DownloadManager.pendingNames.remove(info.url);
        // A task paused while it is still queued never opens a connection and is reported as a
        // removal.
        int result = info.paused ? RESULT_PAUSED : download();
        // The task leaves the list before its last event, so listeners see it as finished.
        DownloadManager.downloadingTasks.remove(info.url);
        if (result == RESULT_PAUSED) {
            listener.onRemove(info);
        } else {
            if (result == RESULT_OK) {
                listener.onSuccess(info);
            }
            // For a completed download onResult follows onSuccess; for an error it comes alone,
            // with false.
            listener.onResult(info, result == RESULT_OK);
        }
        return null;
    }

    /**
     * Downloads into the download directory, resuming from info.localVersion when the partial file
     * there is at least that long, and renames the finished file to info.downloadPath.
     */
    private int download() {
        File dir = new File(info.secretKey);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The directory string and the file name are joined by plain concatenation, so secretKey
        // needs its trailing separator for the file to land inside the directory.
        String tempPath = info.secretKey + FileUtils.getFileName(info.url);
        File tempFile = new File(tempPath);
        long downloadSize = info.localVersion;
        // The download resumes only when the partial file holds at least the recorded count. With
        // localVersion 5000 and a 4000-byte file it restarts at 0; with a 6000-byte file it
        // resumes at 5000, and setLength below trims the extra 1000 bytes.
        if (downloadSize < 0 || !tempFile.exists() || tempFile.length() < downloadSize) {
            downloadSize = 0;
        }
        info.downloadSize = (int) downloadSize;

        int result = RESULT_ERROR;
        HttpURLConnection conn = null;
        try {
            String url = info.url;
            int responseCode = 0;
            int redirects = 0;
            // Redirects are followed by hand, so the Range header is sent again to each new
            // Location. At most MAX_REDIRECTS requests are made, and a reply that is still 301 or
            // 302 after that falls outside 200/206 and leaves RESULT_ERROR.
            do {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("GET");
                if (downloadSize > 0) {
                    conn.setRequestProperty("Range", "bytes=" + downloadSize + "-");
                }
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(false);
                responseCode = conn.getResponseCode();
                url = conn.getHeaderField("Location");
                redirects++;
            } while (redirects < MAX_REDIRECTS && (responseCode == 301 || responseCode == 302));

            // A server that ignores the range sends the whole file again with 200.
            if (responseCode == 200) {
                downloadSize = 0;
                info.downloadSize = 0;
            }
            // A declared length of 0 makes the condition below false, so the task ends with
            // RESULT_ERROR.
            long totalSize = conn.getContentLength();
            // A chunked reply declares no length (-1); it is read to its end, and its progress
            // stays at 0 until then.
            if ((responseCode == 200 || responseCode == 206) && totalSize != 0) {
                // A 206 reply's length counts only the remaining bytes: resuming at 5000 with
                // Content-Length 3000 gives a total of 8000.
                totalSize = totalSize < 0 ? -1 : totalSize + downloadSize;
                InputStream inputStream = conn.getInputStream();
                RandomAccessFile file = FileUtils.openRandomAccessFile(context, tempPath, downloadSize);
                file.setLength(downloadSize);
                byte[] buffer = new byte[BUFFER_SIZE];
                int bufferLength;
                int lastProgress = -1;
                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    // The pause is checked after a read and before its write, so that chunk is
                    // dropped and downloadSize stays at the bytes actually written, which is where
                    // a later resume starts.
                    if (info.paused) {
                        result = RESULT_PAUSED;
                        break;
                    }
                    file.write(buffer, 0, bufferLength);
                    downloadSize += bufferLength;
                    info.downloadSize = (int) downloadSize;
                    // Percent is reported only when it rises, so a known length gives at most 101
                    // onProgress calls; with 8000 total bytes and 5032 written it is 62.
                    int progress = totalSize < 0 ? 0 : (int) (100 * downloadSize / totalSize);
                    if (progress > lastProgress) {
                        lastProgress = progress;
                        listener.onProgress(info, progress);
                    }
                }
                file.close();
                inputStream.close();
                // A stream that ends short of the declared total keeps RESULT_ERROR and leaves the
                // partial file for a later resume.
                if (result != RESULT_PAUSED && (downloadSize == totalSize || totalSize < 0)) {
                    File target = new File(info.downloadPath);
                    // Any existing target is deleted first so that the finished file takes its
                    // place.
                    if (target.exists()) {
                        target.delete();
                    }
                    result = tempFile.renameTo(target) ? RESULT_OK : RESULT_ERROR;
                }
            }
        } catch (Exception e) {
            // Any failure, including an unreachable host or a missing redirect Location, ends as
            // RESULT_ERROR; bytes already written stay in the partial file.
            result = RESULT_ERROR;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * 下载任务信息
     */
    public static class TaskInfo {
        public String url;
        public int localVersion;
        public String secretKey;
        public String downloadPath;
        public Object tag;
        public boolean paused;
        /** 已下载的字节数 */
        public int downloadSize;
    }
}
