package com.melravan.norrazo.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Volley request that decodes the response body into a bitmap, downscaled to fit maxWidth x
 * maxHeight, and also reports the image's natural size.
 */
public class ImageRequest extends Request {
	private static final int timeoutMs = 1000;
	private static final int retryCount = 2;
	private static final float backoffMultiplier = 2f;

	private final Response.Listener<ImageResult> responseListener;

	private final int maxWidth;

	private final int maxHeight;

	private final Bitmap.Config decodeConfig;
	
	/**
	 * Shared by every instance, so at most one bitmap decode runs at a time across all queued
	 * image requests.
	 */
	private static final Object decodeLock = new Object();

	@Override
	protected void deliverResponse(Object response) {
		notifyListener((ImageResult) response);

	}

	/**
	 * Creates a new image request, decoding to a maximum specified width and
	 * height. If both width and height are zero, the image will be decoded to
	 * its natural size. If one of the two is nonzero, that dimension will be
	 * clamped and the other one will be set to preserve the image's aspect
	 * ratio. If both width and height are nonzero, the image will be decoded to
	 * be fit in the rectangle of dimensions width x height while keeping its
	 * aspect ratio.
	 * 
	 * @param url
	 *            URL of the image
	 * @param listener
	 *            Listener to receive the decoded bitmap
	 * @param maxWidth
	 *            Maximum width to decode this bitmap to, or zero for none
	 * @param maxHeight
	 *            Maximum height to decode this bitmap to, or zero for none
	 * @param decodeConfig
	 *            Format to decode the bitmap to
	 * @param errorListener
	 *            Error listener, or null to ignore errors
	 */
	public ImageRequest(String url, Response.Listener<ImageResult> listener,
			int maxWidth, int maxHeight, Bitmap.Config decodeConfig,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		// Each attempt waits 1000 ms at first; with a multiplier of 2 the timeout grows on each of
		// the 2 retries.
		setRetryPolicy(new DefaultRetryPolicy(timeoutMs, retryCount,
				backoffMultiplier));
		this.responseListener = listener;
		this.decodeConfig = decodeConfig;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	@Override
	public Priority getPriority() {
		// LOW priority lets other requests on the same queue dispatch ahead of image fetches.
		return Priority.LOW;
	}
	
	/**
	 * Scales one side of a rectangle to fit aspect ratio.
	 * 
	 * @param maxPrimary
	 *            Maximum size of the primary dimension (i.e. width for max
	 *            width), or zero to maintain aspect ratio with secondary
	 *            dimension
	 * @param maxSecondary
	 *            Maximum size of the secondary dimension, or zero to maintain
	 *            aspect ratio with primary dimension
	 * @param actualPrimary
	 *            Actual size of the primary dimension
	 * @param actualSecondary
	 *            Actual size of the secondary dimension
	 */
	public static int resolveDimension(int maxPrimary, int maxSecondary,
			int actualPrimary, int actualSecondary) {
		// If no dominant value at all, just return the actual.
		if ((maxPrimary == 0) && (maxSecondary == 0)) {
			return actualPrimary;
		}

		// If primary is unspecified, scale primary to match secondary's scaling
		// ratio.
		if (maxPrimary == 0) {
			// Example: maxSecondary 100 and actualSecondary 400 give a ratio of 0.25, so an
			// actualPrimary of 800 becomes 200. The cast truncates toward zero.
			double ratio = (double) maxSecondary / (double) actualSecondary;
			return (int) (actualPrimary * ratio);
		}

		if (maxSecondary == 0) {
			// With no secondary limit, the primary limit is returned as is, even when it is larger
			// than the actual size.
			return maxPrimary;
		}

		double ratio = (double) actualSecondary / (double) actualPrimary;
		int resized = maxPrimary;

		// If the resized secondary is actually bigger, then we need to adjust
		// the
		// primary to match the aspect ratio.
		if (resized * ratio > maxSecondary) {
			// Example: a 400x200 image with a 300x100 box gives a ratio of 0.5; 300 * 0.5 = 150
			// exceeds 100, so the width becomes 100 / 0.5 = 200.
			resized = (int) (maxSecondary / ratio);
		}
		return resized;
	}

	@Override
	protected Response<ImageResult> parseNetworkResponse(NetworkResponse response) {
		// Serialize all decodes on a global lock.
        synchronized (decodeLock) {
            try {
                return decodeResponse(response);
            } catch (OutOfMemoryError e) {
                // Only OutOfMemoryError is turned into a ParseError here; any other throwable
                // passes to the caller.
                VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
                return Response.error(new ParseError(e));
            }
        }
	}
	
	/**
     * The real guts of parseNetworkResponse. Broken out for readability.
     */
    private Response<ImageResult> decodeResponse(NetworkResponse response) {
        byte[] data = response.data;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        ImageResult imageResult = new ImageResult();
        Bitmap bitmap = null;
        decodeOptions.inPreferredConfig = decodeConfig;
        if (maxWidth == 0 && maxHeight == 0) {
        	bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        	if (bitmap != null) {
                int w = bitmap.getWidth();
    			int h = bitmap.getHeight();
    			imageResult.width = w;
    			imageResult.height = h;
        	}
        } else {
                // If we have to resize this image, first get the natural bounds.
                decodeOptions.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, no pixels are allocated; only outWidth and
                // outHeight are filled in, and they stay non-positive when the data cannot be
                // read.
                BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
                int actualWidth = decodeOptions.outWidth;
                int actualHeight = decodeOptions.outHeight;

                // The reported size is the natural size, not the size of the returned bitmap.
                imageResult.width = actualWidth;
    			imageResult.height = actualHeight;
    			
                // Then compute the dimensions we would ideally like to decode to.
                int desiredWidth = resolveDimension(maxWidth, maxHeight, actualWidth, actualHeight);
                // The arguments are swapped so the height gets the same fit-in-box logic as the
                // width.
                int desiredHeight = resolveDimension(maxHeight, maxWidth, actualHeight, actualWidth);

                // Decode to the nearest power of two scaling factor.
                decodeOptions.inJustDecodeBounds = false;
                decodeOptions.inSampleSize =
                    calculateInSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
                Bitmap tempBitmap =
                    BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);

                // If necessary, scale down to the maximal acceptable size.
                if (tempBitmap != null && (tempBitmap.getWidth() > desiredWidth ||
                        tempBitmap.getHeight() > desiredHeight)) {
                    bitmap = Bitmap.createScaledBitmap(tempBitmap,
                            desiredWidth, desiredHeight, true);
                    // After the scaled copy is made the sampled bitmap is recycled, so only one
                    // bitmap is kept.
                    tempBitmap.recycle();
                } else {
                    bitmap = tempBitmap;
                }
        }
        imageResult.bitmap = bitmap;
        if (bitmap == null) {
            // A null bitmap means the data could not be decoded, and it is reported as a
            // ParseError.
            return Response.error(new ParseError(response));
        } else {
            return Response.success(imageResult, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
    protected void notifyListener(ImageResult result) {
		responseListener.onResponse(result);
	}


	/**
	 * Returns the largest power-of-two divisor for use in downscaling a bitmap
	 * that will not result in the scaling past the desired dimensions.
	 * 
	 * @param actualWidth
	 *            Actual width of the bitmap
	 * @param actualHeight
	 *            Actual height of the bitmap
	 * @param desiredWidth
	 *            Desired width of the bitmap
	 * @param desiredHeight
	 *            Desired height of the bitmap
	 */
    public static int calculateInSampleSize(int actualWidth, int actualHeight,
             int desiredWidth, int desiredHeight) {
        	
    	// Scale down by the smaller of the two side ratios.
        double s1 = (double) actualWidth / (double) desiredWidth;
        // A zero desired size makes the division produce Infinity, and the loop then runs until n
        // overflows the float.
        double s2 = (double) actualHeight / (double) desiredHeight;
        double ratio = Math.min(s1, s2);
        
        float n = 1.0f;
        // Example: a ratio of 5.3 gives n = 4, since doubling again to 8 would sample below the
        // desired size.
        while ((n * 2) <= ratio) {
            n *= 2;
        }

        return (int) n;
    }
	public interface ResultCallback<AnchorImageResult> {
		void onResult(AnchorImageResult result);
	}
	
	/**
	 * The width and height hold the natural image size when a resize was requested, otherwise the
	 * bitmap's own size.
	 */
	public static class ImageResult {
		public Bitmap bitmap;
		public int width;
		public int height;
	}
}
