/*
 * Downloads a voice through AudioDownloader.downloadAudio and checks the result from both ends:
 * the finished broadcast and the file left in the cache. The download helper sends the cache to a
 * temporary folder and queues the AsyncTask work on a paused executor. It then runs that work and
 * drains the main looper, so the local broadcast has reached the receiver before the list is
 * returned. One test fetches a CDN-style URL after StandIn.start. The other uses a loopback
 * HttpServer that answers in chunks with no length.
 */
package com.melravan.norrazo.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.GlobalConfig;
import standin.StandIn;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioDownloaderTest {

	/**
	 * A new folder is made for each test and deleted after it, so a file cached by one test is
	 * never found by the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		StandIn.stop();
	}

	/** Downloads the voice at url as the word screens do; returns the finished broadcasts. */
	private List<Intent> download(String url) {
		Context context = RuntimeEnvironment.getApplication();
		GlobalConfig.context = context;
		// The path ends in a slash, and the first test expects the file directly under the root's
		// audio folder.
		GlobalConfig.setCachePath(tmp.getRoot().getPath() + "/");
		PausedExecutorService executor = new PausedExecutorService();
		// The AsyncTask background work now waits in this executor until runAll, so the download
		// runs at a known point instead of racing the assertions.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		final List<Intent> finished = new ArrayList<Intent>();
		// The receiver is registered before downloadAudio starts, so a broadcast sent as soon as
		// the work runs is not missed.
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				finished.add(intent);
			}
		}, new IntentFilter("com.melravan.norrazo.action.broadcast_download_voice_finished"));
		new AudioDownloader().downloadAudio(context, url);
		executor.runAll();
		// Work that runAll posted back to the main looper, such as the local broadcast's delivery,
		// runs only when the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		return finished;
	}

	@Test
	public void downloadsVoiceUnderTheNameTheBookDatabasesUse() throws Exception {
		StandIn.start();
		// the voice URL as WordBookQuery builds it
		String url = "http://voice-cdn.example/voice/" + FileUtils3.hashString("apple" + "evoSALT_PLACEHOLDER");
		List<Intent> finished = download(url);

		// Exactly one finished broadcast is expected for a single download.
		assertEquals(1, finished.size());
		assertTrue(finished.get(0).getBooleanExtra("param_download_voice_result", false));
		assertTrue(AudioDownloader.isAudioDownloaded(url));
		// WordBookQuery unpacks book audio to the same name
		File file = new File(tmp.getRoot(), "audio/" + FileUtils3.hashString(url));
		assertEquals(file.getPath(), AudioDownloader.getAudioPath(url));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/tone.mp3")), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aVoiceSentInChunksWithoutALengthIsDownloadedWhole() throws Exception {
		byte[] tone = Files.readAllBytes(Paths.get("stubs/server/data/media/tone.mp3"));
		// Port 0 asks for any free port on loopback; the real port is read back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// A length of 0 makes HttpServer use chunked transfer with no Content-Length, so the
			// downloader has to read to the end of the stream.
			exchange.sendResponseHeaders(200, 0); // chunked
			exchange.getResponseBody().write(tone);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/voice/apple";
			List<Intent> finished = download(url);
			assertTrue(finished.get(0).getBooleanExtra("param_download_voice_result", false));
			assertArrayEquals(tone, Files.readAllBytes(Paths.get(AudioDownloader.getAudioPath(url))));
		} finally {
			// This is in finally so the server stops and frees its port even when an assertion
			// fails.
			server.stop(0);
		}
	}
}
