package com.melravan.norrazo.utils;

import java.io.File;

/**
 * Facts about a file by path. A missing file gives 0 for both.
 */
public class FileUtils2 {

	public static long getFileSize(String path) {
		// A directory gives an unspecified length.
		return new File(path).length();
	}

	/** Milliseconds since the epoch. */
	public static long getLastModified(String path) {
		return new File(path).lastModified();
	}
}
