/*
 * Drives CameraActivity on Robolectric's shadow camera. The preview surface is announced by hand,
 * and a made-up preview frame carrying a CODE 128 barcode drawn with ZXing is fed to the preview
 * callback. Results are read from the result list once its line is shown. The tests cover search
 * by barcode, cover shot and page shot, and what choosing a result writes to SettingStore and
 * which screen it starts.
 */
package com.melravan.norrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.StartedApp;
import com.melravan.norrazo.book.BookPackageUtils;
import com.melravan.norrazo.book.CatalogQuery;
import com.norrazo.provider.SettingStore;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The camera search reached from choosing a book: a scanned barcode, a cover photo, a page photo. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest extends StartedApp {

	private static final int PREVIEW_WIDTH = 640;
	private static final int PREVIEW_HEIGHT = 480;

	/**
	 * It runs after StartedApp.installApp, so each test's camera starts from a fresh instance.
	 */
	@Before
	public void setUp() throws Exception {
		// The camera manager outlives the application of an earlier test.
		Screens.setStatic(mining.app.zxing.b.e.class, "instance");
	}

	/** The camera opened from the chooser, its preview surface made as the system makes it. */
	private CameraActivity openCamera() {
		// Reaches the camera the way a user does, through the chooser of ChooseBookTest.
		ChooseBookActivity chooser = ChooseBookTest.openChooser(Screens.main());
		Screens.tap(chooser, R.id.choose_book_camera);
		return startPreview(Screens.next(chooser, CameraActivity.class));
	}

	/**
	 * Calls surfaceCreated on each callback registered on the shadow's fake holder, passing the
	 * view's own holder. The idle then lets the work those callbacks post run before the camera is
	 * used.
	 */
	private static CameraActivity startPreview(CameraActivity camera) {
		SurfaceHolder holder = ((SurfaceView) camera.findViewById(R.id.preview_view)).getHolder();
		for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) camera.findViewById(R.id.preview_view)).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Screens.idle();
		return camera;
	}

	/** Shows the camera a CODE 128 barcode of text, turned as a portrait preview frame is. */
	private static void showBarcode(String text) throws Exception {
		// A barcode 400 modules wide and 200 high, drawn into the frame below.
		BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, 400, 200);
		// The frame is 640 * 480 * 3 / 2 = 460800 bytes, the size of a 4:2:0 frame whose first
		// 307200 bytes are luminance. Filling with 0xff makes a white picture.
		byte[] frame = new byte[PREVIEW_WIDTH * PREVIEW_HEIGHT * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 0xff);
		// portrait pixel (px, py) of the 480 x 640 picture lies at landscape (py, 479 - px)
		for (int py = 0; py < code.getHeight(); py++) {
			for (int px = 0; px < code.getWidth(); px++) {
				if (code.get(px, py)) {
					// Each dark module (px, py) goes to landscape row 479 - (px + 40) and column
					// py + 220. With px from 0 to 399 and py from 0 to 199, rows run 439 down to
					// 40 and columns 220 to 419, all inside the luminance part. For example, (0,
					// 0) lands at 439 * 640 + 220 = 281180.
					frame[(PREVIEW_HEIGHT - 1 - (px + 40)) * PREVIEW_WIDTH + py + 220] = 0;
				}
			}
		}
		// The Camera is read from the private "camera" field of the object that d() returns, and
		// its shadow hands the frame to the registered preview callback.
		Field field = mining.app.zxing.b.e.class.getDeclaredField("camera");
		field.setAccessible(true);
		shadowOf((Camera) field.get(mining.app.zxing.b.e.d())).invokePreviewCallback(frame);
	}

	/**
	 * Layout after the line shows is needed so that getChildAt finds rows in the list.
	 */
	private static ListView results(CameraActivity camera) {
		Screens.waitFor(() -> camera.findViewById(R.id.camera_result_line).isShown());
		Screens.layout(camera);
		return (ListView) camera.findViewById(R.id.camera_result_list);
	}

	@Test
	public void scannedBarcodeFindsTheBookWithItsCoverAndSetsIt() throws Exception {
		// The package of the book chosen before is the stored resource.
		SettingStore.setText6(context, "book_pep_3a");
		CameraActivity camera = openCamera();
		showBarcode("9787107000035");
		ListView list = results(camera);
		// The results are drawn over the button bar.
		ViewGroup frame = (ViewGroup) camera.findViewById(R.id.camera_result_line).getParent();
		// A later child is drawn over earlier ones, so the result line's higher index puts it
		// above the buttons.
		assertTrue(frame.indexOfChild(camera.findViewById(R.id.camera_result_line)) > frame.indexOfChild(camera.findViewById(R.id.camera_button_line)));

		assertEquals(1, list.getCount());
		CameraActivity.ResultItem found = (CameraActivity.ResultItem) list.getAdapter().getItem(0);
		// Barcode 9787107000035 matches the fourth-grade book, even though the third-grade package
		// was stored before.
		assertEquals("http://images.example/cover/pep_4a.jpg", found.book.cover);
		View row = list.getChildAt(0);
		assertEquals("英语四年级上册", Screens.text(row, R.id.camera_result_list_item_book_name_text));
		assertEquals("人民教育出版社", Screens.text(row, R.id.camera_result_list_item_book_press_text));
		// A successful scan vibrates for 200 ms.
		assertEquals(200L, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// Setting the found book stores id 4 and resource book_pep_4a, restarts MainActivity with
		// CLEAR_TOP and finishes the camera with result code 1.
		Screens.tap(row.findViewById(R.id.camera_result_list_item_setting_book_tv));
		assertEquals(4, SettingStore.getBookId(context));
		assertEquals("book_pep_4a", BookPackageUtils.getBookResource(context));
		Intent main = shadowOf(camera).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(1, shadowOf(camera).getResultCode());
		assertTrue(camera.isFinishing());
	}

	@Test
	public void barcodeOfNoBookShowsNotFoundAndRetakeScansAgain() throws Exception {
		CameraActivity camera = openCamera();
		// A barcode of no book gives an empty list with the cover empty-view text.
		showBarcode("9780000000000");
		ListView list = results(camera);

		assertEquals(0, list.getCount());
		assertTrue(camera.findViewById(R.id.camera_result_empty_list_view).isShown());
		assertEquals(context.getString(R.string.camera_result_empty_view_cover_text),
				Screens.text(camera.getWindow().getDecorView(), R.id.camera_result_empty_list_view));
		// Retake starts scanning again, so the second barcode is decoded and found. Showing a
		// result alone sets no book, so the id stays 0.
		Screens.tap(camera, R.id.camera_remake_btn);
		showBarcode("9787107000011");
		assertEquals("英语三年级上册", ((CameraActivity.ResultItem) results(camera).getAdapter().getItem(0)).book.name);
		assertEquals(0, SettingStore.getBookId(context));
	}

	@Test
	public void coverPhotoIsSearchedAndItsBookSet() {
		CameraActivity camera = openCamera();
		// Switches to the cover mode before shooting; that shot finds the book with id 1.
		Screens.tap(camera, R.id.tv_shot_cover);
		Screens.tap(camera, R.id.btn_shot);
		ListView list = results(camera);

		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("英语三年级上册", Screens.text(row, R.id.camera_result_list_item_book_name_text));
		Screens.tap(row.findViewById(R.id.camera_result_list_item_setting_book_tv));
		assertEquals(1, SettingStore.getBookId(context));
	}

	@Test
	public void pagePhotoOpensThePageAndWithoutNetworkOnlyTellsSo() {
		SettingStore.setBookId(context, 1);
		// Nothing in the app opens the page search: it is started here as its extra names it.
		Intent intent = new Intent(context, CameraActivity.class).putExtra(CameraActivity.EXTRA_INPUT, CameraActivity.EXTRA_INPUT_PAGE);
		// Built directly with the page extra. setup() runs it to resumed, and startPreview then
		// announces its surface.
		CameraActivity camera = startPreview(Robolectric.buildActivity(CameraActivity.class, intent).setup().get());
		// Offline, the shot is refused with a toast and the loading view stays hidden.
		Screens.connect(context, -1);
		Screens.tap(camera, R.id.btn_shot);
		assertEquals(context.getString(R.string.recognize_net_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, camera.findViewById(R.id.camera_view_loading_info).getVisibility());

		Screens.connect(context, ConnectivityManager.TYPE_WIFI);
		Screens.tap(camera, R.id.btn_shot);
		ListView list = results(camera);
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("英语三年级上册, page 2", Screens.text(row, R.id.camera_result_list_item_book_name_text));
		// Tapping a page result opens TouchReadActivity on that page, page "2" under book id 1 as
		// set at the start, and finishes the camera.
		Screens.tap(row);
		Intent read = shadowOf(camera).getNextStartedActivity();
		assertEquals(TouchReadActivity.class.getName(), read.getComponent().getClassName());
		CatalogQuery.CatalogItem page = (CatalogQuery.CatalogItem) read.getSerializableExtra("detail_info");
		assertEquals("2", page.pageNo);
		assertEquals(1, page.parentId);
		assertTrue(camera.isFinishing());
	}
}
