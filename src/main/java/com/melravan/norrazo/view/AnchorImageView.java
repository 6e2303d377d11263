package com.melravan.norrazo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.melravan.norrazo.R;
import com.melravan.norrazo.book.BookPackageUtils;
import com.melravan.norrazo.book.PageDao.Anchor;
import com.melravan.norrazo.book.PageDao.Page;
import com.melravan.norrazo.image.ImageCacheManager;
import com.melravan.norrazo.utils.UiUtil;

/**
 * One textbook page of the point-reading pager: the page image stretched over the view, with its
 * anchors (the tappable sentence areas). Anchor coordinates are in pixels of the page image as
 * published, so they are scaled by view size / image size on each axis.
 */
public class AnchorImageView extends ImageView {

	public enum AnchorMode {
		/** A tap on an anchor plays its sentence. */
		MODE_NORMAL,
		/** A tap or long press anywhere looks up the word under the finger. */
		MODE_QUERY_WORD
	}

	public interface OnAnchorClickListener {
		/**
		 * @param recordId
		 *            the anchor's startTime, the id of the sentence record it plays
		 * @param scaleX
		 *            view width / image width, to lay anything over the anchor
		 * @param scaleY
		 *            view height / image height
		 */
		void onAnchorClick(Anchor anchor, int pageId, int recordId, float scaleX, float scaleY);

		/**
		 * x and y are in pixels of the page image, as the word lookup takes them.
		 */
		void onAnchorLongTouch(AnchorImageView view, Page page, float x, float y);
	}

	private static final int FRAME_WIDTH_DP = 2;
	private static final int CORNER_DP = 4;

	private Page page;
	private Anchor currentAnchor;
	private boolean showAnchor = true;
	private AnchorMode mode = AnchorMode.MODE_NORMAL;
	private OnAnchorClickListener listener;
	private final GestureDetector gestureDetector;

	private final Paint framePaint;
	private final Paint highlightPaint;
	private final RectF anchorRect = new RectF();
	private final float corner;

	/** Decode bounds for the page image; 0 leaves it at its size. */
	private int viewWidth;
	private int viewHeight;
	/** Size of the page image as published; anchors are given in it. */
	private int imageWidth;
	private int imageHeight;

	private boolean fromDatabase;
	private String bookResource;
	private int pageId;
	private String url;
	private int defaultImageResId;
	private PageImageLoader imageLoader;
	private PageImageLoader.ImageContainer imageContainer;

	public AnchorImageView(Context context) {
		super(context);
		// FIT_XY stretches each axis on its own, so anchors need separate x and y scales. Another
		// scale type would misplace them.
		setScaleType(ScaleType.FIT_XY);
		corner = UiUtil.dpToPx(context, CORNER_DP);
		framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(UiUtil.dpToPx(context, FRAME_WIDTH_DP));
		framePaint.setColor(UiUtil.getColorRes(context, R.color.blue_54b4e5));
		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint.setStyle(Paint.Style.FILL);
		highlightPaint.setColor(UiUtil.getColorRes(context, R.color.blue_54b4e5_99));
		// Taps and long presses only reach this detector while onDown returns true.
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Taken, so the tap reaches this view; the pager still intercepts drags.
				return page != null;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return onTap(e.getX(), e.getY());
			}

