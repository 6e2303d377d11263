/*
 * Checks the textbook catalogue as it is read through the BookDownloadItem singleton. Most tests
 * first install the shipped catalogue with BookPackageUtils.installCatalog, then read books,
 * presses, units and lessons, pages with their anchors, and unit words. Because the singleton
 * lives across tests, setUp first points GlobalConfig's cache path at a fresh temporary folder and
 * then closes the instance, so each test starts from no open catalogue. One test skips the
 * catalogue and builds an in-memory table to check how CatalogQuery caches lesson audio.
 */
package com.melravan.norrazo.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.melravan.norrazo.utils.GlobalConfig;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The textbook catalogue as the screens read it through BookDownloadItem, built by the installer
 * from the shipped asset.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCatalogTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private BookDownloadItem catalog;

	@Before
	public void setUp() {
		// The trailing slash matters, since the path is set as a directory prefix; it is set
		// before the singleton is fetched or the catalogue installed.
		GlobalConfig.setCachePath(folder.getRoot().getPath() + "/");
		catalog = BookDownloadItem.getInstance(BookPackageUtils.INNER_DB_NAME);
		// The instance outlives earlier tests and may still hold their file open.
		catalog.close();
	}

	private void install() {
		// installCatalog reports success as a boolean, so a failed install stops the test here and
		// not at a later, unclear read.
		assertTrue(BookPackageUtils.installCatalog(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void missingCatalogueReadsEmptyUntilInstalled() {
		// Before any install, reads give an empty list or null rather than throwing; the same -1L
		// argument is passed throughout.
		assertEquals(0, catalog.getBooksByGrade(3, -1L).size());
		assertNull(catalog.getBookById(1, -1L));
		assertNull(catalog.getWordRecords(1, -1L));
		install();
		assertTrue(catalog.isUpToDate());
		assertEquals("英语三年级上册", catalog.getBookById(1, -1L).name);
	}

	@Test
	public void findsBooksByGradePressAndBarcode() {
		install();
		HashSet<Integer> presses = new HashSet<Integer>();
		// Collecting press ids in a set ignores order and repeats, so grade 3 must span exactly
		// presses 1 and 2.
		for (BookDao.Book book : catalog.getBooksByGrade(3, -1L)) {
			presses.add(book.pressId);
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2)), presses);
		// This lookup takes no -1L argument; press 1 has two grade 3 books, and the second must be
		// the 3b volume.
		List<BookDao.Book> pep = catalog.getBooksByGradeAndPress(3, 1);
		assertEquals(2, pep.size());
		assertEquals("book_pep_3b", pep.get(1).resource);
		BookDao.Book scanned = catalog.getBookByBarcode("9787513500013", -1L);
		assertEquals("http://images.example/cover/fltrp_3a.jpg", scanned.cover);
		assertEquals("外研版", catalog.getPressById(scanned.pressId).shortName);
		// A barcode with no match gives null, not an empty book.
		assertNull(catalog.getBookByBarcode("0000000000000", -1L));
	}

	@Test
	public void lessonAudioIsCachedFromItsSentencesPartsOnceEachTime() throws Exception {
		// Only the three columns cacheAudioFiles reads are created. Both rows share parent 7 and
		// one audio_uri, and each holds one part of the file.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE catalog (parent_id INTEGER, audio_uri TEXT, audio BLOB)");
		for (String part : new String[] { "first ", "second" }) {
			db.execSQL("INSERT INTO catalog VALUES (7, '[a]/lesson.mp3', ?)", new Object[] { part.getBytes() });
		}
		String path = CatalogQuery.cacheAudioFiles(db, 7);
		// Cached again, as when another sentence of the unit is played.
		assertEquals(path, CatalogQuery.cacheAudioFiles(db, 7));
		// The file holds each part exactly once, in row order, so the second call did not append
		// the parts again.
		assertEquals("first second", new String(Files.readAllBytes(Paths.get(path))));
	}

	@Test
	public void readsUnitAndLessonsOfBook() {
		install();
		List<CatalogQuery.CatalogItem> items = catalog.getCatalogByBook(1, -1L);
		// Book 1 has eight catalogue items, the first being Unit 1 at level 1; its child lessons
		// are level 2.
		assertEquals(8, items.size());
		assertEquals("Unit 1", items.get(0).shortName);
		assertEquals(1, items.get(0).level);
		List<CatalogQuery.CatalogItem> lessons = catalog.getChildCatalog(items.get(0).id, -1L);
		assertEquals(2, lessons.size());
		CatalogQuery.CatalogItem partB = lessons.get(1);
		assertEquals(2, partB.level);
		assertEquals("http://cdn-a.example/book/pep_3a/unit1_b.mp3", partB.audioUri);
		// The lesson's audio segment runs from 5400 to 9100, a span of 3700 in the file's units.
		assertEquals(5400, partB.audioSt);
		assertEquals(9100, partB.audioEn);
	}

	@Test
	public void decodesPageAnchors() {
		install();
		List<PageDao.Page> pages = catalog.getPagesByBook(1);
		assertEquals(5, pages.size());
		assertEquals("http://img.storage.example/page/pep_3a/2.jpg", pages.get(0).imageUri);
		// The first page has two anchors; the box of the second is 480 wide (600 - 120) and 80
		// high (280 - 200).
		assertEquals(2, pages.get(0).anchors.length);
		PageDao.Anchor anchor = pages.get(0).anchors[1];
		// endTime holds the lesson, startTime the sentence and flags its sequence
		assertEquals(Arrays.asList(120, 200, 600, 280, 2, 12, 2), Arrays.asList(anchor.left, anchor.top,
				anchor.right, anchor.bottom, anchor.flags, anchor.startTime, anchor.endTime));
		assertEquals(1, pages.get(1).anchors[0].flags);
	}

	@Test
	public void readsUnitWordsWithDecryptedDetail() {
		install();
		List<WordBookQuery.WordRecord> words = catalog.getWordRecords(1, -1L);
		assertEquals(3, words.size());
		assertEquals("hello", words.get(0).word);
		// The detail is read back as plain text, so the stored value has been decrypted by the
		// time it reaches the record.
		assertEquals("int. 你好", words.get(0).detail);
		assertEquals("n. 铅笔", words.get(2).detail);
		assertTrue(words.get(0).audioUri.startsWith("http://voice-cdn.example/voice/"));
		// The words share a URI prefix but each has its own audio.
		assertNotEquals(words.get(0).audioUri, words.get(1).audioUri);
		assertEquals(Arrays.asList(1, 4), catalog.getUnitIds(1));
	}
}
