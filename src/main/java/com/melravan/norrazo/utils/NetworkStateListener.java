package com.melravan.norrazo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norrazo.provider.SettingStore;

import java.util.ArrayList;
import java.util.List;

/**
 * One process-wide watcher of the connectivity broadcast, registered on the application context.
 * It remembers the last connected network and tells its callbacks when the network
 * is lost, comes back, or changes to another type.
 */
public class NetworkStateListener extends BroadcastReceiver {

	/**
	 * The instance lives for the whole process. Nothing in this class unregisters the receiver.
	 */
	private static NetworkStateListener instance;

	/**
	 * This list is not synchronized, so add and remove callbacks on the main thread, where
	 * onReceive runs.
	 */
	private final List<NetworkStateCallback> callbacks = new ArrayList<NetworkStateCallback>();
	/** The connected network, null while offline. */
	private NetworkInfo network;

	public static synchronized NetworkStateListener getInstance(Context context) {
		if (instance == null) {
			// The application context is used so the registration never holds on to an activity.
			instance = new NetworkStateListener(context.getApplicationContext());
		}
		return instance;
	}

	private NetworkStateListener(Context appContext) {
		// The state is seeded before registering, so the first broadcast compares against the real
		// state and not against null.
		network = NetworkUtils.getConnectedInfo(appContext);
		appContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Downloading needs a network; on mobile data it also needs the user's setting that allows
	 * mobile network use. The url does not change the answer.
	 */
	public static boolean isDownloadAllowed(Context context, String url) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return false;
		}
		return !NetworkUtils.isMobileNetwork(context) || SettingStore.getMobileVoice(context);
	}

	public void addCallback(NetworkStateCallback callback) {
		// Null callbacks and duplicates are ignored, so each callback is told at most once per
		// change.
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(NetworkStateCallback callback) {
		callbacks.remove(callback);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo old = network;
		network = NetworkUtils.getConnectedInfo(context);
		// A copy, so a callback may remove itself while being told.
		List<NetworkStateCallback> targets = new ArrayList<NetworkStateCallback>(callbacks);
		if (network == null) {
			// Offline to offline sends nothing.
			if (old != null) {
				for (NetworkStateCallback callback : targets) {
					callback.onNetworkLost(old.getTypeName());
				}
			}
		} else if (old == null) {
			for (NetworkStateCallback callback : targets) {
				callback.onNetworkRestored(network.getTypeName());
			}
		} else if (old.getType() != network.getType()) {
			for (NetworkStateCallback callback : targets) {
				callback.onNetworkChanged(network.getTypeName());
			}
		}
	}

	/**
	 * Told of network changes on the main thread; each method gets a network type name ("WIFI",
	 * "MOBILE", ...).
	 */
	public interface NetworkStateCallback {
		/** The network went away; gets the type that was connected. Players pause here. */
		void onNetworkLost(String type);

		/** The connection moved to another type, e.g. from WiFi to mobile data. */
		void onNetworkChanged(String type);

		/** A network is connected again after being lost. */
		void onNetworkRestored(String type);
	}
}
