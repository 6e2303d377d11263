/*
 * Stand-in for mining.app.zxing.c.g, the inactivity timer of the mining.app.zxing
 * camera-and-decode wrapper (a ZXing scanner copy shipped as a library, under shortened names),
 * which no public registry serves. As in the ZXing scanner, it closes the scanning screen after
 * five minutes without activity, to save the battery.
 */
package mining.app.zxing.c;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class g {
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finisher;

	/** Starts counting at once. */
	public g(final Activity activity) {
		finisher = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		a();
	}

	/** Marks activity: the count starts again. */
	public void a() {
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	/** Shuts the timer down. */
	public void b() {
		handler.removeCallbacks(finisher);
	}
}
