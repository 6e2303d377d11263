/*
 * Tests FileUtils3 and related cache code in a temporary cache rooted at yingyu_norrazo/. It
 * covers a book word's audio blob written to the file AudioDownloader resolves for the returned
 * uri, the string hash helper, the free-space check against a package's recorded size using
 * ShadowStatFs, and recursive copy, size, formatting and delete of a folder tree.
 */
package com.melravan.norrazo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melravan.norrazo.book.BookDownloadItem;
import com.melravan.norrazo.download.AudioDownloader;
import com.norrazo.provider.DictProvider;
import com.norrazo.provider.DownloadDao;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileUtils3Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		GlobalConfig.context = context;
		// The trailing slash matters because the tests build paths as getCachePath() plus a
		// relative name.
		GlobalConfig.setCachePath(tmp.getRoot() + "/yingyu_norrazo/");
	}

	@Test
	public void audioUnpackedFromBookIsFoundUnderTheNameTheReaderLooksUp() throws Exception {
		File db = new File(GlobalConfig.getCachePath() + "dict/bookhash.db");
		db.getParentFile().mkdirs();
		SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
		sql.execSQL("CREATE TABLE book_word (_id INTEGER PRIMARY KEY, word TEXT, audio_uri INTEGER, audio BLOB)");
		ContentValues row = new ContentValues();
		row.put("_id", 1);
		row.put("word", "cat");
		row.put("audio_uri", 1);
		row.put("audio", new byte[] { 1, 2, 3 });
		sql.insert("book_word", null, row);
		sql.close();

		// Extracts the audio blob of row 1 from bookhash.db into the cache and returns the uri
		// that getAudioPath maps back to that file.
		String uri = BookDownloadItem.getInstance("bookhash").cacheAudio(1, true);

		File cached = new File(AudioDownloader.getAudioPath(uri));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(cached.toPath()));
		// hashString returns a lowercase hex digest, pinned here for the input "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils3.hashString("abc"));
	}

	@Test
	public void downloadNeedsRoomForTheWholePackage() {
		Robolectric.setupContentProvider(DictProvider.class, DictProvider.AUTHORITY);
		DownloadDao.DownloadInfo info = new DownloadDao.DownloadInfo();
		info.resourceName = "book_space";
		// The package needs 10 MiB, which is 10,485,760 bytes.
		info.resourceSize = 10 * 1024 * 1024;
		DownloadDao.insert(context, info);

		// With ShadowStatFs blocks of 4096 bytes, 100 available blocks give 409,600 bytes, which
		// is less than the package, so the check fails and shows one toast.
		ShadowStatFs.registerStats(tmp.getRoot(), 10000, 100, 100);
		assertFalse(FileUtils3.canDownload(context, "book_space"));
		assertEquals(1, ShadowToast.shownToastCount());

		// 5000 available blocks give 20,480,000 bytes, which is enough for the 10 MiB package.
		ShadowStatFs.registerStats(tmp.getRoot(), 10000, 5000, 5000);
		assertTrue(FileUtils3.canDownload(context, "book_space"));
	}

	@Test
	public void folderIsCopiedMeasuredAndDeletedWithItsSubfolders() throws Exception {
		File source = tmp.newFolder("source");
		new File(source, "sub").mkdirs();
		Files.write(new File(source, "a.bin").toPath(), new byte[1000]);
		// 1000 + 536 = 1536 bytes across two levels, so the size check also shows that the
		// subfolder was copied.
		Files.write(new File(source, "sub/b.bin").toPath(), new byte[536]);
		File target = new File(tmp.getRoot(), "target");

		assertTrue(FileUtils3.copyFolder(source.getPath(), target.getPath()));
		assertEquals(1536, FileUtils3.getFolderSize(target));
		// 1536 / 1024 = 1.5, formatted with one decimal place.
		assertEquals("1.5 KB", FileUtils3.formatSize(FileUtils3.getFolderSize(target), 1));

		// Deletes the subfolder and its file as well as the top folder.
		FileUtils3.deleteFolder(target);
		assertFalse(target.exists());
	}
}
