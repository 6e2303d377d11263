/*
 * Computes lowercase hexadecimal SHA-1 digests, either of a file's contents or of a byte array.
 * The file path streams the file through a MessageDigest in chunks and returns an empty string if
 * reading fails. The byte path digests the array in one pass and turns a missing algorithm into a
 * RuntimeException. Both paths format the raw digest with toHex.
 */
package com.melravan.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Sha1Util {

	/**
	 * The argument is used as a file path; when reading fails, digestFile returns null and the
	 * initial empty string is returned.
	 */
	static String sha1OfString(String filename) {
		String result = "";
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA1");
			digest.reset();
			byte[] bytes = digestFile(digest, filename);
			if (bytes != null) {
				result = toHex(bytes);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String sha1OfBytes(byte[] contents) {

		String result = "";
		try {
			byte[] bytes = digestBytes(contents, "SHA1");
			result = toHex(bytes);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new RuntimeException("get sha1 err for byte array");
		}
		return result;
	}

	static byte[] digestBytes(byte[] bytes, String algorithm)
			throws NoSuchAlgorithmException {
		MessageDigest digester = MessageDigest.getInstance(algorithm);
		digester.reset();
		digester.update(bytes);
		byte[] digest = digester.digest();
		return digest;
	}

	private static byte[] digestFile(MessageDigest digest, String filename) {
		byte[] result = null;
		try {
			File file = new File(filename);
			FileInputStream in = new FileInputStream(file);
			// 8 << 12 is 32768, so the file is read in 32 KiB chunks and only the n bytes actually
			// read are fed to the digest.
			byte[] buf = new byte[8 << 12];
			int n;
			while ((n = in.read(buf)) != -1) {
				digest.update(buf, 0, n);
			}
			in.close();
			result = digest.digest();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String toHex(byte[] buffer) {
		StringBuffer sb = new StringBuffer(buffer.length << 1);
		String hex;
		for (int i = 0; i < buffer.length; i++) {
			// Masking with 0xFF stops negative bytes from sign-extending, so byte -1 gives ff
			// rather than ffffffff; a single digit such as a is padded to 0a to keep two
			// characters per byte.
			hex = Integer.toHexString(buffer[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex);
		}
		String result = sb.toString().toLowerCase();
		return result;
	}
}
