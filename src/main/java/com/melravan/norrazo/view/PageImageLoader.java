package com.melravan.norrazo.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.melravan.norrazo.database.ContentWorker;
import com.melravan.norrazo.image.ImageRequest;
import com.melravan.norrazo.image.ImageRequest.ImageResult;
import com.melravan.norrazo.utils.Logger;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Loads images by page id from memory cache, network or database, merging duplicate requests and
 * delivering results on the main thread in batches.
 */
public class PageImageLoader {
	/**
	 * RequestQueue for dispatching ImageRequests onto.
	 */
	private final RequestQueue requestQueue;
	/**
	 * Unused constant; delivery is posted with no delay.
	 */
	private final int batchSize = 0;
	private final GenericLruCache cache;
	/**
	 * One entry per page id while its load runs. It is removed when the load ends or the last
	 * container cancels.
	 */
	private final HashMap<String, BatchedRequest> inFlightRequests = new HashMap();
	/**
	 * Finished loads waiting for the posted delivery, keyed by page id.
	 */
	final HashMap<String, BatchedRequest> batchedResponses = new HashMap();
	/** Handler to the main thread. */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * enqueueBatch posts a new delivery only while this is null.
	 */
	Runnable batchRunnable;
	/**
	 * Simple listener to receive callbacks when bitmaps have been fetched.
	 */
	public interface ImageListener {

		/**
		 * Listens on a bitmap imageCache request to indicate that the image at
		 * the given URL was loaded and is available for display.
		 * 
		 * @param container
		 *            Holds all information necessary for display and cancelling
		 *            an in-flight request.
		 * @param isImmediate
		 *            True if this was an immediate callback from pictureLoader
		 *            for example, this image was cached
		 */
		public void onImageReady(final ImageContainer container,
				boolean isImmediate);

		public void onError(VolleyError error);
	}

	/**
	 * Constructs a new ImageLoader.
	 * 
	 * @param queue
	 *            The RequestQueue to use for making image requests.
	 * @param cache
	 *            The cache to use as an L1 cache.
	 */
	public PageImageLoader(final RequestQueue queue, GenericLruCache cache) {
		this.cache = cache;
		this.requestQueue = queue;
	}

	/**
	 * Main thread only. The listener is always called at once, with an empty bitmap on a cache
	 * miss, and again later when the load ends. Callers share one request per page id.
	 */
	public ImageContainer get2(boolean fromDatabase, String path, final String pageid,
			final ImageListener imageListener, final int width,
			final int height) {
		ensureMainThread();
		// Needs a cache whose lookup returns an ImageResult, such as ImageLruCache.
		ImageResult info = (ImageResult) cache.lookup(pageid);
		ImageContainer imageContainer = null;
		if (info != null) {
			// No listener, so cancelRequest on this container does nothing.
			imageContainer = new ImageContainer(info.bitmap, pageid, null);
			imageContainer.height = info.height;
			imageContainer.width = info.width;
			imageListener.onImageReady(imageContainer, true);
		} else {
			imageContainer = new ImageContainer(null, pageid, imageListener);
			// On a miss the caller is told at once with a null bitmap, so it can show its
			// placeholder.
			imageListener.onImageReady(imageContainer, true);
			BatchedRequest batchedRequest = inFlightRequests.get(pageid);
			if (batchedRequest != null) {
				// Later callers for the same page id join the running load. Their width and height
				// are not used.
				batchedRequest.addContainer(imageContainer);
			} else {
				// Database loads pass pageid to Integer.parseInt, so it must be numeric there.
				if (fromDatabase) {
					PendingRequest pendingRequest = new PendingRequest(path, pageid, width, height);
					batchedRequest = new BatchedRequest(
							pendingRequest, imageContainer);
					inFlightRequests.put(pageid, batchedRequest);
				} else {
					Request<?> newRequest = new ImageRequest(pageid,
							new ImageResponseListener(this, pageid), width,
							height, Bitmap.Config.RGB_565, new ImageErrorListener(this,
									pageid));
					this.requestQueue.add(newRequest);
					inFlightRequests.put(pageid, new BatchedRequest(
							newRequest, imageContainer));
				}
			}
		}
		return imageContainer;
	}

