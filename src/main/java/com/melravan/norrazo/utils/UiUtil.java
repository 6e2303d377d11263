/*
 * Android UI helpers: screen size and unit conversion, resource and toast shortcuts, bitmap/byte
 * conversions, and the flow that opens a catalog item in TouchReadActivity. openWordDetail,
 * openWordDetailAndFinish and openCatalogItem each build or take a CatalogItem and pass through
 * openCatalogItemChecked, which chooses between opening the page, asking the user to change a
 * setting, or showing a toast. The setting prompt uses showConfirmDialog, whose button is handled
 * by DialogClickListener and so opens SettingActivity. The two toast fields are static state
 * shared by every caller.
 */
package com.melravan.norrazo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.melravan.norrazo.R;
import com.melravan.norrazo.book.BookDownloadItem;
import com.melravan.norrazo.book.BookPackageUtils;
import com.melravan.norrazo.book.CatalogQuery.CatalogItem;
import com.melravan.norrazo.activity.TouchReadActivity;
import com.melravan.norrazo.view.ConfirmDialog;
import com.norrazo.provider.SettingStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class UiUtil {
	
	/**
	 * One Toast per length, created with the context of the first call and reused by later calls,
	 * which only change its text and show it again.
	 */
	private static Toast shortToast;
	private static Toast longToast;
	
	public static boolean isLoggedIn(Context context) {
		return SettingStore.getDisplayMode(context) == 1;
	}
	
	public static void openWordDetail(Activity activity, int parentId, String catalogId) {
		// Only pageNo and parentId are set; the other fields stay as a new CatalogItem has them.
		CatalogItem item = new CatalogItem();
		item.pageNo = catalogId;
		item.parentId = parentId;
		openCatalogItemChecked(activity, item, false);
	}

///////////////////////////////////////////////////////////////////////////////
// For Activity
///////////////////////////////////////////////////////////////////////////////
	public static int getScreenWidth(Context context) { 
		// Reads the default display's metrics through WindowManager; the result is in pixels.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).
				getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	public static int getScreenHeight(Context context) { 
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).
				getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	public static boolean isTopActivity(Context context, String activityName) {
		boolean result = false;
		if (context != null && !TextUtils.isEmpty(activityName)) {
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks only for the front task and compares the fully qualified class name of its top
			// activity. A null context, an empty name or an empty task list gives false.
			List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);  
			if (task != null && task.size() > 0) {  
				result = activityName.equals(task.get(0).topActivity.getClassName());
			}  
		}
		
		return result;
	}
	
	
	/**
	 * 
	 * @param activity
	 * @param parentId
	 * @param catalogId
	 * @param isFinish	是否需要关闭activity
	 */
	public static void openWordDetailAndFinish(Activity activity, int parentId, String catalogId, boolean isFinish) {
		// isFinish takes effect only on the paths that start TouchReadActivity; when the dialog or
		// the toast is shown instead, the activity stays open.
		CatalogItem item = new CatalogItem();
		item.pageNo = catalogId;
		item.parentId = parentId;
		openCatalogItemChecked(activity, item, isFinish);
	}
	
	public static void openCatalogItem(Activity activity, CatalogItem item) {
		openCatalogItemChecked(activity, item, false);
	}
	
	private static void openCatalogItemChecked(Activity activity, CatalogItem item, boolean isFinish) {
		// Order of checks: a downloaded book database opens the page with no network check.
		// Otherwise a network is needed. On a mobile network the page opens only if the mobile
		// voice setting is on, and the settings dialog is shown otherwise; any other network opens
		// it directly. With no network a toast is shown.
		if (BookDownloadItem.getInstance(BookPackageUtils.getBookResource(activity)).isDbExists()) {
			startTouchRead(activity, item, isFinish);
			return;
		}
		
		if (NetworkUtils.isNetworkAvailable(activity)) {
			if (NetworkUtils.isMobileNetwork(activity)) {
				if (SettingStore.getMobileVoice(activity)) {
					startTouchRead(activity, item, isFinish);
				} else {
					// No extra click or cancel listener is passed, so the button only opens
					// settings and closes the dialog.
					showConfirmDialog(activity, R.string.dialog_net_play_setting, R.string.go_to_setting, null, null);
				}
			} else {
				startTouchRead(activity, item, isFinish);
			}
		} else {
			showShortToastRes(activity, R.string.main_not_goto_page_dialog_text);
		}
	}
	
	private static void startTouchRead(Activity activity, CatalogItem item, boolean isFinish) {
		Intent intent = new Intent();
		// With FLAG_ACTIVITY_CLEAR_TOP, if a TouchReadActivity is already in the task, the
		// activities above it are closed rather than a second copy being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(activity, TouchReadActivity.class);
		// The item travels under the key "detail_info", and the receiver must use the same key to
		// get it back.
		intent.putExtra("detail_info", item);
		activity.startActivity(intent);
		// Finishing after startActivity closes the caller, so going back from the page does not
		// return to it.
		if (isFinish) {
			activity.finish();
		}
	}
	
	
	public static void setPasswordVisible(EditText editor, boolean visible) {
		if (visible) {
			// HideReturnsTransformationMethod shows the characters plainly;
			// PasswordTransformationMethod masks them.
			editor.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			editor.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}
	
	public static int getColorRes(Context context, int colorRes) {
		return context.getResources().getColor(colorRes);
	}
	
	public static String getStringRes(Context context, int stringRes) {
		return context.getResources().getString(stringRes);
	}
	
	public static String[] getStringArrayRes(Context context, int arrayRes) {
		return context.getResources().getStringArray(arrayRes);
	}
	
	public static void showShortToast(Context context, String messge) {
		if (shortToast == null) {
			shortToast = Toast.makeText(context, messge, Toast.LENGTH_SHORT);
		} else {
			shortToast.setText(messge);
		}
		shortToast.show();
	}
	
	public static void showShortToastRes(Context context, int messageRes) {
		// The string is resolved from the resource on every call, even when the toast already
		// exists.
		if (shortToast == null) {
			shortToast = Toast.makeText(context, getStringRes(context, messageRes), Toast.LENGTH_SHORT);
		} else {
			shortToast.setText(getStringRes(context, messageRes));
		}
		shortToast.show();
	}
	
	public static void showLongToast(Context context, String messge) {
		if (longToast == null) {
			longToast = Toast.makeText(context, messge, Toast.LENGTH_LONG);
		} else {
			longToast.setText(messge);
		}
		longToast.show();
	}
	
	public static void showLongToastRes(Context context, int messageRes) {
		if (longToast == null) {
			longToast = Toast.makeText(context, getStringRes(context, messageRes), Toast.LENGTH_LONG);
		} else {
			// setText(int) takes the resource id directly, so the toast looks the text up itself.
			longToast.setText(messageRes);
		}
		longToast.show();
	}
	
	public static byte[] drawableToBytes(Drawable drawable) {
		byte[] byteDrawable = null;
		// A null drawable gives null; a drawable that is not a BitmapDrawable makes this cast
		// throw ClassCastException.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		if (bd != null) {
			Bitmap bitmap = bd.getBitmap();
			if (bitmap != null) {
				byteDrawable = bitmapToBytes(bitmap);
			}
		}
		return byteDrawable;
	}
	
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		byte[] byteDrawable = null;
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			// Always JPEG at quality 100, so any transparency is lost in the bytes.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
			byteDrawable = byteStream.toByteArray();
			byteStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteDrawable;
	}
	
	public static Bitmap bytesToBitmap(byte[] data) {
		// data must not be null; bytes that do not decode give a null bitmap.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
	
	public static Bitmap loadBitmap(String path) {
		Bitmap result = null;
		try {
			Bitmap bitmap = null;
			File file = new File(path);
			// A missing file, undecodable content or any exception while opening the file all give
			// null.
			if (file.exists()) {
				FileInputStream is = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(is);
			}
			if (bitmap != null) {
				result = bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static int dpToPx(Context context, int dp) {
		// The float result is truncated: 3dp at density 1.5 is 4.5 and comes back as 4. spToPx
		// below truncates the same way.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	public static int spToPx(Context context, int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * The dialog is non-cancelable and shows no cancel button. Its one button always goes through
	 * DialogClickListener, which opens SettingActivity, runs the listener if one is given, and
	 * then dismisses the dialog. The cancel listener is wrapped so that null is allowed.
	 */
	public static void showConfirmDialog(Activity activity, int message, int buttonRes, View.OnClickListener listener,
			DialogInterface.OnCancelListener cancelListener) {
		ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.setPositiveText(buttonRes);
		dialog.setShowCancel(false);
		DialogClickListener clickListener = new DialogClickListener(activity, listener, dialog);
		dialog.setPositiveListener(clickListener);
		DialogCancelListener cl = new DialogCancelListener(cancelListener);
		dialog.setOnCancelListener(cl);
		dialog.show();
	}
}
