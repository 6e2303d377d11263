package com.melravan.norrazo.utils.net;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * ImageLoader's in-memory bitmaps by URL. Each bitmap is held softly, so the VM can take it back
 * when memory runs low; a taken-back or null entry reads as absent.
 */
public class MemoryCache {
    /**
     * The synchronized map makes each single call atomic across loader threads.
     */
    private final Map<String, SoftReference<Bitmap>> cache = Collections
            .synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    public Bitmap get(String url) {
        SoftReference<Bitmap> ref = cache.get(url);
        return ref == null ? null : ref.get();
    }

    public void put(String url, Bitmap bitmap) {
        // Cleared references stay in the map until remove or clear; only the bitmaps are freed.
        cache.put(url, new SoftReference<Bitmap>(bitmap));
    }

    public void remove(String url) {
        cache.remove(url);
    }

    public void clear() {
        cache.clear();
    }
}
