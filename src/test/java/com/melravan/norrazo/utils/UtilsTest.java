/*
 * Tests CipherUtils.decrypt on blobs built here in its AES format, and FileUtils writing a stream
 * to a cache path derived from a URL, including how that path is resolved back.
 */
package com.melravan.norrazo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A zero-padded 32-byte block pair followed by 5 stray bytes, as the DB readers pass it. */
	private static byte[] encrypt(String text) throws Exception {
		// The text must fit in 32 UTF-8 bytes; "apple 苹果" takes 6 + 6 = 12, and the rest stays
		// zero.
		byte[] plain = new byte[32];
		byte[] bytes = text.getBytes("UTF-8");
		System.arraycopy(bytes, 0, plain, 0, bytes.length);
		Cipher cipher = Cipher.getInstance(CipherUtils.ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CipherUtils.KEY.getBytes("UTF-8"), "AES"));
		// Five extra zero bytes follow the 32 bytes of ciphertext; decrypt is given the length to
		// read, so they are ignored.
		byte[] blob = new byte[37];
		System.arraycopy(cipher.doFinal(plain), 0, blob, 0, 32);
		return blob;
	}

	@Test
	public void decryptReadsWholeBlocksAndDropsZeroPadding() throws Exception {
		assertEquals("apple 苹果", CipherUtils.decrypt(encrypt("apple 苹果"), 32));
	}

	@Test
	public void decryptGivesNullForPartialBlock() throws Exception {
		// A length of 15 is not a whole 16-byte block, so decrypt returns null.
		assertNull(CipherUtils.decrypt(encrypt("apple"), 15));
	}

	@Test
	public void writeStreamSavesUrlUnderDownloadAndPathAsIs() throws Exception {
		GlobalConfig.setCachePath(tmp.getRoot() + "/");
		byte[] data = { 1, 2, 3, 4 };
		String url = "http://host.example/audio/a.mp3?t=1";
		// The query string is dropped, and the file is named by the last path segment under
		// download/.
		FileUtils.writeStream(new ByteArrayInputStream(data), url);
		String path = tmp.getRoot() + "/download/a.mp3";
		assertEquals(path, FileUtils.getResultPath(url));
		assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
		assertEquals(4, FileUtils2.getFileSize(path));
		// A path that is already local resolves to itself.
		assertEquals(path, FileUtils.getResultPath(path));
	}
}
