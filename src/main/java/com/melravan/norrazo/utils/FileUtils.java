package com.melravan.norrazo.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes downloaded streams to files. A target given as an http(s) URL is saved under
 * "download/" in the app's root directory, named by the URL's last path segment without its
 * query; any other target is used as the file path itself.
 */
public class FileUtils {

	private static final int BUFFER_SIZE = 8192;

	/** Where writeStream puts the file for this target. */
	public static String getResultPath(String target) {
		if (!target.startsWith("http://") && !target.startsWith("https://")) {
			return target;
		}
		int query = target.indexOf('?');
		String path = query < 0 ? target : target.substring(0, query);
		return GlobalConfig.getCachePath() + "download/" + path.substring(path.lastIndexOf('/') + 1);
	}

	/** Copies the stream to getResultPath(target), creating its folder, and closes the stream. */
	public static void writeStream(InputStream in, String target) throws IOException {
		File file = new File(getResultPath(target));
		File parent = file.getParentFile();
		// If the folder cannot be made, the FileOutputStream below throws.
		if (parent != null) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Both streams are closed even when a read or write throws. A partly written file is
			// left behind.
			out.close();
			in.close();
		}
	}
}
