/*
 * Stand-in for mining.app.zxing.c.b, the capture handler of the mining.app.zxing camera-and-decode
 * wrapper (a ZXing scanner copy shipped as a library, under shortened names), which no public
 * registry serves. It runs the preview and, in BAR_CODE mode, decodes preview frames with ZXing
 * core on a decode thread, handing each barcode found to CameraActivity.handleDecodeResult.
 *
 * Messages follow the ZXing scanner: the decode thread gets R.id.decode with a frame and answers
 * this handler with R.id.decode_succeeded (obj: the com.google.zxing.Result) or R.id.decode_failed,
 * upon which the next frame is asked for.
 */
package mining.app.zxing.c;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melravan.norrazo.R;
import com.melravan.norrazo.activity.CameraActivity;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import mining.app.zxing.b.e;
import mining.app.zxing.b.g;

public class b extends Handler {
	private static final int PREVIEW = 0;
	private static final int SUCCESS = 1;
	private static final int DONE = 2;

	private final CameraActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private int state;

	/**
	 * Starts the decode thread and the preview. A null format list decodes every format ZXing
	 * knows; a null charset leaves the text encoding to ZXing.
	 */
	public b(CameraActivity activity, Vector<BarcodeFormat> formats, String charset) {
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (formats != null) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		}
		if (charset != null) {
			hints.put(DecodeHintType.CHARACTER_SET, charset);
		}
		reader.setHints(hints);
		startDecodeThread();
		state = SUCCESS;
		c();
	}

	/**
	 * Answers from the decode thread count only while previewing. A barcode is delivered only if
	 * the mode is still BAR_CODE; otherwise, as after a failed frame, the next frame is asked for.
	 */
	@Override
	public void handleMessage(Message message) {
		if (state != PREVIEW) {
			return;
		}
		if (message.what == R.id.decode_succeeded && e.d().a() == g.BAR_CODE) {
			state = SUCCESS;
			activity.handleDecodeResult((Result) message.obj, null);
		} else if (message.what == R.id.decode_succeeded || message.what == R.id.decode_failed) {
			e.d().requestPreviewFrame(decodeHandler, R.id.decode);
		}
	}

	/** Quits: stops the preview and the decode thread and drops answers still queued. */
	public void a() {
		state = DONE;
		e.d().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join();
		} catch (InterruptedException ignored) {
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	/** Stops scanning: the preview stands still until c(). */
	public void b() {
		state = SUCCESS;
		e.d().stopPreview();
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	/**
	 * Restarts the preview and the frame loop (and the decode thread after a quit), then redraws
	 * the viewfinder. Does nothing while already previewing.
	 */
	public void c() {
		if (state == PREVIEW) {
			return;
		}
		if (state == DONE) {
			startDecodeThread();
		}
		state = PREVIEW;
		e.d().startPreview();
		e.d().requestPreviewFrame(decodeHandler, R.id.decode);
		activity.refreshViewfinder();
	}

	private void startDecodeThread() {
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == R.id.decode) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};
	}

	/**
	 * Runs on the decode thread. Only BAR_CODE mode decodes; other modes answer "failed" so the
	 * frame loop keeps going and scanning resumes once the mode is BAR_CODE again. The frame is a
	 * landscape NV21 picture shown turned to portrait, so its luminance plane is turned the same
	 * way before decoding.
	 */
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		if (e.d().a() == g.BAR_CODE) {
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - 1 - y] = data[y * width + x];
				}
			}
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
			try {
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException ignored) {
			} finally {
				reader.reset();
			}
		}
		if (result != null) {
			obtainMessage(R.id.decode_succeeded, result).sendToTarget();
		} else {
			obtainMessage(R.id.decode_failed).sendToTarget();
		}
	}
}
