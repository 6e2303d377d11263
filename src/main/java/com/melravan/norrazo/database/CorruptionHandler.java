/*
 * Reports a SQLite database that SQLite has flagged as corrupt. onCorruption starts a new thread
 * and returns at once. That thread computes a CRC32 of the file at the database path and sends an
 * analytics event with the path, the checksum and the device model.
 */
package com.melravan.norrazo.database;

import android.annotation.SuppressLint;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.GlobalConfig;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.CRC32;

@SuppressLint("NewApi")
public class CorruptionHandler implements DatabaseErrorHandler {

	private class CorruptionReporter extends Thread {
		private final String path;

		public CorruptionReporter(String p){
			this.path = p;
		}

		@Override
		public void run() {
			super.run();
			// A value of -1 in the report means the file did not exist, and 0 means reading it
			// failed, since computeCrc returns 0 on error.
			long crc = -1;
			File file = new File(path);
			if(file.exists()){
				crc = this.computeCrc(path);
			}
			String msg = this.path + "(CRC32: " + crc + ")(" + Build.MODEL + ")";
			AnalyticsHelper.trackEventWithParam(GlobalConfig.context, "database_corruption3",
					"database_corruption_key1", msg);
		}

		/**
		 * Reads the file in 32 KB chunks into the checksum. Any exception is sent as an error
		 * report tagged with this call site's file and line, and 0 is returned.
		 */
		public long computeCrc(String p){
			long crc = 0;
			try{
				CRC32 checksum = new CRC32();
				byte[] buffer = new byte[32 * 1024];
				FileInputStream input = new FileInputStream(p);
				while(true){
					int l = input.read(buffer, 0, buffer.length);
					if(l == -1){
						break;
					}
					checksum.update(buffer, 0, l);
				}
				input.close();
				crc = checksum.getValue();
			}catch(Exception ex){
				Throwable tx = new Throwable();

				AnalyticsHelper.trackErrorReport(tx.getStackTrace()[0].getFileName() + ":" + tx.getStackTrace()[0].getLineNumber(),
						ex.toString(), "error_report_db", "error_db_key");
			}

			return crc;
		}
	}

	@Override
	public void onCorruption(SQLiteDatabase sqLiteDatabase) {
		String path = sqLiteDatabase.getPath();
		CorruptionReporter reporter = new CorruptionReporter(path);
		reporter.start();
	}
}
