package com.melravan.norrazo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Checks on the active network, read from ConnectivityManager each time.
 */
public class NetworkUtils {

	static NetworkInfo getConnectedInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as being offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that is still connecting or is disconnecting counts as none.
		if (info == null || !info.isConnected()) {
			return null;
		}
		return info;
	}

	/** 是否有可用的网络 */
	public static boolean isNetworkAvailable(Context context) {
		return getConnectedInfo(context) != null;
	}

	/** 当前连接的是否为移动数据网络 */
	public static boolean isMobileNetwork(Context context) {
		return getNetworkType(context) == ConnectivityManager.TYPE_MOBILE;
	}

	/** 当前连接的是否为WiFi */
	public static boolean isWifiConnected(Context context) {
		return getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The ConnectivityManager.TYPE_* of the connected network, -1 (no type) without one.
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getConnectedInfo(context);
		// Returning -1 offline makes isMobileNetwork and isWifiConnected both false.
		return info == null ? -1 : info.getType();
	}

	/**
	 * The TelephonyManager.NETWORK_TYPE_* of the connected mobile network (GPRS, LTE, ...);
	 * NETWORK_TYPE_UNKNOWN when not on mobile data.
	 */
	public static int getMobileNetworkType(Context context) {
		NetworkInfo info = getConnectedInfo(context);
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return TelephonyManager.NETWORK_TYPE_UNKNOWN;
		}
		// The subtype is meaningful only for mobile networks, which is why the type is checked
		// first.
		return info.getSubtype();
	}
}
