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

import java.io.File;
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

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		// The server is started inside the test and stopped after it, even if an assertion fails.
		StandIn.stop();
	}

	@Test
	public void downloadsVoiceUnderTheNameTheBookDatabasesUse() throws Exception {
		StandIn.start();
		Context context = RuntimeEnvironment.getApplication();
		GlobalConfig.context = context;
		GlobalConfig.setCachePath(tmp.getRoot().getPath() + "/");
		PausedExecutorService executor = new PausedExecutorService();
		// Background work waits until runAll, and results posted to the main looper are delivered
		// only when it is idled.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		final List<Intent> finished = new ArrayList<Intent>();
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				finished.add(intent);
			}
		}, new IntentFilter("com.melravan.norrazo.action.broadcast_download_voice_finished"));
		// the voice URL as WordBookQuery builds it
		String url = "http://voice-cdn.example/voice/" + FileUtils3.hashString("apple" + "evoSALT_PLACEHOLDER");

		new AudioDownloader().downloadAudio(context, url);
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		// Exactly one finished broadcast is expected, with a true result.
		assertEquals(1, finished.size());
		assertTrue(finished.get(0).getBooleanExtra("param_download_voice_result", false));
		assertTrue(AudioDownloader.isAudioDownloaded(url));
		// WordBookQuery unpacks book audio to the same name
		File file = new File(tmp.getRoot(), "audio/" + FileUtils3.hashString(url));
		assertEquals(file.getPath(), AudioDownloader.getAudioPath(url));
		// The saved file matches the served audio byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/tone.mp3")), Files.readAllBytes(file.toPath()));
	}
}
