/*
 * Checks small device helpers against Robolectric shadows. NetworkUtils is tested on the network
 * type Screens.connect sets, where -1 means no network. NetworkStateListener gets connectivity
 * broadcasts fed to it by hand. ImageLoader runs with external storage removed, CityHelper loads
 * its lists from resources, and VolumeMonitor filters volume broadcasts. Most objects are built
 * per test. NetworkStateListener and ImageLoader are singletons, so their tests first set the
 * shared state they depend on.
 */
package com.melravan.norrazo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.utils.net.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkAndDeviceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void networkChecksTellWifiFromMobileFromNone() {
		Screens.connect(app, ConnectivityManager.TYPE_WIFI);
		assertTrue(NetworkUtils.isNetworkAvailable(app));
		assertTrue(NetworkUtils.isWifiConnected(app));
		assertFalse(NetworkUtils.isMobileNetwork(app));

		Screens.connect(app, ConnectivityManager.TYPE_MOBILE);
		assertTrue(NetworkUtils.isMobileNetwork(app));
		assertFalse(NetworkUtils.isWifiConnected(app));

		// -1 leaves no active network: availability and mobile checks are false and getNetworkType
		// returns -1.
		Screens.connect(app, -1);
		assertFalse(NetworkUtils.isNetworkAvailable(app));
		assertFalse(NetworkUtils.isMobileNetwork(app));
		assertEquals(-1, NetworkUtils.getNetworkType(app));
	}

	@Test
	public void monitorTellsLostThenRestored() {
		final List<String> events = new ArrayList<String>();
		NetworkStateListener monitor = NetworkStateListener.getInstance(app);
		NetworkStateListener.NetworkStateCallback callback = new NetworkStateListener.NetworkStateCallback() {
			@Override
			public void onNetworkLost(String type) {
				events.add("lost");
			}

			@Override
			public void onNetworkChanged(String type) {
				events.add("changed");
			}

			@Override
			public void onNetworkRestored(String type) {
				events.add("restored");
			}
		};
		// The same bare intent is delivered each time by calling onReceive directly; only the
		// connectivity set by Screens.connect changes between calls.
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		Screens.connect(app, ConnectivityManager.TYPE_WIFI);
		// The monitor is process-wide: bring it to "on WiFi" before listening.
		monitor.onReceive(app, change);
		monitor.addCallback(callback);

		// WiFi to none gives lost, none to WiFi gives restored, and WiFi to mobile gives changed,
		// in that order.
		Screens.connect(app, -1);
		monitor.onReceive(app, change);
		Screens.connect(app, ConnectivityManager.TYPE_WIFI);
		monitor.onReceive(app, change);
		Screens.connect(app, ConnectivityManager.TYPE_MOBILE);
		monitor.onReceive(app, change);
		// Removing the callback keeps the shared monitor from appending to this list in later
		// tests.
		monitor.removeCallback(callback);

		assertEquals(Arrays.asList("lost", "restored", "changed"), events);
	}

	@Test
	public void imagesWithoutAnSdCardKeepTheirDefault() throws Exception {
		// sInstance is set through Screens.setStatic before getInstance and again at the end,
		// bracketing the loader used with storage removed.
		Screens.setStatic(ImageLoader.class, "sInstance");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ImageLoader loader = ImageLoader.getInstance(app);
		String url = "http://images.example/covers/splash.png";
		ImageView first = new ImageView(app);
		ImageView second = new ImageView(app);
		loader.DisplayImage(url, first, R.drawable.portrait_mine);
		// Both views ask for the same URL; only the second one's drawable is checked, after the
		// cache entry is deleted.
		loader.DisplayImage(url, second, R.drawable.portrait_mine);
		loader.deleteImageCache(url);
		assertEquals(R.drawable.portrait_mine, shadowOf(second.getDrawable()).getCreatedFromResId());
		Screens.setStatic(ImageLoader.class, "sInstance");
	}

	@Test
	public void cityListsLoadFromResourcesAndMissIsZero() {
		CityHelper helper = new CityHelper();
		Resources res = app.getResources();
		List<String> provinces = new ArrayList<String>();
		List<String> cities = new ArrayList<String>();
		helper.loadProvinces(res, provinces);
		helper.loadCities(res, 0, cities);
		helper.loadCities(res, 2, cities);

		assertEquals("Beijing", provinces.get(0));
		assertEquals(1, helper.findIndex("Tianjin", provinces));
		// A name not in the list yields 0, which is also the index of the first province.
		assertEquals(0, helper.findIndex("Atlantis", provinces));
		assertEquals("Shijiazhuang", cities.get(0));
	}

	@Test
	public void volumeMonitorReportsMusicStreamOnly() {
		final List<Integer> volumes = new ArrayList<Integer>();
		VolumeMonitor monitor = new VolumeMonitor(app);
		((AudioManager) app.getSystemService(Application.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		monitor.start(new VolumeMonitor.OnVolumeChangeListener() {
			@Override
			public void onVolumeChanged(int volume) {
				volumes.add(volume);
			}
		});
		Intent ring = new Intent("android.media.VOLUME_CHANGED_ACTION")
				.putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_RING);
		Intent music = new Intent("android.media.VOLUME_CHANGED_ACTION")
				.putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC);
		// The ring broadcast is ignored and the music one is reported.
		app.sendBroadcast(ring);
		app.sendBroadcast(music);
		// Broadcasts are delivered on the main looper, so idling delivers them before stop.
		shadowOf(Looper.getMainLooper()).idle();
		monitor.stop();
		// After stop, another music broadcast adds nothing, leaving only the single 3.
		app.sendBroadcast(music);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList(3), volumes);
	}
}
