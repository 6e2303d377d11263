package com.melravan.norrazo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.net.login.UserManager;
import com.norrazo.provider.DictProvider;
import com.norrazo.provider.DownloadDao;
import com.norrazo.provider.SettingStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * App, process, storage and file utilities shared across the app.
 */
public class FileUtils3 {

	/** Channel used when the manifest names none. */
	private static final String DEFAULT_CHANNEL = "official";

	/** Sibling apps, named after the resources their download links ask for. */
	private static final String YINGYU_PACKAGE = "com.melravan.kkyingyu100";
	private static final String YUWEN_PACKAGE = "com.melravan.kkyuwen";

	/** Web pages may load only from the app's own domain. */
	private static final List<String> ALLOWED_HOSTS = Collections.singletonList(".example");

	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

	/**
	 * Starts empty, so the first isInstalled call always refreshes the set.
	 */
	private static Set<String> installedApps = new HashSet<String>();

	// ---------------------------------------------------------------- app and process

	public static boolean isMainProcess(Context context) {
		ActivityManager.RunningAppProcessInfo process = getOwnProcess(context);
		// Without process information the caller is taken to be the main process.
		return process == null || context.getPackageName().equals(process.processName);
	}

	public static boolean isAppForeground(Context context) {
		ActivityManager.RunningAppProcessInfo process = getOwnProcess(context);
		// A missing process record also counts as not in the foreground.
		return process != null
				&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	private static ActivityManager.RunningAppProcessInfo getOwnProcess(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses may give null; that case returns null here.
		if (processes != null) {
			int pid = android.os.Process.myPid();
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == pid) {
					return process;
				}
			}
		}
		return null;
	}

	/** The distribution channel: the manifest's UMENG_CHANNEL meta-data, else "official". */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			// An empty value is treated like a missing one.
			if (meta != null && !TextUtils.isEmpty(meta.getString("UMENG_CHANNEL"))) {
				return meta.getString("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			// falls through to the default
		}
		return DEFAULT_CHANNEL;
	}

	/** The store that installed the package, "" when it was side-loaded. */
	public static String getPackageChannel(Context context) {
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		return installer == null ? "" : installer;
	}

	/** The product part of the User-Agent, before the version. */
	public static String getUserAgentTag(Context context) {
		return context.getPackageName();
	}

	/** Re-reads the names of the installed packages. */
	public static void refreshInstalledApps(Context context) {
		Set<String> names = new HashSet<String>();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			names.add(info.packageName);
		}
		// Replaces the whole set, so packages removed since the last refresh drop out.
		installedApps = names;
	}

	public static boolean isYingyuInstalled(Context context) {
		return isInstalled(context, YINGYU_PACKAGE);
	}

	public static boolean isYuwenInstalled(Context context) {
		return isInstalled(context, YUWEN_PACKAGE);
	}

	private static boolean isInstalled(Context context, String packageName) {
		// An app installed since the last refresh is found by refreshing once more.
		if (!installedApps.contains(packageName)) {
			// Each miss refreshes again, so a package that is not installed costs a full package
			// list every time it is asked about.
			refreshInstalledApps(context);
		}
		return installedApps.contains(packageName);
	}

	/** Opens the installed sibling app. */
	public static void installYingyu(Activity activity) {
		launchPackage(activity, YINGYU_PACKAGE);
	}

	public static void installYuwen(Activity activity) {
		launchPackage(activity, YUWEN_PACKAGE);
	}

	private static void launchPackage(Activity activity, String packageName) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage gives null when the package is not installed; nothing happens
		// then.
		if (intent != null) {
			activity.startActivity(intent);
		}
	}

	/** Hands the file's address to the system, which downloads it. */
	public static void downloadApk(Context context, String url) {
		// FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the viewer.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** An intent viewing the url, or null when nothing on the device can open it. */
	public static Intent buildLaunchIntent(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Checked first, since startActivity with no matching app throws
		// ActivityNotFoundException.
		return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
	}

	/** Host suffixes web views may load from. */
	public static List<String> getHostWhitelist(Context context) {
		return ALLOWED_HOSTS;
	}

	public static String getOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperatorName();
	}

	/** The brand mark shown on the splash ad for a channel, 0 for channels without one. */
	public static int getChannelBrandRes(String channel) {
		if ("anzhiSF".equals(channel)) {
			return R.drawable.dynamic_brand_anzhisf;
		}
		if ("baiduSF".equals(channel)) {
			return R.drawable.dynamic_brand_baidusf;
		}
		return 0;
	}

	/**
	 * The string resource naming a part-of-speech tag, 0 if there is none. "adj." looks up
	 * "adj"; "int." looks up "int_", since "int" cannot be a resource name.
	 */
	public static int getStringResId(Context context, String tag) {
		// Locale.US keeps the lowercasing independent of the device language, so "INT." still
		// becomes "int_".
		String name = tag.trim().toLowerCase(Locale.US);
		// Only one trailing dot is removed.
		if (name.endsWith(".")) {
			name = name.substring(0, name.length() - 1);
		}
		if ("int".equals(name)) {
			name = "int_";
		}
		// 0 when no string resource has that name.
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	/** Throws when the part-of-speech tag has no label to show. */
	public static void checkPhonetic(Context context, String tag) {
		if (getStringResId(context, tag) == 0) {
			throw new IllegalArgumentException("unknown part of speech: " + tag);
		}
	}

	/** True when the text holds ASCII characters only. */
	public static boolean isEnglishText(String text) {
		for (int i = 0; i < text.length(); i++) {
			// Compares UTF-16 chars, so an accented letter makes the result false. An empty text
			// gives true.
			if (text.charAt(i) > 0x7f) {
				return false;
			}
		}
		return true;
	}

	/** The dark status bar is a MIUI window flag, usable from Android 4.4. */
	public static boolean isDarkStatusSupported() {
		if (Build.VERSION.SDK_INT < 19) {
			return false;
		}
		try {
			// Only whether this class can be loaded is tested.
			Class.forName("android.view.MiuiWindowManager$LayoutParams");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static int getStatusBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the system has no such dimen.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	// ---------------------------------------------------------------- feature gates

	public static boolean isLogin() {
		// Needs GlobalConfig.context to be set.
		return UserManager.getInstance(GlobalConfig.context).isLogined();
	}

	/**
	 * Whether the current book's press may use pages, downloads and word tables. No press level
	 * is stored anywhere (PressLevelRequest has no caller), so no press is held back.
	 */
	public static boolean isPressLevelEnough(Context context) {
		return true;
	}

	// ---------------------------------------------------------------- storage

	public static boolean hasSdCard() {
		// Only MEDIA_MOUNTED counts; a card mounted read-only gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getInternalAvailableSize() {
		return getAvailableSize(Environment.getDataDirectory().getPath());
	}

	public static long getInternalTotalSize() {
		return getTotalSize(Environment.getDataDirectory().getPath());
	}

	public static long getExternalAvailableSize(Context context) {
		return getAvailableSize(Environment.getExternalStorageDirectory().getPath());
	}

	public static long getExternalTotalSize() {
		return getTotalSize(Environment.getExternalStorageDirectory().getPath());
	}

	/** Bytes free for the app on the volume holding path; 0 if the path cannot be read. */
	public static long getAvailableSize(String path) {
		return getVolumeSize(path, true);
	}

	/** Size in bytes of the volume holding path; 0 if the path cannot be read. */
	public static long getTotalSize(String path) {
		return getVolumeSize(path, false);
	}

	@SuppressWarnings("deprecation")
	private static long getVolumeSize(String path, boolean available) {
		try {
			// StatFs throws IllegalArgumentException for a path it cannot stat; that case gives 0.
			StatFs fs = new StatFs(path);
			long blocks = available ? fs.getAvailableBlocks() : fs.getBlockCount();
			// blocks is a long, so the product is computed in long: 2,000,000 blocks of 4096 bytes
			// give 8,192,000,000, beyond int.
			return blocks * fs.getBlockSize();
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	/** Total length of the files under folder. */
	public static long getFolderSize(File folder) {
		// listFiles gives null for a plain file, and also for an unreadable folder; that entry's
		// own length is used.
		File[] children = folder.listFiles();
		if (children == null) {
			return folder.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFolderSize(child);
		}
		return size;
	}

	/** For example 1536 with one digit gives "1.5 KB". */
	public static String formatSize(long size, int digits) {
		double value = size;
		int unit = 0;
		// Stops at TB, so larger sizes show as thousands of TB. A negative size stays in B.
		while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		// Locale.US keeps the decimal separator a dot.
		return String.format(Locale.US, "%." + digits + "f %s", value, SIZE_UNITS[unit]);
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/** Deletes folder with everything in it. */
	public static void deleteFolder(File folder) {
		com.melravan.download.FileUtils.deleteRecursively(folder);
	}

	/** Copies the folder at source, with everything in it, to target. */
	public static boolean copyFolder(String source, String target) {
		return copyTree(new File(source), new File(target));
	}

	private static boolean copyTree(File source, File target) {
		if (source.isFile()) {
			return copyFile(source, target);
		}
		File[] children = source.listFiles();
		// A source that is neither a file nor a listable folder, a missing one for example, gives
		// false. An existing target folder is reused.
		if (children == null || !(target.isDirectory() || target.mkdirs())) {
			return false;
		}
		for (File child : children) {
			// Stops at the first failure; the files already copied stay in place.
			if (!copyTree(child, new File(target, child.getName()))) {
				return false;
			}
		}
		return true;
	}

	public static boolean copyFile(File source, File target) {
		return com.melravan.download.FileUtils.copyFile(GlobalConfig.context, source, target);
	}

	/** Copies everything from in to out; neither is closed. */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[32768];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	/** The file behind a picked image, or null when it cannot be found. */
	public static String getPathFromUri(Context context, Uri uri) {
		// A file: URI carries the path itself; anything else goes through the content resolver's
		// DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// null when the query finds no row.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** The text after the last "/", for example "a/b.mp4" gives "b.mp4". */
	public static String getFileName(String url) {
		return com.melravan.download.FileUtils.getFileName(url);
	}

	/**
	 * Forgets the stored resource of the previous book, so the next lookup reads the newly chosen
	 * book's package from the book table.
	 */
	public static void clearDownloadCache(Context context) {
		// SettingStore.setText6 refuses an empty value, so the column and the shared record are
		// emptied here.
		ContentValues values = new ContentValues();
		values.put("text_6", "");
		context.getContentResolver().update(DictProvider.SETTING_URI, values, "_id=1", null);
		SettingStore.SettingRecord settings = SettingStore.getSettings(context);
		// With no shared record loaded, there is nothing more to clear.
		if (settings != null) {
			settings.text6 = "";
		}
	}

	/**
	 * True when the storage holding the app's data has more than size bytes free; otherwise tells
	 * the user the card is full.
	 */
	public static boolean hasEnoughSpace(Context context, long size) {
		String volume = new File(GlobalConfig.getCachePath()).getParent();
		// The check is strictly greater: exactly size bytes free counts as full. A path that
		// cannot be read gives 0, which also counts as full.
		if (getAvailableSize(volume) > size) {
			return true;
		}
		Toast.makeText(context, R.string.download_sdcard_full, Toast.LENGTH_SHORT).show();
		return false;
	}

	/** Checked before a package download: the storage must hold the whole package. */
	public static boolean canDownload(Context context, String name) {
		return hasEnoughSpace(context, DownloadDao.queryByName(context, name).resourceSize);
	}

	// ---------------------------------------------------------------- hashes

	/** The MD5 of the text's bytes as 32 lowercase hex digits. */
	public static String hashString(String text) {
		// getBytes() uses the platform default charset, which is UTF-8 on Android, so non-ASCII
		// text is hashed as its UTF-8 bytes.
		return toFileName(text.getBytes());
	}

	/** The MD5 of data as 32 lowercase hex digits. */
	public static String toFileName(byte[] data) {
		return com.melravan.download.FileUtils.md5Bytes(GlobalConfig.context, data);
	}
}