	/**
	 * LRU cache keyed by page id; sizes are counted by sizeOf in subclasses.
	 */
	public abstract static class GenericLruCache<T extends Object> extends LruCache<String, T> {

		public GenericLruCache(int size) {
			super(size);
		}

		public Object lookup(String pageid) {
			return this.get(pageid);
		}

		public void store(String pageid, T result) {
			// An empty key is only traced, still stored.
			if (TextUtils.isEmpty(pageid)) {
				Logger.trace();
			}
			put(pageid, result);
		}

	}

	public static class ImageLruCache extends GenericLruCache {

		@Override
		public void store(String pageid, Object result) {
			// Only ImageResult values may be stored here; any other value fails the cast.
			putInfo(pageid, (ImageResult) result);
		}

		@Override
		public Object lookup(String pageid) {
			return (ImageResult) getInfo(pageid);
		}

		@Override
		protected int sizeOf(Object key, Object value) {
			return rowSize((String) key, (ImageResult) value);
		}

		public ImageLruCache(int size) {
			super(size);
		}

		public ImageResult getInfo(String pageid) {
			return (ImageResult) this.get(pageid);
		}

		public void putInfo(String key, ImageResult result) {
			if (TextUtils.isEmpty(key)) {
				Logger.trace();
			}
			this.put(key, result);
		}

		/**
		 * Counts the bitmap's bytes, so the cache size limit is in bytes.
		 */
		protected int rowSize(String key, ImageResult infoResult) {
			// Makes the cache limit a byte count. For example, a 1000x800 RGB_565 bitmap has
			// 2000-byte rows, so it counts as 1,600,000.
			return infoResult.bitmap.getRowBytes() * infoResult.bitmap.getHeight();
		}
	}

	public static class BitmapLruCache extends GenericLruCache {

		@Override
		protected int sizeOf(Object key, Object value) {
			return bitmapSize((String) key, (Bitmap) value);
		}

		public BitmapLruCache(int size) {
			super(size);
		}

		protected int bitmapSize(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	}

	/**
	 * Removes the request before queueing delivery so a later get starts a new load.
	 */
	void handleError(String pageid, VolleyError error) {
		BatchedRequest request = inFlightRequests.remove(pageid);
		if (request != null) {
			request.setError(error);
			enqueueBatch(pageid, request);
		}
	}

	/**
	 * Only one delivery runnable is posted at a time; results arriving before it runs join the
	 * same batch.
	 */
	private void enqueueBatch(String pageId, BatchedRequest request) {
		// A later result for the same page id replaces the earlier one in this batch.
		batchedResponses.put(pageId, request);
		if (batchRunnable == null) {
			batchRunnable = new BatchDeliveryRunnable(this, request);
			// With no delay this still runs on a later pass of the main loop, so results arriving
			// before then join the same delivery.
			mainHandler.postDelayed(batchRunnable, 0);
		}
	}

	/**
	 * The result is cached before delivery so get calls during the batch wait hit the cache.
	 */
	void handleResponse(String pageid, Object result) {
		// With an empty id or a null result nothing is cached or delivered, and the entry stays in
		// inFlightRequests.
		if (!TextUtils.isEmpty(pageid) && result != null) {
			cache.store(pageid, result);
			BatchedRequest request = inFlightRequests.remove(pageid);
			if (request != null) {
				// A plain Bitmap leaves width and height at 0, and AnchorImageView then uses the
				// bitmap's own size.
				if (result instanceof Bitmap) {
					request.bitmap = (Bitmap) result;
				} else if (result instanceof ImageResult) {
					ImageResult info = (ImageResult) result;
					request.height = info.height;
					request.width = info.width;
					request.bitmap = info.bitmap;
				}
				enqueueBatch(pageid, request);
			}
		}
	}

	/**
	 * Container object for all of the data surrounding an image request.
	 */
	public class ImageContainer {
		public int width;
		public int height;
		public Bitmap bitmap;
		/** The cache key that was associated with the request */
		public final String pageId;

		/** The listener to notify when the bitmap is loaded. */
		final ImageListener listener;

