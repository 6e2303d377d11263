package com.melravan.norrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.download.DownloadHelper;
import com.melravan.norrazo.view.PictureCardView;
import com.norrazo.provider.DownloadDao;
import standin.StandIn;

import java.io.File;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A picture book's card in the list: download, pause, continue, open; on mobile data it asks first. */
@RunWith(RobolectricTestRunner.class)
public class PictureDownloadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final PausedExecutorService executor = new PausedExecutorService();
	private Context context;

	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	@Before
	public void setUp() throws Exception {
		context = Screens.install(tmp.getRoot());
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	private void connect(int type) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** Runs the queued downloads and delivers their broadcasts. */
	private void run() {
		executor.runAll();
		Screens.idle();
	}

	/**
	 * The first card ("The Little Cat"): its download button, then the prompt's download button,
	 * before the queue has answered.
	 */
	private static PictureCardView askToDownload(PictureListActivity list) {
		PictureCardView card = PictureListTest.cards(list).get(0);
		Screens.tap(card.downloadButton);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("The Little Cat", ((TextView) prompt.findViewById(R.id.download_pic_tv_english)).getText().toString());
		prompt.findViewById(R.id.download_pic_rl_download).performClick();
		assertFalse(prompt.isShowing());
		return card;
	}

	@Test
	public void cardDownloadsPausesContinuesAndOpensTheBook() {
		connect(ConnectivityManager.TYPE_WIFI);
		MainActivity main = Screens.main();
		PictureListActivity list = PictureListTest.openList(main);
		PictureCardView card = askToDownload(list);
		assertTrue(DownloadHelper.isQueued("picture_1"));
		assertEquals(View.VISIBLE, card.pauseButton.getVisibility());

		Screens.tap(card.pauseButton);
		run();
		assertEquals(View.VISIBLE, card.continueButton.getVisibility());
		assertEquals(context.getString(R.string.download_state_pause), card.stateText.getText().toString());
		assertFalse(new File(tmp.getRoot(), "picture_book/picture_1.db").exists());

		Screens.tap(card.continueButton);
		run();
		assertEquals(View.VISIBLE, card.playButton.getVisibility());
		assertTrue(new File(tmp.getRoot(), "picture_book/picture_1.db").exists());
		// the Study tab's card heard of it too
		Screens.layout(main);
		PictureCardView studyCard = Screens.find(main.findViewById(R.id.viewpager), PictureCardView.class);
		assertEquals("The Little Cat", studyCard.englishTitle.getText().toString());
		assertEquals(View.VISIBLE, studyCard.playButton.getVisibility());

		Screens.tap(card.playButton);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(PictureBookActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("picture_1", open.getStringExtra("book_resource"));
		assertEquals("The Little Cat", open.getStringExtra("book_name"));
		assertEquals(1, open.getIntExtra("display_type", 0));
	}

	@Test
	public void onMobileDataTheDownloadWaitsForConsent() {
		connect(ConnectivityManager.TYPE_MOBILE);
		PictureListActivity list = PictureListTest.openList();
		askToDownload(list);
		Dialog consent = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.mobiledata_picture_book_package_download, 1),
				((TextView) consent.findViewById(R.id.text_content)).getText().toString());
		assertFalse(DownloadHelper.isQueued("picture_1"));

		Screens.tap(consent.findViewById(R.id.button_ok));
		assertFalse(consent.isShowing());
		assertTrue(DownloadHelper.isQueued("picture_1"));
		run();
		assertTrue(new File(tmp.getRoot(), "picture_book/picture_1.db").exists());
	}

	@Test
	public void failedDownloadLeavesTheCardPausedFromTheStart() throws Exception {
		connect(ConnectivityManager.TYPE_WIFI);
		PictureListActivity list = PictureListTest.openList();
		PictureCardView card = askToDownload(list);
		String port = System.getProperty("http.proxyPort");
		ServerSocket socket = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		socket.close();
		try {
			run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(View.VISIBLE, card.continueButton.getVisibility());
		assertFalse(new File(tmp.getRoot(), "picture_book/picture_1.db").exists());
		assertEquals(0, DownloadDao.queryByName(context, "picture_1").localDownloadedSize);
	}
}
