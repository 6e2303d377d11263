/*
 * Loads network images into views through Volley, keeping every queue, loader and cache in static
 * fields that are built lazily by the first call that needs them. Each display method makes sure
 * its disk cache, the shared request queue, a memory cache and a loader exist, then hands the URL
 * and view to that loader. The cached paths share one queue from RequestQueueProvider, while the
 * no-disk paths use a separate queue. The remove and clear methods act only on caches already
 * built. getInstance must run first, because it stores the application context that every method
 * reads.
 */
package com.melravan.norrazo.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageMemoryBasedCache;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.NoImageCache;
import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.view.AnchorImageView;
import com.melravan.norrazo.view.PageImageLoader;

import java.io.File;

/**
 * 图片缓存器，使用Volly框架实现的
 * 
 * 
 */

public class ImageCacheManager {
	private static ImageCacheManager INSTANCE;
	/**
	 * There are three loaders: imageLoader holds a memory cache, the other two hold NoImageCache,
	 * and noDiskImageLoader sits on the no-disk queue.
	 */
	private static ImageLoader imageLoader, noCacheImageLoader, noDiskImageLoader;
	/**
	 * This is the shared queue. Its disk cache is whichever of diskCache or dynamicDiskCache the
	 * first building call passed, because RequestQueueProvider returns the existing queue after
	 * that.
	 */
	private static RequestQueue requestQueue;
	private static RequestQueue noDiskRequestQueue;
	private static Cache diskCache;
	private static Context appContext;
	private static ImageMemoryBasedCache memoryCache;

	private static PageImageLoader anchorImageLoader;
	/**
	 * Whichever anchor method runs first builds this: either a BitmapLruCache of 4194304 or an
	 * ImageLruCache sized from the heap. Later calls keep it.
	 */
	private static PageImageLoader.GenericLruCache<?> anchorMemoryCache;
	private static Cache dynamicDiskCache;
	private static ImageMemoryBasedCache dynamicMemoryCache;

	/**
	 * These are subfolders of the app cache dir. The dynamic one is what clearDynamicCache deletes
	 * and getDynamicCacheSize measures.
	 */
	private static final String CACHE_DIR_NAME = "volley";
	private static final String DYNAMIC_CACHE_DIR_NAME = "volley_dynamic";

