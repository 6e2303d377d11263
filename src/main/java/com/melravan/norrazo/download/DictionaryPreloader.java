/*
 * Runs a one-off background pass that brings dictionary download records up to date. preload
 * starts an AsyncTask that first sleeps a random whole number of seconds. It then looks up the
 * book's download info for each finished download name and writes its support and service versions
 * back to the download table. Finally it resolves the packages for the three dictionary tables and
 * saves a task for each. All the work happens in doInBackground.
 */
package com.melravan.norrazo.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.melravan.download.DownloadPackageResolver;
import com.melravan.norrazo.book.BookDownloadItem;
import com.melravan.norrazo.book.BookPackageUtils;
import com.melravan.norrazo.book.BookDao.Book;
import com.norrazo.provider.DatabaseInfoTable;
import com.norrazo.provider.DownloadDao;
import com.melravan.norrazo.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Random;

public class DictionaryPreloader {
	
	/**
	 * Client identifier and key passed to DownloadPackageResolver here and to DownloadService by
	 * DownloadHelper.startDownload.
	 */
	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
	public static final String CLIENT_KEY = "YOUR_CLIENT_KEY";
	
	public static void preload(Context context) {
		PreloadTask preloadTask = new PreloadTask(context);
		// From API 11 on, AsyncTask.execute runs tasks one at a time on a shared serial executor,
		// so the thread pool is named explicitly to let this task run alongside others.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			preloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			preloadTask.execute();
		}
	}
	
	private static class PreloadTask extends AsyncTask<Object, Void, Void> {
		
		private final Context appContext;
		
		public PreloadTask(Context context) {
			this.appContext = context;
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			randomDelay();
			ArrayList<String> bookIds = DownloadDao.queryFinishedNames(appContext);
			// A null result skips the book pass, but the three table preloads below still run.
			if (bookIds != null) {
				for (int i = 0; i < bookIds.size(); i++) {
					copyDictionary(appContext, bookIds.get(i));
				}
			}
			preloadTable(appContext, "dictionary", 1);
			preloadTable(appContext, "dictionary_synonym", 1);
			preloadTable(appContext, "dictionary_sentence", 1);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
		/** 查询书籍词库的下载信息并更新版本记录 */
		private void copyDictionary(Context context, String bookId) {
			int version = DownloadHelper.getVersion(DownloadHelper.TYPE_BOOK, bookId);
			Book book = BookDownloadItem.getInstance("norrazo_inner").getBookByResource(bookId, 256L);
			if (book != null) {
				String resource = book.resource;
				int threadCount = BookPackageUtils.getBookCategory(resource);
				DatabaseInfoTable.DownloadBookInfo downloadInfo = DatabaseInfoTable.queryDownloadInfo(context,
						book.id, threadCount, version);
				// Without a download-info row the stored versions for this book are left
				// untouched.
				if (downloadInfo != null) {
					DownloadDao.updateVersions(context, bookId, downloadInfo.supportVersion,
							downloadInfo.serviceVersion);
				}
			}
		}
		
		/** 解析词库表的下载包并保存任务信息 */
		private void preloadTable(Context context, String tableName, int threadCount) {
			int oldVersion = DownloadHelper.getVersion(DownloadHelper.TYPE_EXTRA, tableName);
			DownloadPackageResolver.ResolvedPackage resolve = DownloadPackageResolver.resolve(context, CLIENT_ID, CLIENT_KEY,
					tableName, oldVersion, threadCount);
			DownloadTaskSaver.saveTaskInfo(tableName, resolve, 0);
		}
		
		private void randomDelay() {
			final int max = 12000;
			final int step = 1000;
			Random random = new Random();
			// nextInt(12) yields 0 to 11, so the delay is 0 to 11000 ms in steps of 1000; a draw
			// of 7 waits 7000 ms.
			int delay = random.nextInt(max / step) * step;
			ThreadUtils.sleep(delay);
		}
	}
	
}
