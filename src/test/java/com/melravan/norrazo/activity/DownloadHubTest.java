/*
 * Checks the downloads hub with two mounted storage volumes: moving the app's data folder to the
 * second card when it has room, refusing when it has not, and the entries that open each manager
 * or, with no book chosen, the book chooser. setUp installs the app with its data on the first
 * card, records that card in SettingStore and registers both as volumes. Free space is registered
 * for the first card in setUp and for the second in each move test. moveToSecondCard drives the
 * storage dialog up to the confirmed move and waits for the move's toast; the tests then check
 * files, settings and the cache path.
 */
package com.melravan.norrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.ListView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.service.WorkService;
import com.melravan.norrazo.utils.GlobalConfig;
import com.norrazo.provider.SettingStore;
import standin.StandIn;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * The downloads hub, from the Mine tab: moving the packages to another storage (which ends in the
 * restart WorkService carries out), and the entries to the package managers.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadHubTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the whole class and stopped after its last test, so all tests share one
		// server.
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;
	private File card;
	private File second;

	/** Two cards; the app's data on the first, where the settings say it is. */
	@Before
	public void setUp() throws Exception {
		card = tmp.newFolder("sdcard0");
		second = tmp.newFolder("sdcard1");
		// The app's data folder is yingyu_norrazo on the first card; a successful move carries the
		// whole folder to the second card.
		context = Screens.install(new File(card, "yingyu_norrazo"));
		SettingStore.setSdcardPath(context, card.getPath());
		StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		// Clears the volumes Robolectric lists by default, so the storage dialog shows exactly
		// these two cards in this order; moveToSecondCard relies on that when it picks row 1.
		shadowOf(storage).resetStorageVolumeList();
		for (File root : new File[] { card, second }) {
			shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(root.getName(), root, root.getName(),
					UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
		}
		// Robolectric counts 4096-byte blocks, so 1 << 15 free blocks gives the first card 128 MB.
		ShadowStatFs.registerStats(card, 1 << 16, 1 << 15, 1 << 15);
	}

	/** Chooses the second card in the storage dialog and confirms the move. */
	private void moveToSecondCard(DownloadActivity hub) {
		Screens.tap(hub, R.id.relative_download_path);
		Dialog paths = ShadowDialog.getLatestDialog();
		ListView list = (ListView) paths.findViewById(R.id.list_container);
		// The list only creates its rows once laid out, so the dialog window is measured at 480
		// wide and at most 800 high and laid out by hand before its children are counted.
		View root = paths.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, 480, root.getMeasuredHeight());
		assertEquals(2, list.getChildCount());
		assertEquals("sdcard1", Screens.text(list.getChildAt(1), R.id.text_sdcard_path));
		// Row 1 is the second card; idling lets the confirmation prompt show before its text is
		// read.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Screens.idle();
		assertEquals(hub.getString(R.string.move_package_prompt),
				Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_content));
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
		// Polls until the move reports with a toast, which it does on success and on a shortage
		// alike.
		Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void movingThePackagesCopiesThemAndRestartsTheApp() {
		// The service is created before the move so it is there to take the restart broadcast; its
		// foreground notification id is the sign that it did.
		ShadowService service = shadowOf(Robolectric.buildService(WorkService.class).create().get());
		// 1 << 15 free blocks of 4096 bytes is 128 MB, above the 64 MB the move keeps in hand.
		ShadowStatFs.registerStats(second, 1 << 16, 1 << 15, 1 << 15);
		DownloadActivity hub = Screens.downloads();
		assertEquals(hub.getString(R.string.sdcard_current_path, card.getPath() + "/yingyu_norrazo/"),
				Screens.text(hub.getWindow().getDecorView(), R.id.text_sdcard_usage));

		moveToSecondCard(hub);
		assertEquals(hub.getString(R.string.move_package_successful), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(second, "yingyu_norrazo/dict/norrazo_inner.db").exists());
		// The folder was copied to the second card and then removed from the first.
		assertFalse(new File(card, "yingyu_norrazo").exists());
		assertEquals(second.getPath(), SettingStore.getSdcardPath(context));
		// The cache path follows the new card and keeps its trailing slash.
		assertEquals(second.getPath() + "/yingyu_norrazo/", GlobalConfig.getCachePath());
		assertEquals(hub.getString(R.string.sdcard_current_path, second.getPath() + "/yingyu_norrazo/"),
				Screens.text(hub.getWindow().getDecorView(), R.id.text_sdcard_usage));
		// WorkService took the restart broadcast: in the foreground, it ends the process a second
		// later (the looper is not run that far).
		assertEquals(1, service.getLastForegroundNotificationId());
	}

	@Test
	public void aCardWithoutRoomKeepsThePackagesWhereTheyAre() {
		ShadowService service = shadowOf(Robolectric.buildService(WorkService.class).create().get());
		// 16 MB free: less than the 64 MB the move keeps in hand
		ShadowStatFs.registerStats(second, 1 << 16, 1 << 12, 1 << 12);
		DownloadActivity hub = Screens.downloads();

		moveToSecondCard(hub);
		// Runs whatever work is still posted before checking that nothing moved.
		Screens.idle();
		assertEquals(hub.getString(R.string.move_target_storage_not_enough), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(card, "yingyu_norrazo/dict/norrazo_inner.db").exists());
		assertFalse(new File(second, "yingyu_norrazo").exists());
		assertEquals(card.getPath(), SettingStore.getSdcardPath(context));
		assertEquals(card.getPath() + "/yingyu_norrazo/", GlobalConfig.getCachePath());
		// Zero means the service never went to the foreground, so no restart was asked for.
		assertEquals(0, service.getLastForegroundNotificationId());
	}

	@Test
	public void entriesOpenTheManagersAndWithoutABookTheBookChooser() {
		DownloadActivity hub = Screens.downloads();
		// With no book id in the settings, this entry shows the choose-book prompt instead of
		// opening its manager.
		Screens.tap(hub, R.id.relative_offline_package);
		assertEquals(hub.getString(R.string.dialog_choose_book_text),
				Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_content));
		Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
		Intent choose = shadowOf(hub).getNextStartedActivity();
		assertEquals(ChooseBookActivity.class.getName(), choose.getComponent().getClassName());
		// The chooser is started with EXTRA_FROM set to FROM_DOWNLOAD; the 0 passed here is what
		// the call returns when the extra is missing.
		assertEquals(ChooseBookActivity.FROM_DOWNLOAD, choose.getIntExtra(ChooseBookActivity.EXTRA_FROM, 0));

		// Once a book id is set, the same entry opens the offline package manager directly.
		SettingStore.setBookId(context, 1);
		assertOpens(hub, R.id.relative_offline_package, OfflinePackageActivity.class);
		assertOpens(hub, R.id.relative_download_dict, DictManagerActivity.class);
		assertOpens(hub, R.id.relative_picture_manager, PictureManagerActivity.class);
		assertOpens(hub, R.id.relative_vedio_manager, VedioManagerActivity.class);
	}

	private static void assertOpens(DownloadActivity hub, int entry, Class<?> screen) {
		// getNextStartedActivity takes each started intent off the queue, so successive calls each
		// see the screen their own tap opened.
		Screens.tap(hub, entry);
		assertEquals(screen.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}
}
