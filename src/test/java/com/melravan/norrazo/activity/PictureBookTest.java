package com.melravan.norrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.Screens;
import com.melravan.norrazo.view.PictureCardView;
import com.melravan.norrazo.view.PictureCardView2;
import com.norrazo.provider.SettingStore;
import standin.StandIn;

import java.time.Duration;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/** Reading a downloaded picture book: its pages, each sentence with its audio, replay, text, header. */
@RunWith(RobolectricTestRunner.class)
public class PictureBookTest {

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
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// the package's audio, four seconds long to the media player
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
	}

	/** Downloads "The Little Cat" from its card in the list and opens it. */
	private PictureBookActivity openBook() {
		PictureListActivity list = PictureListTest.openList();
		PictureCardView card = PictureListTest.cards(list).get(0);
		Screens.tap(card.downloadButton);
		Dialog prompt = ShadowDialog.getLatestDialog();
		Screens.tap(prompt.findViewById(R.id.download_pic_rl_download));
		executor.runAll();
		Screens.idle();
		Screens.tap(card.playButton);
		PictureBookActivity book = Screens.next(list, PictureBookActivity.class);
		Screens.waitFor(() -> {
			Screens.layout(book);
			return book.adapter.getCount() > 0 && sentence(book, 0).length() > 0;
		});
		return book;
	}

	private static PictureCardView2 page(PictureBookActivity book, int position) {
		ViewPager pager = (ViewPager) book.findViewById(R.id.picture_books_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag())) {
				return (PictureCardView2) pager.getChildAt(i);
			}
		}
		return null;
	}

	private static String sentence(PictureBookActivity book, int position) {
		PictureCardView2 page = page(book, position);
		return page == null ? "" : Screens.text(page, R.id.picture_sentence_tv);
	}

	@Test
	public void readsPageByPageWithSentencesAudioReplayTextAndHeader() {
		PictureBookActivity book = openBook();
		assertEquals("The Little Cat", Screens.text(book.getWindow().getDecorView(), R.id.book_word_title));
		assertEquals(2, book.adapter.getCount());
		assertEquals("This is a little cat.", sentence(book, 0));
		assertTrue(book.shouldShowVolumeDialog());
		Screens.waitFor(() -> ((ImageView) page(book, 0).findViewById(R.id.pictrue_image)).getDrawable() != null);

		book.pager.setCurrentItem(1);
		Screens.waitFor(() -> "The cat likes milk.".equals(sentence(book, 1)));
		assertEquals(View.VISIBLE, page(book, 1).findViewById(R.id.picture_sentence_tv).getVisibility());

		// the home key pauses the reading, replay starts the page again
		book.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		Screens.idle();
		assertFalse(book.shouldShowVolumeDialog());
		Screens.tap(book, R.id.picture_book_btn_replay);
		Screens.waitFor(book::shouldShowVolumeDialog);

		Screens.tap(book, R.id.picture_btn_fanyi);
		assertFalse(SettingStore.getPictureFanyi(context));
		assertEquals(View.INVISIBLE, page(book, 1).findViewById(R.id.picture_sentence_tv).getVisibility());
		Screens.tap(book, R.id.picture_btn_fanyi);
		assertEquals(View.VISIBLE, page(book, 1).findViewById(R.id.picture_sentence_tv).getVisibility());

		View header = book.findViewById(R.id.picture_book_header_line);
		assertEquals(View.VISIBLE, header.getVisibility());
		Screens.tap(page(book, 1));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, header.getVisibility());
		Screens.tap(page(book, 1));
		assertEquals(View.VISIBLE, header.getVisibility());
	}
}
