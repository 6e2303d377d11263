/*
 * Gives the rest of the app one set of download, delete and status calls over three kinds of
 * content, chosen by the TYPE_ constants: books, picture-book audio and extra databases. Each call
 * switches on the type to find the local database object and its file path. It then hands the work
 * to DownloadService or DownloadDeleter, or checks the file, the download table or the service's
 * queue. startDownload gathers the local version, thread count, stored size and update flag from
 * the other helpers before starting. startDelete routes progress through DeleteBroadcaster.
 */
package com.melravan.norrazo.download;

import android.content.Context;
import android.text.TextUtils;

import com.melravan.download.DownloadDeleter;
import com.melravan.download.DownloadService;
import com.melravan.norrazo.database.BaseDatabase;
import com.melravan.norrazo.book.BookDownloadItem;
import com.melravan.norrazo.book.BookPackageUtils;
import com.melravan.norrazo.picturebook.db.PictureBookDatabase;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.norrazo.provider.DownloadDao;
import com.melravan.norrazo.utils.GlobalConfig;
import com.melravan.norrazo.utils.Logger;

import java.io.File;
import java.util.List;

/** 下载管理辅助类 */
public class DownloadHelper {
	
	/**
	 * Type codes accepted by every switch below; any other value is logged and gets the default
	 * result of 0, false or an empty path.
	 */
	public static final int TYPE_BOOK = 1;

	public static final int TYPE_AUDIO = 2;

	public static final int TYPE_EXTRA = 3;

