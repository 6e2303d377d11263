/*
 * Builds a small picture-book SQLite file in a temporary cache, with PNG page images and sentence
 * content and audio-start values encrypted in CipherUtils' format. It then opens the file through
 * PictureBookDatabase.getInstance and checks that pages and sentences come back in sequence order,
 * with images decoded and fields decrypted and parsed. Rows are inserted in reverse sequence
 * order, so the results show that ordering follows the sequence column and not the row id.
 */
package com.melravan.norrazo.picturebook.db;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.melravan.norrazo.utils.CipherUtils;
import com.melravan.norrazo.utils.GlobalConfig;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PictureBookDatabaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PictureBookDatabase book;

	@Before
	public void setUp() throws Exception {
		// The file goes in <cache>/picture_book/picture_test.db, and getInstance below is given
		// only the name "picture_test".
		GlobalConfig.setCachePath(tmp.getRoot().getPath() + "/");
		File dir = new File(tmp.getRoot(), "picture_book");
		dir.mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "picture_test.db"), null);
		db.execSQL("CREATE TABLE picture_page (_id INTEGER PRIMARY KEY, book_id INTEGER, sequence INTEGER, img BLOB)");
		db.execSQL("CREATE TABLE picture_sentence (_id INTEGER PRIMARY KEY, page_id INTEGER, sequence INTEGER, content BLOB, audio_st BLOB)");
		// Page 1 has sequence 2 and page 2 has sequence 1, so pages in sequence order start with
		// id 2.
		db.execSQL("INSERT INTO picture_page VALUES (1, 7, 2, ?)", new Object[] { png(4, 3) });
		db.execSQL("INSERT INTO picture_page VALUES (2, 7, 1, ?)", new Object[] { png(4, 3) });
		// Sentence 2 belongs to page 2 and has sequence 1; ordered by sequence it comes first,
		// with audio start 1500.
		db.execSQL("INSERT INTO picture_sentence VALUES (1, 1, 2, ?, ?)", new Object[] { encrypt("Goodbye!"), encrypt("2500") });
		db.execSQL("INSERT INTO picture_sentence VALUES (2, 2, 1, ?, ?)", new Object[] { encrypt("Hello, I am Tom."), encrypt("1500") });
		db.close();
		book = PictureBookDatabase.getInstance("picture_test");
	}

	@After
	public void tearDown() {
		// Closed after each test, because setUp opens a new instance on a new file.
		book.close();
	}

	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank RGB image; only its width and height are checked.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** CipherUtils' documented format: UTF-8 text, zero-padded to whole blocks, AES/ECB under KEY. */
	private static byte[] encrypt(String text) throws Exception {
		byte[] bytes = text.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance(CipherUtils.ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CipherUtils.KEY.getBytes("UTF-8"), "AES"));
		return cipher.doFinal(Arrays.copyOf(bytes, (bytes.length / 16 + 1) * 16));
	}

	@Test
	public void pagesComeInSequenceWithDecodedImages() {
		// The flags are OR'd together to choose which columns are read and filled.
		List<PageTable.PageItem> pages = book.getPages(PageTable.FLAG_BOOK_ID | PageTable.FLAG_IMAGE);

		assertEquals(2, pages.size());
		assertEquals(2, pages.get(0).id);
		assertEquals(7, pages.get(0).bookId);
		assertEquals(4, pages.get(0).image.getWidth());
		// Fetches one page by id 1 and checks the decoded image height.
		assertEquals(3, book.getPage(1, PageTable.FLAG_IMAGE).image.getHeight());
	}

	@Test
	public void sentencesComeInSequenceDecrypted() {
		List<SentenceTable.SentenceRecord> sentences = book.getSentences(
				SentenceTable.FLAG_PAGE_ID | SentenceTable.FLAG_CONTENT | SentenceTable.FLAG_AUDIO_START);

		assertEquals(2, sentences.size());
		assertEquals(2, sentences.get(0).pageId);
		assertEquals("Hello, I am Tom.", sentences.get(0).content);
		// The decrypted text "1500" is returned as the integer 1500.
		assertEquals(1500, sentences.get(0).audioStart);
		assertEquals("Goodbye!", sentences.get(1).content);
	}
}