			@Override
			public void onLongPress(MotionEvent e) {
				// In normal mode a long press does nothing.
				if (mode == AnchorMode.MODE_QUERY_WORD) {
					queryWord(e.getX(), e.getY());
				}
			}
		});
	}

	public void setOnAnchorClickListener(OnAnchorClickListener listener) {
		this.listener = listener;
	}

	public void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	/**
	 * Shows a page: from the downloaded book package when there is one, else from its image URL.
	 */
	public void bindPage(boolean fromDatabase, Page page) {
		this.page = page;
		this.fromDatabase = fromDatabase;
		// Only pages from the book package need the resource path. Pages from a URL pass null to
		// the loader.
		bookResource = fromDatabase ? BookPackageUtils.getBookResource(getContext()) : null;
		currentAnchor = null;
		// Reset so scaleX and scaleY return 0. Drawing and taps then wait for the new page's image
		// instead of using the old size.
		imageWidth = 0;
		imageHeight = 0;
		ImageCacheManager.getInstance(getContext()).displayAnchorImageWithHeapCache(page.id,
				page.imageUri, this, 0);
		invalidate();
	}

	public void setDefaultImageResId(int resId) {
		defaultImageResId = resId;
	}

	/**
	 * A page of the book package is looked up by its id, any other page by its URL.
	 */
	public void setImageUrl(int pageId, String url, PageImageLoader loader) {
		this.pageId = pageId;
		this.url = url;
		this.imageLoader = loader;
		loadImageIfNecessary(false);
	}

	private String imageKey() {
		// The database loader parses the key as an integer, so pages from the book package use
		// their numeric id.
		return fromDatabase ? String.valueOf(pageId) : url;
	}

	/**
	 * As Volley's NetworkImageView: a load asked for during layout delivers a cached image on the
	 * next loop, since setting a drawable then would ask for another layout.
	 */
	void loadImageIfNecessary(final boolean isInLayoutPass) {
		if (imageLoader == null) {
			return;
		}
		// An empty URL shows the default image even for pages from the book package. setImageUrl
		// needs a URL in both cases.
		if (TextUtils.isEmpty(url)) {
			cancelImage();
			showDefaultImage();
			return;
		}
		String key = imageKey();
		if (imageContainer != null) {
			// The image for this key is already loading or shown, so no new request is made.
			if (key.equals(imageContainer.pageId)) {
				return;
			}
			// For a different key, the old request is released and the default image is shown
			// until the new image arrives.
			cancelImage();
			showDefaultImage();
		}
		imageContainer = imageLoader.get2(fromDatabase, bookResource, key,
				new PageImageLoader.ImageListener() {
					@Override
					public void onImageReady(PageImageLoader.ImageContainer container,
							boolean isImmediate) {
						// The loader always calls back at once. During layout the call is
						// re-posted, because setting a drawable here would request another layout.
						if (isImmediate && isInLayoutPass) {
							post(new ResponseDeliveryRunnable(this, container));
							return;
						}
						if (container.bitmap != null) {
							// The size comes from the ImageResult, which is the published size
							// anchors use, since the bitmap may be decoded smaller. For example,
							// an image published at 2048 wide but decoded at 1024 still scales by
							// view width / 2048. A size of 0, as for plain Bitmap results, falls
							// back to the bitmap's own size.
							imageWidth = container.width > 0 ? container.width : container.bitmap.getWidth();
							imageHeight = container.height > 0 ? container.height : container.bitmap.getHeight();
							setImageBitmap(container.bitmap);
						} else {
							// The immediate callback of a cache miss arrives here with no bitmap.
							showDefaultImage();
						}
					}

					@Override
					public void onError(VolleyError error) {
						showDefaultImage();
					}
				}, viewWidth, viewHeight);
	}

	private void showDefaultImage() {
		if (defaultImageResId != 0) {
			setImageResource(defaultImageResId);
		} else {
			setImageBitmap(null);
		}
	}

	private void cancelImage() {
		if (imageContainer != null) {
			imageContainer.cancelRequest();
			imageContainer = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs on every layout; the same key returns early without a new request.
		loadImageIfNecessary(true);
	}

	public Anchor[] getAnchors() {
		return page == null ? null : page.anchors;
	}

	public int getAnchorSize() {
		Anchor[] anchors = getAnchors();
		return anchors == null ? 0 : anchors.length;
	}

	public AnchorMode getClickMode() {
		return mode;
	}

	public void setMode(AnchorMode mode) {
		this.mode = mode;
		invalidate();
	}

	public void setIshowAnchor(boolean show) {
		showAnchor = show;
		invalidate();
	}

	/** Highlights the anchor of the sentence playing; null clears it. */
	public void setCurrentClickAnchor(Anchor anchor) {
		currentAnchor = anchor;
		invalidate();
	}

	public void clearCurrentAnchor() {
		setCurrentClickAnchor(null);
	}

	/**
	 * Called when the pager takes the page away: the image request is dropped and the view is
	 * left empty for the next page bound to it.
	 */
	public void recycle() {
		cancelImage();
		// With the URL cleared, a later layout shows the default image until setImageUrl is called
		// again.
		url = null;
		page = null;
		currentAnchor = null;
		setImageBitmap(null);
	}

	/** Called when the screen closes. */
	public void release() {
		recycle();
		// No callbacks reach the closed screen.
		listener = null;
	}

	private float scaleX() {
		// 0 means the image size is not known yet; every caller skips its work on 0. For example,
		// a view 1080 wide over an image 2160 wide gives 0.5, so an anchor at left 400 is drawn at
		// 200.
		return imageWidth > 0 ? (float) getWidth() / imageWidth : 0;
	}

	private float scaleY() {
		return imageHeight > 0 ? (float) getHeight() / imageHeight : 0;
	}

	private void mapAnchor(Anchor anchor, float sx, float sy) {
		anchorRect.set(anchor.left * sx, anchor.top * sy, anchor.right * sx, anchor.bottom * sy);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float sx = scaleX();
		float sy = scaleY();
		// Anchors are never drawn in word-query mode.
		if (page == null || page.anchors == null || sx == 0 || sy == 0
				|| mode != AnchorMode.MODE_NORMAL) {
			return;
		}
		if (showAnchor) {
			for (Anchor anchor : page.anchors) {
				mapAnchor(anchor, sx, sy);
				// All frames are drawn first so the highlight lies on top of them.
				canvas.drawRoundRect(anchorRect, corner, corner, framePaint);
			}
		}
		if (currentAnchor != null) {
			mapAnchor(currentAnchor, sx, sy);
			canvas.drawRoundRect(anchorRect, corner, corner, highlightPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super gets the event only when the detector did not consume it.
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	/**
	 * Until the image has come, its size is unknown and taps do nothing. In normal mode the first
	 * anchor under the finger is reported.
	 */
	private boolean onTap(float x, float y) {
		float sx = scaleX();
		float sy = scaleY();
		if (page == null || listener == null || sx == 0 || sy == 0) {
			return false;
		}
		if (mode == AnchorMode.MODE_QUERY_WORD) {
			queryWord(x, y);
			return true;
		}
		if (page.anchors != null) {
			// When anchors overlap, the first one in the array wins.
			for (Anchor anchor : page.anchors) {
				mapAnchor(anchor, sx, sy);
				if (anchorRect.contains(x, y)) {
					listener.onAnchorClick(anchor, page.id, anchor.startTime, sx, sy);
					return true;
				}
			}
		}
		return false;
	}

	private void queryWord(float x, float y) {
		float sx = scaleX();
		float sy = scaleY();
		if (page == null || listener == null || sx == 0 || sy == 0) {
			return;
		}
		// Converts back to image pixels. For example, a tap at x 300 with a scale of 0.5 gives
		// 600.
		listener.onAnchorLongTouch(this, page, x / sx, y / sy);
	}
}