	/** 是否在队列中 */
	public static boolean isQueued(String name) {
		List<String> names = DownloadService.getPendingNames();
		// Compares with equals against the pending names, so only an exact, case-sensitive match
		// counts.
		for (String n : names) {
			if (n.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** 是否正在下载 */
	public static boolean isStopped(String name) {
		// Returns true while DownloadService reports the name as downloading; isPending gives the
		// same answer.
		return DownloadService.isDownloading(name);
	}

	/** 获取本地版本 */
	public static int getVersion(int type, String name) {
		// Stays 0 when the type is unknown or the extra database isn't found, and hasUpdate treats
		// 0 as nothing installed.
		int version = 0;
		switch (type) {
		case TYPE_BOOK:
			version = BookDownloadItem.getInstance(name).getDbVersion();
			break;
		case TYPE_AUDIO:
			version = PictureBookDatabase.getInstance(name).getVersion();
			break;
		case TYPE_EXTRA:
			BaseDatabase database = BaseDatabase.getDatabase(name);
			if (database != null) {
				version = database.getVersion();
			}
			break;
		default:
			Logger.logUnknownType(type);
			break;
		}
		return version;
	}

	/** 下载选项 */
	public static class DownloadOptions {
		/** 是否需要更新 */
		public boolean needsUpdate;
		/** 是否开始下载 */
		public boolean autoStart;
	}

	/** 开始下载 */
	public static void startDownload(Context context, int type, String name, boolean autoStart, String from) {
		// A name that is already downloading is left alone, so a second call doesn't start another
		// task for it.
		if (isStopped(name)) {
			return;
		}
		String path = "";
		switch (type) {
		case TYPE_BOOK:
			BookDownloadItem book = BookDownloadItem.getInstance(name);
			path = book.getDictDir() + book.getDbFileName();
			AnalyticsHelper.trackEventWithParam(context, "download_start", "download_start_key", from);
			break;
		case TYPE_AUDIO:
			PictureBookDatabase audio = PictureBookDatabase.getInstance(name);
			path = audio.getDirectory() + audio.getFileName();
			AnalyticsHelper.trackEventWithParam(context, "download_start", "download_start_key_p", from);
			break;
		case TYPE_EXTRA:
			BaseDatabase database = BaseDatabase.getDatabase(name);
			if (database != null) {
				path = database.getTableName() + database.getDbName();
			}

			// For extras the start event is tracked even when the database lookup fails, though
			// nothing is started in that case.
			AnalyticsHelper.trackEventWithParam(context, "download_start", "download_start_key_p", from);
			break;
		default:
			Logger.logUnknownType(type);
			break;
		}
		// An empty path, from an unknown type or a missing extra database, means no download is
		// started.
		if (!TextUtils.isEmpty(path)) {
			int version = getVersion(type, name);
			int threadCount = getThreadCount(type, name);
			DownloadDao.DownloadInfo downloadInfo = DownloadDao.queryByName(context, name);
			String cache = GlobalConfig.getCachePath() + "download/";
			DownloadOptions options = new DownloadOptions();
			options.autoStart = autoStart;
			options.needsUpdate = hasUpdate(context, type, name);
			DownloadService download = new DownloadService();
			// The recorded localDownloadedSize is passed as the size already downloaded, and files
			// are cached under the global cache's "download/" folder.
			download.start(context, DictionaryPreloader.CLIENT_ID, DictionaryPreloader.CLIENT_KEY, name, version,
					threadCount, downloadInfo.localDownloadedSize, cache, path, options, new DownloadBroadcaster());
		}
	}

	/** 根据名称停止任务 */
	public static void stopTask(String name) {
		DownloadService download = new DownloadService();
		download.stop(name, new DownloadBroadcaster());
	}

	/** 是否完成下载过程 */
	public static boolean isComplete(int type, String name) {
		// Returns the type's own status flag: needsUpgrade for books, isOutdated for audio and
		// isEnabled for extras. An unknown type or a missing extra database gives false.
		boolean complete = false;
		switch (type) {
		case TYPE_BOOK:
			complete = BookDownloadItem.getInstance(name).needsUpgrade();
			break;
		case TYPE_AUDIO:
			complete = PictureBookDatabase.getInstance(name).isOutdated();
			break;
		case TYPE_EXTRA:
			complete = isExtraReady(name);
			break;
		default:
			Logger.logUnknownType(type);
			break;
		}
		return complete;
	}

	/** 是否有更新 */
	public static boolean hasUpdate(Context context, int type, String name) {
		int version = getVersion(type, name);
		// A local version of 3 and a service version of 4 give true. A local version of 0 returns
		// false without reading the table.
		if (version != 0) {
			DownloadDao.DownloadInfo downloadInfo = DownloadDao.queryByName(context, name);
			return downloadInfo.serviceVersion > version;
		}
		return false;
	}

	/** 删除下载文件 */
	public static void startDelete(Context context, int type, String name) {
		String path = "";
		switch (type) {
		case TYPE_BOOK:
			BookDownloadItem book = BookDownloadItem.getInstance(name);
			// A name already being deleted keeps the path empty, so no second deleter starts for
			// it.
			if (!DownloadDeleter.isDeleting(name)) {
				path = book.getDictDir() + book.getDbFileName();
			}
			break;
		case TYPE_AUDIO:
			PictureBookDatabase audio = PictureBookDatabase.getInstance(name);
			if (!DownloadDeleter.isDeleting(name)) {
				path = audio.getDirectory() + audio.getFileName();
			}
			break;
		case TYPE_EXTRA:
			BaseDatabase database = BaseDatabase.getDatabase(name);
			if (database != null && !DownloadDeleter.isDeleting(name)) {
				path = database.getTableName() + database.getDbName();
			}
			break;
		default:
			Logger.logUnknownType(type);
			break;
		}
		if (!TextUtils.isEmpty(path)) {
			DownloadDeleter deleter = new DownloadDeleter();
			deleter.delete(context, name, path, new DeleteBroadcaster());
		}
	}

	/** 是否离线课本：课本包已在本地，却没有下载记录（不是经下载得到的），不提示下载或更新 */
	public static boolean isOfflineBook(String name) {
		return isFileExists(TYPE_BOOK, name)
				&& TextUtils.isEmpty(DownloadDao.queryByName(GlobalConfig.context, name).resourceName);
	}

	/** 是否正在删除 */
	public static boolean isDeleting(String name) {
		return DownloadDeleter.isDeleting(name);
	}

	/** 是否下载完成 */
	public static boolean isFileComplete(Context context, String name) {
		boolean complete = false;
		DownloadDao.DownloadInfo downloadInfo = DownloadDao.queryByName(context, name);
		String resourceName = downloadInfo.resourceName;
		if (!TextUtils.isEmpty(resourceName)) {
			String downloadUrl = downloadInfo.downloadUrl;
			if (!TextUtils.isEmpty(downloadUrl)) {
				String localPath = GlobalConfig.getCachePath() + "download/";
				// Keeps the URL's last path segment, so a URL ending in "/files/pack.zip" is
				// checked as the cache's "download/pack.zip".
				localPath += downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
				File resource = new File(localPath);
				// Counts as complete when the file exists and is at least as long as the recorded
				// downloaded size. A record with no resource name or URL gives false.
				if (resource.exists() && resource.length() >= downloadInfo.localDownloadedSize) {
					complete = true;
				}
			}
		}
		return complete;
	}

	/** 是否正在下载 */
	public static boolean isPending(String name) {
		return DownloadService.isDownloading(name);
	}

	/** 取消自动下载 */
	public static void disableAutoStart(String name) {
		// Reads the options stored as the service's tag for this name, turns off autoStart and
		// stores them back. The tag must be a DownloadOptions.
		DownloadOptions options = (DownloadOptions) DownloadService.getTag(name);
		options.autoStart = false;
		DownloadService.setTag(name, options);
	}

	/** 获取队列名称 */
	public static List<String> getQueuedTasks() {
		return DownloadService.getTaskNames();
	}

	/** 获取正在被删除的任务 */
	public static List<String> getDeletingTasks() {
		return DownloadDeleter.getDeletingNames();
	}

	/** 判断文件是否存在 */
	public static boolean isFileExists(int type, String name) {
		boolean exists = false;
		switch (type) {
		case TYPE_BOOK:
			BookDownloadItem book = BookDownloadItem.getInstance(name);
			String path = book.getDictDir() + book.getDbFileName();
			exists = new File(path).exists();
			break;
		case TYPE_AUDIO:
			PictureBookDatabase audio = PictureBookDatabase.getInstance(name);
			String path2 = audio.getDirectory() + audio.getFileName();
			exists = new File(path2).exists();
			break;
		case TYPE_EXTRA:
			BaseDatabase database = BaseDatabase.getDatabase(name);
			if (database != null) {
				String path3 = database.getTableName() + database.getDbName();
				exists = new File(path3).exists();
			}
			break;
		default:
			Logger.logUnknownType(type);
			break;
		}
		return exists;
	}

	/**
	 * Books use the category from BookPackageUtils, audio always uses 1, extras use the database's
	 * row count, and anything else gets 0.
	 */
	private static int getThreadCount(int type, String name) {
		int count = 0;
		switch (type) {
		case TYPE_BOOK:
			count = BookPackageUtils.getBookCategory(name);
			break;
		case TYPE_AUDIO:
			count = 1;
			break;
		case TYPE_EXTRA:
			BaseDatabase database = BaseDatabase.getDatabase(name);
			if (database != null) {
				count = database.getRowCount();
			}
			break;
		default:
			Logger.logUnknownType(type);
			break;
		}
		return count;
	}

	private static boolean isExtraReady(String name) {
		BaseDatabase database = BaseDatabase.getDatabase(name);
		return database != null ? database.isEnabled() : false;
	}

}