	/**
	 * Creates the single instance lazily. Only the context from the first call is kept; later
	 * contexts are ignored.
	 */
	public static ImageCacheManager getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new ImageCacheManager(context);
		}
		return INSTANCE;
	}

	private ImageCacheManager(Context context) {
		appContext = context.getApplicationContext();
	}
	
	/**
	 * Empties only the anchor memory cache. The anchor loader and the disk entries stay.
	 */
	public void clearAnchorCache(){
		if(anchorMemoryCache != null){
			anchorMemoryCache.evictAll();
		}
	}

	public void displayImage(String imageUrl, ImageView v, int defaultImgResId) {
		if (diskCache == null) {
			File rootCache = new File(appContext.getCacheDir(), CACHE_DIR_NAME);
			diskCache = new DiskBasedCache(rootCache);
		}
		if (requestQueue == null) {
			requestQueue = RequestQueueProvider.getQueueWithCache(appContext,
					diskCache);
		}
		if (memoryCache == null) {
			memoryCache = new ImageMemoryBasedCache(4194304);
		}
		// imageLoader is shared with displayNetworkImage and loadWithHolder, so whichever runs
		// first fixes its memory cache as memoryCache or dynamicMemoryCache.
		if (imageLoader == null) {
			imageLoader = new ImageLoader(requestQueue, memoryCache);
		}
		// The same resource serves as both the placeholder and the error image.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(v,
				defaultImgResId, defaultImgResId);
		imageLoader.get(imageUrl, listener);
	}

	public void displayNetworkImage(String imageUrl, NetworkImageView v, int defaultImgResId) {
		if (dynamicDiskCache == null) {
			File rootCache = new File(appContext.getCacheDir(),
					DYNAMIC_CACHE_DIR_NAME);
			dynamicDiskCache = new DiskBasedCache(rootCache);
		}
		if (requestQueue == null) {
			requestQueue = RequestQueueProvider.getQueueWithCache(appContext,
					dynamicDiskCache);
		}
		if (dynamicMemoryCache == null) {
			dynamicMemoryCache = new ImageMemoryBasedCache(4194304);
		}
		if (imageLoader == null) {
			imageLoader = new ImageLoader(requestQueue, dynamicMemoryCache);
		}
		v.setDefaultImageResId(defaultImgResId);
		v.setImageUrl(imageUrl, imageLoader);
	}

	/**
	 * Bypasses the memory cache through NoImageCache, but still goes through the shared queue and
	 * its disk cache.
	 */
	public void displayImageNoCache(String imageUrl, ImageView v, int defaultImgResId) {
		if (diskCache == null) {
			File rootCache = new File(appContext.getCacheDir(), CACHE_DIR_NAME);
			diskCache = new DiskBasedCache(rootCache);
		}
		if (requestQueue == null) {
			requestQueue = RequestQueueProvider.getQueueWithCache(appContext,
					diskCache);
		}
		if (noCacheImageLoader == null) {
			noCacheImageLoader = new ImageLoader(requestQueue,
					new NoImageCache());
		}
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(v,
				defaultImgResId, defaultImgResId);
		noCacheImageLoader.get(imageUrl, listener);
	}

	public void displayNetworkImageNoCache(String imageUrl,
			NetworkImageView v, int defaultImgResId) {
		if (dynamicDiskCache == null) {
			File rootCache = new File(appContext.getCacheDir(),
					DYNAMIC_CACHE_DIR_NAME);
			dynamicDiskCache = new DiskBasedCache(rootCache);
		}
		if (requestQueue == null) {
			requestQueue = RequestQueueProvider.getQueueWithCache(appContext,
					dynamicDiskCache);
		}
		if (noCacheImageLoader == null) {
			noCacheImageLoader = new ImageLoader(requestQueue,
					new NoImageCache());
		}
		v.setDefaultImageResId(defaultImgResId);
		v.setImageUrl(imageUrl, noCacheImageLoader);
	}

	/**
	 * Removes entries keyed by the URL string from the default caches. A cache that was never
	 * built is skipped.
	 */
	public void removeCachedImage(String imageUrl) {
		if (memoryCache != null) {
			memoryCache.remove(imageUrl);
		}
		if (diskCache != null) {
			diskCache.remove(imageUrl);
		}
	}

	public void removeDynamicCachedImage(String imageUrl) {
		if (dynamicMemoryCache != null) {
			dynamicMemoryCache.remove(imageUrl);
		}
		if (dynamicDiskCache != null) {
			dynamicDiskCache.remove(imageUrl);
		}
	}

	/**
	 * Uses its own queue backed by NoDiskBasedCache and a loader with NoImageCache, so none of the
	 * caches from the other paths are involved.
	 */
	public void displayImageNoDisk(String imageUrl, ImageView v, int defaultImgResId) {
		if (noDiskRequestQueue == null) {
			noDiskRequestQueue = RequestQueueProvider.getNoDiskQueue(appContext);
		}
		if (noDiskImageLoader == null) {
			noDiskImageLoader = new ImageLoader(noDiskRequestQueue,
					new NoImageCache());
		}
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(v,
				defaultImgResId, defaultImgResId);
		noDiskImageLoader.get(imageUrl, listener);
	}

	public void displayNetworkImageNoDisk(String imageUrl, NetworkImageView v, int defaultImgResId) {
		if (noDiskRequestQueue == null) {
			noDiskRequestQueue = RequestQueueProvider.getNoDiskQueue(appContext);
		}
		if (noDiskImageLoader == null) {
			noDiskImageLoader = new ImageLoader(noDiskRequestQueue,
				new NoImageCache());
		}
		v.setDefaultImageResId(defaultImgResId);
		v.setImageUrl(imageUrl, noDiskImageLoader);
	}

	public void displayAnchorImage(int index, String url, AnchorImageView v,
			int defaultImgResId) {
		// An empty URL, the literal "0" or a null view returns early and leaves the view
		// unchanged.
		if (TextUtils.isEmpty(url) || url.equals("0")) {
			return;
		}
		if (v == null) {
			return;
		}
		
		if (dynamicDiskCache == null) {
			File rootCache = new File(appContext.getCacheDir(),
					DYNAMIC_CACHE_DIR_NAME);
			dynamicDiskCache = new DiskBasedCache(rootCache);
		}
		if (requestQueue == null) {
			requestQueue = RequestQueueProvider.getQueueWithCache(appContext,
					dynamicDiskCache);
		}

		if (anchorMemoryCache == null) {
			anchorMemoryCache = new PageImageLoader.BitmapLruCache(4194304);
		}
		if (anchorImageLoader == null) {
			anchorImageLoader = new PageImageLoader(requestQueue, anchorMemoryCache);
		}
		v.setDefaultImageResId(defaultImgResId);
		v.setImageUrl(index, url, anchorImageLoader);
	}

	public void displayAnchorImageWithHeapCache(int index, String url,
			AnchorImageView v, int defaultImgResId) {
		if (TextUtils.isEmpty(url) || url.equals("0")) {
			return;
		}
		if (v == null) {
			return;
		}
		if (dynamicDiskCache == null) {
			File rootCache = new File(appContext.getCacheDir(),
					DYNAMIC_CACHE_DIR_NAME);
			dynamicDiskCache = new DiskBasedCache(rootCache);
		}
		if (requestQueue == null) {
			requestQueue = RequestQueueProvider.getQueueWithCache(appContext,
					dynamicDiskCache);
		}

		if (anchorMemoryCache == null) {
			// The cast binds before the division, so a 268435456-byte heap limit gives 268435456 /
			// 8 = 33554432.
			anchorMemoryCache = new PageImageLoader.ImageLruCache((int) Runtime.getRuntime().maxMemory() / 8);
		}
		if (anchorImageLoader == null) {
			anchorImageLoader = new PageImageLoader(requestQueue, anchorMemoryCache);
		}
		v.setDefaultImageResId(defaultImgResId);
		v.setImageUrl(index, url, anchorImageLoader);
	}

	public void loadWithHolder(String url, ImageRequestHolder holder,
			ImageRequestHolder.Callback cb) {
		if (dynamicDiskCache == null) {
			File rootCache = new File(appContext.getCacheDir(),
					DYNAMIC_CACHE_DIR_NAME);
			dynamicDiskCache = new DiskBasedCache(rootCache);
		}
		if (requestQueue == null) {
			requestQueue = RequestQueueProvider.getQueueWithCache(appContext,
					dynamicDiskCache);
		}
		if (dynamicMemoryCache == null) {
			dynamicMemoryCache = new ImageMemoryBasedCache(4194304);
		}
		if (imageLoader == null) {
			imageLoader = new ImageLoader(requestQueue, dynamicMemoryCache);
		}
		// From here the holder takes over: it keeps or cancels its previous request and reports
		// through cb.
		holder.load(url, imageLoader, cb);
	}

	/**
	 * Clears the Cache object, then deletes the folder. dynamicDiskCache stays assigned, so later
	 * loads reuse that same object.
	 */
	public void clearDynamicCache() {
		if (dynamicDiskCache != null) {
			dynamicDiskCache.clear();
		}

		FileUtils3.deleteFolder(new File(appContext.getCacheDir(), DYNAMIC_CACHE_DIR_NAME));
	}

	/**
	 * Measures the dynamic folder on disk, whether or not dynamicDiskCache was ever built.
	 */
	public long getDynamicCacheSize() {
		return FileUtils3.getFolderSize(new File(appContext.getCacheDir(),
				DYNAMIC_CACHE_DIR_NAME));
	}

}