		/**
		 * Constructs a BitmapContainer object.
		 * 
		 * @param bitmap
		 *            The final bitmap (if it exists).
		 * @param pageId
		 *            The requested pageid.
		 * @param listener
		 *            The listener to notify when the bitmap is loaded.
		 */
		public ImageContainer(Bitmap bitmap, String pageId,
				ImageListener listener) {
			this.bitmap = bitmap;
			this.pageId = pageId;
			this.listener = listener;
		}

		/**
		 * Releases interest in the in-flight request (and cancels it when no
		 * other container has interest in the same request).
		 */
		public void cancelRequest() {
			// A container without listener came from the cache and has no request to release.
			if (listener == null) {
				return;
			}
			BatchedRequest request = inFlightRequests.get(pageId);
			if (request != null) {
				// Removing the last container also drops the entry, so the next get for this page
				// starts a new load.
				boolean canceled = request.removeContainer(this);
				if (canceled) {
					inFlightRequests.remove(pageId);
				}
			} else {
				// Once the result is waiting for delivery it can still be dropped for this
				// container.
				request = batchedResponses.get(pageId);
				if (request != null) {
					request.removeContainer(this);
					if (request.containers.size() == 0) {
						batchedResponses.remove(pageId);
					}
				}
			}
		}
	}

	/**
	 * Tracks an in-flight request and the containers waiting for it.
	 */
	class BatchedRequest {
		/**
		 * The request being tracked
		 */
		private final Request<?> request;
		private final PendingRequest pending;
		Bitmap bitmap;
		/** The error of the request being tracked by this item */
		private VolleyError error;
		final LinkedList<ImageContainer> containers = new LinkedList<ImageContainer>();
		public int width;
		public int height;

		/**
		 * Creates a new request with the given imageCache container.
		 * 
		 * @param request
		 *            The request to track.
		 */
		public BatchedRequest(Request<?> request, ImageContainer container) {
			this.pending = null;
			this.request = request;
			containers.add(container);
		}

		public BatchedRequest(PendingRequest request,
				ImageContainer imageContainer) {
			this.pending = request;
			this.request = null;
			containers.add(imageContainer);
		}

		/**
		 * Sets the error of this batch.
		 * 
		 * @param error
		 *            The error from the request.
		 */
		public void setError(VolleyError error) {
			this.error = error;
		}

		/**
		 * Returns the error for this request.
		 */
		public VolleyError getError() {
			return error;
		}

		/**
		 * Adds another ImageContainer to the list of those interested in the
		 * results of the request.
		 */
		public void addContainer(ImageContainer container) {
			containers.add(container);
		}

		/**
		 * Detatches the bitmap container from the request and cancels the
		 * request if no one is left listening.
		 * 
		 * @param container
		 *            The container to remove from the list
		 * @return True if the request was canceled, false otherwise.
		 */
		public boolean removeContainer(ImageContainer container) {
			// ImageContainer does not override equals, so this removes the given object itself.
			containers.remove(container);
			if (containers.size() == 0) {
				// A database load cannot be stopped; it is only marked so its result is ignored.
				if (pending != null) {
					pending.cancel();
				}
				if (request != null) {
					request.cancel();
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * Starts the database query at construction; cancel only marks it so the result is ignored.
	 */
	class PendingRequest {
		boolean cancelled;

		public PendingRequest(String path, final String pageid, int width,
				int height) {
			ContentWorker contentWorker = ContentWorker.getInstance();
			// A page id that is not numeric throws NumberFormatException here, inside the caller's
			// get2.
			contentWorker.queryBitmap(0, path, Integer.parseInt(pageid), width,
					height, new PendingResponseListener(this,
							PageImageLoader.this, pageid));
		}

		public void cancel() {
			cancelled = true;
		}
	}

	private static final String TAG = "ImageDatabaseLoader";
	private static final boolean DEBUG_LOG = true;

	/**
	 * Ensures that every request is made from the main thread.
	 */
	private void ensureMainThread() {
		// The maps are unsynchronized, so all access is kept on the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException(
					"ImageLoader must be invoked from the main thread.");
		}
	}
}
