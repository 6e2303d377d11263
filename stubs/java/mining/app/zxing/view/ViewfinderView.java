/*
 * Stand-in for mining.app.zxing.view.ViewfinderView, the viewfinder overlay of the mining.app.zxing
 * camera-and-decode wrapper (a ZXing scanner copy shipped as a library, under shortened names),
 * which no public registry serves. Laid over the camera preview, it darkens the screen outside the
 * framing rectangle of the camera manager and outlines the rectangle.
 */
package mining.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import mining.app.zxing.b.e;

public class ViewfinderView extends View {
	private static final int MASK_COLOR = 0x60000000;
	private final Paint paint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Redraws the viewfinder (the frame follows the capture mode). */
	public void a() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (e.d() == null) {
			return;
		}
		Rect frame = e.d().h();
		int width = getWidth();
		int height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		// This stub draws only the dark mask and the frame outline; ZXing's viewfinder also
		// animates a scanning line and the points found.
		canvas.drawRect(frame, paint);
	}
}
