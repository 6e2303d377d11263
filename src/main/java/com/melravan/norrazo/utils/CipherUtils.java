package com.melravan.norrazo.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes the encrypted text columns of the content databases (book_word.detail,
 * picture_sentence.content and audio_st). Format: the UTF-8 text, padded with zero bytes to a
 * whole number of 16-byte blocks, encrypted with ALGORITHM (AES/ECB/NoPadding) under the 16 ASCII
 * bytes of KEY. Whoever writes such databases encrypts the same way.
 */
public class CipherUtils {

	public static final String ALGORITHM = "AES/ECB/NoPadding";
	public static final String KEY = "norrazoDictKey16";

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * Decrypts the first len bytes of data (a multiple of 16) and drops the trailing zero bytes.
	 * Returns null when they cannot be decrypted.
	 */
	public static String decrypt(byte[] data, int len) {
		try {
			// A new Cipher on each call, since one Cipher instance is not safe to share between
			// threads.
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"));
			// With NoPadding, len must be a multiple of 16; otherwise doFinal throws and null is
			// returned.
			byte[] plain = cipher.doFinal(data, 0, len);
			int end = plain.length;
			// Strips the zero padding: a 5-byte text padded to 16 bytes comes back as those 5
			// bytes. Zero bytes that end the text itself are dropped too.
			while (end > 0 && plain[end - 1] == 0) {
				end--;
			}
			return new String(plain, 0, end, UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
