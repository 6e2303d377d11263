package com.melravan.norrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melravan.norrazo.activity.DownloadActivity;
import com.melravan.norrazo.activity.MainActivity;
import com.melravan.norrazo.book.BookDownloadItem;
import com.melravan.norrazo.book.BookPackageUtils;
import com.melravan.norrazo.dict.db.DictionaryDatabase;
import com.melravan.norrazo.dict.zh.ChineseWordDatabase;
import com.melravan.norrazo.image.ImageCacheManager;
import com.melravan.norrazo.image.RequestQueueProvider;
import com.melravan.norrazo.dictionary.sentence.SentenceDictionary;
import com.melravan.norrazo.dictionary.synonym.SynonymDictionary;
import com.melravan.norrazo.picturebook.db.PictureBookDatabase;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.net.ImageLoader;
import com.melravan.norrazo.utils.net.login.UserManager;
import com.norrazo.provider.AsyncDictDatabase;
import com.norrazo.provider.DictProvider;
import com.norrazo.provider.SettingStore;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * For the tests: the app as the splash leaves it (its data in place under a fresh cache folder),
 * the main screen, and the taps that lead from one screen to the next.
 */
public final class Screens {

	private Screens() {
	}

	/**
	 * Forgets what an earlier test's application left in statics, mounts a card with room, and puts
	 * the shipped catalogue and Chinese words under cache, as the splash does.
	 */
	public static Context install(File cache) throws Exception {
		// Clearing a static to null makes the next use create it again for this test's application
		// and cache.
		setStatic(DictProvider.class, "database");
		setStatic(SettingStore.class, "cachedSettings");
		// Its views of an earlier test still wait for their images.
		setStatic(ImageLoader.class, "sInstance");
		// The page images' loaders of an earlier test still wait for their requests, on its queue.
		for (String loader : new String[] {"INSTANCE", "requestQueue", "imageLoader", "anchorImageLoader", "dynamicDiskCache"}) {
			setStatic(ImageCacheManager.class, loader);
		}
		setStatic(UserManager.class, "instance");
		setStatic(AsyncDictDatabase.class, "instance");
		// A reply that an earlier test never took off the looper keeps its URL waiting in Volley.
		setStatic(RequestQueueProvider.class, "queue");
		setStatic(RequestQueueProvider.class, "noDiskQueue");
		// The dictionaries keep the files of an earlier cache open.
		setStatic(DictionaryDatabase.class, "instance");
		setStatic(SynonymDictionary.class, "INSTANCE");
		setStatic(SentenceDictionary.class, "INSTANCE");
		setStatic(ChineseWordDatabase.class, "instance");
		// Each picture book made its folder under an earlier test's cache.
		Field books = PictureBookDatabase.class.getDeclaredField("instances");
		books.setAccessible(true);
		((Map<?, ?>) books.get(null)).clear();
		// Each test starts with no user signed in.
		GlobalConfig.setLoginUserInfo(null);
		// The provider is registered before anything below queries it.
		Robolectric.setupContentProvider(DictProvider.class, DictProvider.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();
		// Downloads and installs need a mounted card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1 << 20 = 1048576 blocks in all, with 524288 free and 524288 available.
		ShadowStatFs.registerStats(cache, 1 << 20, 1 << 19, 1 << 19);
		// Downloads check the room on the volume that holds the cache folder.
		ShadowStatFs.registerStats(cache.getParentFile(), 1 << 20, 1 << 19, 1 << 19);
		// The cache path is set before the installs below, which write under it.
		GlobalConfig.setCachePath(cache.getPath() + "/");
		// A catalogue package left open by an earlier test is closed before installCatalog puts a
		// new one in place.
		BookDownloadItem.getInstance(BookPackageUtils.INNER_DB_NAME).close();
		// The textbook package of an earlier test's cache folder may still be open.
		BookDownloadItem.getInstance("book_pep_3a").close();
		// Runs only after the card, its room and the cache path are set.
		BookPackageUtils.installCatalog(context);
		ChineseWordDatabase.install(context);
		return context;
	}

	/**
	 * The field must be static and not final, or set fails.
	 */
	public static void setStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	public static MainActivity main() {
		// idle() runs the work the screen posted while it was created.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	public static void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	public static void tap(View view) {
		assertNotNull(view);
		view.performClick();
		idle();
	}

	/** The screen the last tap started, opened as the system would; fails if it is another one. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent, so each one is taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built with the started intent so the screen sees its extras.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Downloads, opened from the Mine tab. */
	public static DownloadActivity downloads() {
		MainActivity main = main();
		tap(main, R.id.ll_tab_mine);
		tap(main, R.id.mine_function_download);
		return next(main, DownloadActivity.class);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while the network and worker threads answer, until done holds. */
	public static void waitFor(BooleanSupplier done) {
		// At most 200 rounds of 50 ms, about 10 seconds in real time.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Runs what the threads have posted to the main looper since the last round.
			idle();
		}
		// The condition is checked once more, so a last-round success still passes.
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Makes a connected network of the ConnectivityManager type active, or none for -1. */
	public static void connect(Context context, int type) {
		// A type of -1 means no active network, so the app sees itself offline.
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Lays the activity's window out on a phone-sized screen, so lists make their rows. */
	public static void layout(Activity activity) {
		// 480 x 800 pixels, whatever the configured screen.
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	public static <T extends View> T find(View view, Class<T> type) {
		// Depth-first, with the root itself checked first; the first match wins.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		// null when nothing in the tree has the type.
		return null;
	}
}
