/*
 * Loads images from URLs into ImageViews through a memory cache, an optional disk cache and a pool
 * of four download threads, all shared through one process-wide instance. DisplayImage shows
 * memory hits at once. On a miss it shows the default image, records the view as loading that URL
 * and queues a PhotosLoader unless the URL is already being fetched. The loader reads or downloads
 * the file on a pool thread, caches the bitmap in memory, and posts a BitmapDisplayer to the UI
 * thread, which fills every view still waiting on that URL.
 */
package com.melravan.norrazo.utils.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.FileUtils3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private final MemoryCache mMemoryCache = new MemoryCache();
    private static ImageLoader sInstance;
    private FileCache mFileCacheImage;
    /**
     * Weak keys let views that are no longer referenced elsewhere drop out. Each value holds the
     * URL the view was last asked to show and whether that URL is still loading.
     */
    private final Map<ImageView, ImageInfo> mImageViews = Collections.synchronizedMap(
            new WeakHashMap<ImageView, ImageInfo>());
    private ExecutorService mExecutorService;
    /**
     * Holds the URLs that have a queued or running PhotosLoader. DisplayImage checks whether
     * Set.add returns false so that the same URL is not queued twice.
     */
    private final Set<String> mDownloadingUrls = Collections.synchronizedSet(new HashSet<String>());
    private final Context mContext;
    private static final int DEFAULT_THREADS = 4;
    /**
     * Shared by all calls and overwritten by each DisplayImage. A value of -1 keeps the view's
     * current image while loading.
     */
    private int mDefaultImage;

    public static synchronized ImageLoader getInstance(Context context) {
        // Only the first caller's context is kept, and later contexts are ignored.
        if (sInstance == null) {
            sInstance = new ImageLoader(context);
        }

        return sInstance;
    }

    private ImageLoader(Context context) {
        mContext = context;
        init(DEFAULT_THREADS);
    }

    private static final int STATUS_NORMAL = 0;
    private static final int STATUS_LOADING = 1;
    private static final int REQUIRED_SIZE = 1920;


    public void DisplayImage(String url, ImageView imageView, int defImage) {
        mDefaultImage = defImage;
        Bitmap bitmap = mMemoryCache.get(url);

        if (bitmap == null) {
            boolean isFileExists = false;
            // Looks for another view already loading this URL whose final file is on disk. If one
            // is found, no task is queued, and this view waits for a BitmapDisplayer for the same
            // URL.
            for (Map.Entry<ImageView, ImageInfo> entry : mImageViews.entrySet()) {
                ImageInfo info = entry.getValue();
                if (info != null
                        && info.mUrl != null
                        && info.mUrl.equals(url)
                        && info.mStatus == ImageLoader.STATUS_LOADING
                        && mFileCacheImage != null) {
                    File file = mFileCacheImage.getFile(url);
                    boolean isExists = file.exists();
                    if (isExists) {
                        isFileExists = true;
                        break;
                    }
                }
            }

            if (mDefaultImage != -1) {
                imageView.setImageResource(mDefaultImage);
                imageView.setBackgroundDrawable(null);
            }

            ImageInfo info = new ImageInfo(url, STATUS_LOADING);
            // Recording the view as loading lets willNotContinueToLoad and BitmapDisplayer match
            // it to this URL. It also replaces any earlier URL for a reused view.
            mImageViews.put(imageView, info);

            // If the URL is already being fetched, add returns false, and this view is filled by
            // that fetch's BitmapDisplayer.
            if (!isFileExists && mDownloadingUrls.add(url)) {
                queuePhoto(url, imageView);
            }

        } else {
            ImageInfo info = new ImageInfo(url, STATUS_NORMAL);
            mImageViews.put(imageView, info);
            imageView.setImageBitmap(bitmap);
            imageView.setBackgroundDrawable(null);
        }
    }

    /**
     * 删除图片缓存
     */
    public void deleteImageCache(String url) {
        Bitmap bitmap = mMemoryCache.get(url);
        if (bitmap != null) {
            mMemoryCache.remove(url);
        }
        if (mFileCacheImage != null) {
            mFileCacheImage.deleteFile(url);
        }
    }

    private void init(int threadCount) {
        // Without an SD card mFileCacheImage stays null: nothing is cached or loaded from files,
        // and views keep their default image.
        if (FileUtils3.hasSdCard()) {
            mFileCacheImage = new FileCache(FileCache.IMAGE_PATH);
        }


        mExecutorService = Executors.newFixedThreadPool(threadCount);
    }

    private void queuePhoto(String url, ImageView imageView) {
        mExecutorService.submit(new PhotosLoader(url, imageView));
    }

    private Bitmap getBitmap(String url) {
        if (mFileCacheImage == null) {
            return null;
        }
        // The download is written to the temp file and renamed to the final name only after it
        // decodes.
        File f = mFileCacheImage.getTempFile(url);
        File reqFile = mFileCacheImage.getFile(url);

        //from SD cache
        Bitmap b = null;
        boolean isExists = reqFile.exists();
        if (isExists) {

            b = decodeFile(reqFile);
            if (b != null) {
                return b;
            } else {
                // A cached file that cannot be decoded is deleted, and the image is fetched again.
                reqFile.delete();
            }

        }

        //from web
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(f);
            FileUtils3.copyStream(is, os);
            os.close();
            b = decodeFile(f);
            if (b != null) {
                mFileCacheImage.renameToNormal(url);
            } else {
                f.delete();
            }
            return b;
        } catch (Throwable ex) {
            StackTraceElement[] stes = new Throwable().getStackTrace();
            StackTraceElement ste = stes[0];
            AnalyticsHelper.trackErrorReport(ste.getFileName() + ":" + ste.getLineNumber(),
                    ex.toString(), "error_report_other",
                    "error_other_utils");

            // After an OutOfMemoryError, the memory cache is emptied before null is returned.
            if (ex instanceof OutOfMemoryError) {
                mMemoryCache.clear();
            }
            return null;
        }
    }

    //decodes image and scales it to reduce memory consumption
    private Bitmap decodeFile(File f) {
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the image size. outWidth and outHeight are -1 if the file
            // cannot be decoded, which ends the loop below at once with scale 1.
            o.inJustDecodeBounds = true;

            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();

            //Find the correct scale value. It should be the power of 2.
            int scale = 1;

            int width = o.outWidth;
            int height = o.outHeight;
            float factor = 0.8f;
            boolean isPass = false;
            while (true) {
                // Each pass shrinks both sides by 0.8 while both stay at least 1920. scale is an
                // int, so scale /= factor stores (int)(1/0.8) = 1, and after the loop log2(1) = 0
                // turns it into 2 if any pass ran. Example: 4000x3000 becomes 3200x2400 and then
                // 2560x1920, then stops, which gives inSampleSize 2. A 3000x2000 image stops at
                // once because 1600 < 1920, which gives 1.
                if (width * factor < REQUIRED_SIZE || height * factor < REQUIRED_SIZE) {
                    break;
                }
                width *= factor;
                height *= factor;
                scale /= factor;
                isPass = true;
            }

            if (isPass) {
                scale = (int) Math.pow(2,
                        (int) (Math.log(scale) / Math.log(2)) + 1);
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;

            FileInputStream stream2 = new FileInputStream(f);

            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return bitmap;

        } catch (FileNotFoundException ex) {
            StackTraceElement[] stes = new Throwable().getStackTrace();
            StackTraceElement ste = stes[0];
            AnalyticsHelper.trackErrorReport(ste.getFileName() + ":" + ste.getLineNumber(),
                    ex.toString(), "error_report_other",
                    "error_other_utils");

        } catch (OutOfMemoryError ex) {
            StackTraceElement[] stes = new Throwable().getStackTrace();
            StackTraceElement ste = stes[0];
            AnalyticsHelper.trackErrorReport(ste.getFileName() + ":" + ste.getLineNumber(),
                    ex.toString(), "error_report_other",
                    "error_other_utils");
        } catch (Exception ex) {
            StackTraceElement[] stes = new Throwable().getStackTrace();
            StackTraceElement ste = stes[0];
            AnalyticsHelper.trackErrorReport(ste.getFileName() + ":" + ste.getLineNumber(),
                    ex.toString(), "error_report_other",
                    "error_other_utils");
        }
        // Each failure has been reported above and ends with null, which getBitmap treats as an
        // undecodable file.
        return null;
    }


    //Task for the queue
    class PhotosLoader implements Runnable {

        private final ImageView mImageView;
        private final String mUrl;

        PhotosLoader(String url, ImageView v) {
            mUrl = url;
            mImageView = v;
        }

        @Override
        public void run() {
            Bitmap bmp;
            try {
                // Skips the work if the view now shows another URL and no other view is loading
                // this one.
                if (willNotContinueToLoad(mUrl, mImageView)) {
                    return;
                }
                bmp = getBitmap(mUrl);
                mMemoryCache.put(mUrl, bmp);
            } finally {
                // The URL is removed in finally, even on the early return, so a later DisplayImage
                // can queue a new task for it.
                mDownloadingUrls.remove(mUrl);
            }

            // Checked again because the view may have been reused during the slow fetch.
            if (willNotContinueToLoad(mUrl, mImageView)) {
                return;
            }

            BitmapDisplayer bd = new BitmapDisplayer(bmp, mUrl);
            // The cast requires the view's context to be an Activity, or it throws
            // ClassCastException.
            Activity a = (Activity) mImageView.getContext();
            a.runOnUiThread(bd);
        }
    }

    class BitmapDisplayer implements Runnable {

        private final Bitmap mBitmap;
        private final String mUrl;

        public BitmapDisplayer(Bitmap b, String url) {
            mBitmap = b;
            mUrl = url;
        }

        @Override
        public void run() {
            if (mBitmap == null) {
                // A failed load leaves the waiting views on the default image, with their status
                // still set to loading.
                return;
            }
            Set<Entry<ImageView, ImageInfo>> sets = mImageViews.entrySet();
            Iterator<Entry<ImageView, ImageInfo>> iter = sets.iterator();

            while (iter.hasNext()) {
                try {
                    Entry<ImageView, ImageInfo> entry = iter.next();
                    ImageView imageView = entry.getKey();

                    if (willNotContinueToLoad(mUrl, imageView)) {
                        continue;
                    }
                    ImageInfo info = entry.getValue();

                    // Only views still loading this URL are updated and marked normal, so a view
                    // that has since been given another URL keeps that URL.
                    if (info != null && info.mUrl != null
                            && info.mUrl.equals(mUrl) && info.mStatus == STATUS_LOADING) {
                        info.mStatus = STATUS_NORMAL;
                        imageView.setImageBitmap(mBitmap);
                        imageView.setBackgroundDrawable(null);
                    }

                } catch (Exception e) {
                    continue;
                }
            }
        }
    }

    boolean willNotContinueToLoad(String url, ImageView imageView) {
        // Returns false, meaning keep going, when this view still maps to the URL in any status or
        // when any view is loading the URL. Example: a recycled row switches from URL A to B, and
        // the task for A stops only if no other view is loading A.
        ImageInfo info = mImageViews.get(imageView);
        //此处判断如果url相同就不停止线程
        if (info != null && info.mUrl != null && info.mUrl.equals(url)) {
            return false;
        }

        boolean isContains = false;

        // The iterator of a synchronized map has to be used while holding the map's own lock.
        synchronized (mImageViews) {
            Set<Entry<ImageView, ImageInfo>> sets = mImageViews.entrySet();
            Iterator<Entry<ImageView, ImageInfo>> iter = sets.iterator();

            while (iter.hasNext()) {
                Entry<ImageView, ImageInfo> entry = iter.next();
                info = entry.getValue();

                if (info != null && info.mUrl != null
                        && info.mUrl.equals(url) && info.mStatus == STATUS_LOADING) {
                    isContains = true;
                    break;
                }
            }
        }

        if (isContains) {
            return false;
        }
        return true;
    }


    private class ImageInfo {
        public String mUrl;
        public int mStatus;

        public ImageInfo(String url, int sa) {
            mUrl = url;
            mStatus = sa;
        }
    }

    public void clearCache() {
        // Only the memory cache is cleared, and files on disk are kept.
        mMemoryCache.clear();
    }
}
