/*
 * Lists writable storage volumes with their total and free sizes. Volume paths come from
 * StorageManager's getVolumePaths method, looked up by reflection. Only paths whose lower-cased
 * form contains "sdcard" and whose total size is non-zero are kept. When a volume's root cannot be
 * written, the path falls back to this app's Android/data directory on that volume. The volume is
 * still listed, marked unavailable if that directory cannot be written either. The standard
 * external storage directory is then added when no listed path matches it and its size is above
 * zero.
 */
package com.melravan.norrazo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class StorageUtils {

	public static class VolumeInfo {
		public String path;
		public boolean available;
		public long totalSize;
		public long freeSize;
	}
	public static List<VolumeInfo> listStorageVolumes(Context ctx) {
		StorageManager sm = (StorageManager)ctx.getSystemService(Context.STORAGE_SERVICE);		
		String [] paths = null;
		try {
			Method mGetPaths = sm.getClass().getMethod("getVolumePaths");
			// Any reflection failure is reported and leaves paths null, so the loop is skipped and
			// only the standard external storage can be returned.
			paths = (mGetPaths == null) ? null : (String [])mGetPaths.invoke(sm);
		} catch (NoSuchMethodException e) {
			StackTraceElement el = new Throwable().getStackTrace()[0];
			AnalyticsHelper.trackErrorReport(el.getFileName() + ":" + el.getLineNumber(), e.toString(), "error_report_other", "error_other_utils");
			
		} catch (IllegalArgumentException e) {
			StackTraceElement el = new Throwable().getStackTrace()[0];
			AnalyticsHelper.trackErrorReport(el.getFileName() + ":" + el.getLineNumber(), e.toString(), "error_report_other", "error_other_utils");
		} catch (IllegalAccessException e) {
			StackTraceElement el = new Throwable().getStackTrace()[0];
			AnalyticsHelper.trackErrorReport(el.getFileName() + ":" + el.getLineNumber(), e.toString(), "error_report_other", "error_other_utils");
		} catch (InvocationTargetException e) {
			StackTraceElement el = new Throwable().getStackTrace()[0];
			AnalyticsHelper.trackErrorReport(el.getFileName() + ":" + el.getLineNumber(), e.toString(), "error_report_other", "error_other_utils");
		}
		
		List<VolumeInfo> volumes = new LinkedList<VolumeInfo>();
		if (paths != null) for (String path : paths) {
			if (path.toLowerCase().contains("sdcard")) {
				
				VolumeInfo v = new VolumeInfo();				
				
				v.totalSize = FileUtils3.getTotalSize(path);
				// A path whose total size is zero is dropped entirely.
				if (v.totalSize == 0) {
					continue;
				}
				v.freeSize = FileUtils3.getAvailableSize(path);
				
				// Writability is tested by actually creating a directory, not by checking
				// permission flags.
				if (isWritableDir(path)) {
					v.path = path;
					v.available = true;
					
					volumes.add(v);					
				} else {
					v.path = getAndroidDataPath(ctx, path);
					if (isWritableDir(v.path)) {
						v.available = true;
					} else {
						v.available = false;
					}
					volumes.add(v);
				}
			}
		}
		
		String externalCommonStorage = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!containsPath(volumes, externalCommonStorage) ) {
			// not have standard external storage.
			VolumeInfo v = new VolumeInfo();
			v.totalSize = FileUtils3.getTotalSize(externalCommonStorage);;
			if (v.totalSize > 0) {
				v.freeSize = FileUtils3.getAvailableSize(externalCommonStorage);
				v.path = externalCommonStorage;
				v.available = true;
				volumes.add(v);
			}
		}
	
		return volumes;		
	}
	
	/**
	 * Creates a randomly named subdirectory and deletes it on success; mkdir returns false when
	 * the directory cannot be made there, for example when the parent is missing or not writable.
	 */
	private static boolean isWritableDir(String path) {
		File f = new File(path + "/" + UUID.randomUUID().toString());
		boolean ok = f.mkdir();
		if (ok) f.delete();
		return ok;		
	}
	
	
		
	@SuppressLint("NewApi")
	private static String getAndroidDataPath(Context ctx, String root){
		if (Build.VERSION.SDK_INT >= 19) {
			// The return value is discarded; the returned path is built by string concatenation.
			ctx.getExternalCacheDirs();
		}
		
		return root + "/Android/data/" + ctx.getPackageName(); 
		
	}

	private static boolean containsPath(List<VolumeInfo> volumes, String path){
		for (VolumeInfo v : volumes) {
			// The comparison ignores case, so /MNT/SDCARD matches /mnt/sdcard.
			if (v.path.equalsIgnoreCase(path)) return true;
		}
		return false;
	}
}
