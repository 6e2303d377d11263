/*
 * Stand-in for mining.app.zxing.c.a, a bitmap helper of the mining.app.zxing camera-and-decode
 * wrapper (a ZXing scanner copy shipped as a library, under shortened names), which no public
 * registry serves. It cuts the part of a full-screen photo that the viewfinder framed.
 */
package mining.app.zxing.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class a {

	/**
	 * Crops bitmap (the picture as the full screen showed it) to frame, a rectangle in screen
	 * pixels, widened by marginDp on every side and kept inside the picture. The frame is scaled
	 * from the screen's size to the bitmap's.
	 */
	public static Bitmap a(Context context, Bitmap bitmap, Rect frame, int marginDp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int margin = Math.round(marginDp * metrics.density);
		float scaleX = (float) bitmap.getWidth() / metrics.widthPixels;
		float scaleY = (float) bitmap.getHeight() / metrics.heightPixels;
		int left = Math.max(0, Math.round((frame.left - margin) * scaleX));
		int top = Math.max(0, Math.round((frame.top - margin) * scaleY));
		int right = Math.min(bitmap.getWidth(), Math.round((frame.right + margin) * scaleX));
		int bottom = Math.min(bitmap.getHeight(), Math.round((frame.bottom + margin) * scaleY));
		return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
	}
}
