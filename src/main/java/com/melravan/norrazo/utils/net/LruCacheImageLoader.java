/*
 * Wraps a Volley ImageLoader whose in-memory bitmap cache is an LruCache sized to one eighth of
 * the VM's maximum heap. getInstance lazily creates one shared instance tied to the first
 * RequestQueue passed in. The clear methods act on that queue's HTTP Cache and not on the
 * in-memory LruCache.
 */
package com.melravan.norrazo.utils.net;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class LruCacheImageLoader {

    private LruCache<String, Bitmap> mLruCache;
    private DiskCacheImageLoader mMyImageLoader;
    private RequestQueue mRequestQueue;

    private static LruCacheImageLoader mDiskCacheImageLoader = null;

    // 一定要作为单例
    private LruCacheImageLoader(RequestQueue requestQueue) {
        mRequestQueue = requestQueue;
        // mLruCache must exist before any image request reaches DiskImageCache, which reads it on
        // every get and put.
        initLruCache();
        mMyImageLoader = new DiskCacheImageLoader(requestQueue, new DiskImageCache());
    }

    public static LruCacheImageLoader getInstance(RequestQueue requestQueue) {
        // Only the first call's requestQueue is used; later calls return the existing instance and
        // ignore their argument.
        if (mDiskCacheImageLoader == null) {
            mDiskCacheImageLoader = new LruCacheImageLoader(requestQueue);
        }
        return mDiskCacheImageLoader;
    }

    public DiskCacheImageLoader getImageLoader() {
        return mMyImageLoader;
    }

    public void clearAllCache() {
        // Empties Volley's response cache only; bitmaps already held in mLruCache stay until they
        // are evicted.
        mRequestQueue.getCache().clear();
    }

    public void clearCache(String cacheKey) {
        mRequestQueue.getCache().remove(cacheKey);
    }

    private void initLruCache() {
        // The budget is in bytes: a 256 MB maximum heap gives 32 MB for bitmaps.
        int maxValue = (int) (Runtime.getRuntime().maxMemory() / 8); /* Runtime.getRuntime().maxMemory() 获取当前VM分配的内存大小 */
        mLruCache = new LruCache<String, Bitmap>(maxValue) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Counts bytes so that eviction matches the byte budget; for example, a
                    // 100x200 ARGB_8888 bitmap has 400 row bytes, which gives 80,000.
                    return value.getRowBytes() * value.getHeight();
                }
        };
    }

    public class DiskCacheImageLoader extends ImageLoader {
        public DiskCacheImageLoader(RequestQueue queue, ImageLoader.ImageCache imageCache) {
            super(queue, imageCache);
        }

    }

    class DiskImageCache implements ImageLoader.ImageCache {
        @Override
        public void putBitmap(String key, Bitmap bitmap) {
            // An existing entry wins, so a second put for the same key does not replace the cached
            // bitmap.
            Bitmap cacheBitmap = mLruCache.get(key);
            if (cacheBitmap == null) {
                mLruCache.put(key, bitmap);
            }
        }

        @Override
        public Bitmap getBitmap(String key) {
            return mLruCache.get(key);
        }
    }
}
