/*
 * Holds process-wide static settings that other code reads lazily: the storage root, the app
 * version, the user-agent header, the logged-in user and a server state code. The public context
 * field must be assigned before any getter that needs it; the version lookup does nothing while it
 * is null. Each getter builds its value on first use and caches it in a static field, and the
 * user-agent embeds the results of the version getters. The Volley listeners in this package write
 * the net state, and getNetState reads it back.
 */
package com.melravan.norrazo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.norrazo.provider.SettingStore;
import com.melravan.norrazo.utils.net.login.ThirdPartyLoginRet;
import com.melravan.norrazo.utils.net.login.UserManager;

public class GlobalConfig {

	public static Context context;

	/**
	 * 软件所有数据存储的根目录
	 */
	private static String cachePath;

	private static String versionName = ""; // 当前应用的版本名称
	private static int versionCode; // 当前应用的版本号
	private static String userAgent; // user-agent
	private static ThirdPartyLoginRet.LoginUserInfo loginUserInfo; // 当前登录用户
	private static int netState; // 当前服务器状态

	public static String getCachePath() {
		// An empty value means recompute, so calling setCachePath with null or an empty string
		// makes the next call rebuild the default under SettingStore's path.
		if (!TextUtils.isEmpty(cachePath)) {
			return cachePath;
		}
		cachePath = SettingStore.getSdcardPath(context) + "/yingyu_norrazo/";
		return cachePath;
	}

	public static void setCachePath(String cachePath) {
		GlobalConfig.cachePath = cachePath;
	}

	public static String getVersionName() {
		if (!TextUtils.isEmpty(versionName)) {
			return versionName;
		} else {
			loadVersionInfo();
			return versionName;
		}
	}

	public static int getVersionCode() {
		// Zero is treated as not yet loaded, so while context is null or the lookup fails, each
		// call retries the package query.
		if (versionCode > 0) {
			return versionCode;
		} else {
			loadVersionInfo();
			return versionCode;
		}
	}

	private static void loadVersionInfo() {
		try {
			if (context == null) {
				return;
			}
			String pkName = context.getPackageName();
			PackageInfo p = context.getPackageManager().getPackageInfo(pkName, 0);
			versionName = p.versionName;
			versionCode = p.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
	}

	public static String getUserAgent() {
		if (!TextUtils.isEmpty(userAgent)) {
			return userAgent;
		}
		// The result is built once and cached: brand/model/product and Android release/SDK level
		// in brackets, then tag/versionName/versionCode.
		StringBuffer buf = new StringBuffer("KKYINGYU100K (");
		buf.append(Build.BRAND).append("/");
		buf.append(Build.MODEL).append("/");
		buf.append(Build.PRODUCT).append(" ");
		buf.append("Android").append("/");
		buf.append(Build.VERSION.RELEASE).append("/");
		buf.append(Build.VERSION.SDK_INT).append(") ");

		buf.append(" ").append(FileUtils3.getUserAgentTag(context)).append("/").append(getVersionName()).append("/").append(getVersionCode());

		userAgent = buf.toString();
		return userAgent;
	}

	/**
	 * 获取当前登录用户的信息。
	 */
	public static ThirdPartyLoginRet.LoginUserInfo getLoginUserInfo() {
		if (loginUserInfo != null) {
			return loginUserInfo;
		} else {
			ThirdPartyLoginRet.LoginUserInfo info = UserManager.getInstance(context).getUserInfo();
			// The info is cached only when the user manager reports a login; otherwise the field
			// stays null and null is returned, so later calls query again.
			if(UserManager.getInstance(context).isLogined()){
				loginUserInfo = info;
			}
			
			return loginUserInfo;
		}
	}

	public static void setLoginUserInfo(ThirdPartyLoginRet.LoginUserInfo info) {
		loginUserInfo = info;
	}

	public static void setNetState(int val) {
		netState = val;
	}

	public static int getNetState() {
		return netState;
	}
}
