package com.melravan.norrazo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melravan.norrazo.activity.MainActivity;
import com.norrazo.provider.DatabaseInfoTable;
import standin.StandIn;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start command, {@code mvn -q test -Dtest=Launch} (not a test: surefire runs only *Test
 * classes by default). Starts the stand-in servers, opens the app from the launcher activity its
 * manifest names, runs the main looper in real time until the main screen shows and has filled,
 * creating and starting each service the app starts meanwhile (Robolectric only records them),
 * then prints the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

	@Test
	public void start() throws Exception {
		StandIn.start();
		// A phone's card is mounted and has room; Robolectric's starts out removed and empty.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1 << 20 = 1048576 blocks in all, with 524288 free and 524288 available to the app.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);

		Context app = RuntimeEnvironment.getApplication();
		// This is the launcher activity the manifest names, as a phone's home screen starts it.
		Activity activity = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// At most 300 rounds of 100 ms, about 30 seconds, for the splash and anything after it to
		// reach MainActivity.
		for (int i = 0; i < 300 && !(activity instanceof MainActivity); i++) {
			run(100);
			// Robolectric only records a started activity, so the loop builds each one itself.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				Activity opened = open(next);
				// one that closes at once (the service's daily prompt) leaves the screen as it was
				if (!opened.isFinishing()) {
					// The activity that still shows becomes the one whose started activities are
					// watched next.
					activity = opened;
				}
			}
		}
		// the Study tab's lists and the daily book query come from the stand-in
		run(3000);
		System.out.println("Book packages stored by the daily query: " + DatabaseInfoTable.queryAllDownloadInfos(app).size());

		View root = activity.getWindow().getDecorView();
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		// Measured and laid out exactly at screen size so views have bounds for the visibility
		// check and the drawing; w360dp-h640dp at xhdpi (2x) gives 720 x 1280 pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, screen.widthPixels, screen.heightPixels);
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Wrote target/screen.png");
		StandIn.stop();
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("Opened " + type.getSimpleName());
		// setup() takes the activity through create, start and resume until it is visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Creates and starts each service the app has asked for, as a phone's system does. */
	private static void startServices() throws ClassNotFoundException {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			// Each service is started with flags 0 and start id 1.
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
			System.out.println("Service ran: " + type.getSimpleName());
		}
	}

	/**
	 * Runs the main looper for ms of its time, as long in real time for the network threads, and
	 * the services started meanwhile.
	 */
	private static void run(long ms) throws Exception {
		for (long t = 0; t < ms; t += 50) {
			// The real-time sleep gives network and worker threads the same time the looper's
			// clock advances, so their replies arrive in step.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Services are started after every step so that work they post runs in the next step.
			startServices();
		}
	}

	private static void printTexts(View view) {
		// hidden, scrolled away or on a pager's other page
		if (!view.getGlobalVisibleRect(new Rect())) {
			// Children of an invisible view are not visited either.
			return;
		}
		// Empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
