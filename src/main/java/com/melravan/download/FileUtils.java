/*
 * Static helpers for network state, MD5 hashing, file deletion, copying and positioned file access
 * used by the download code. isNetworkAvailable, md5OfFile, openRandomAccessFile and copyFile
 * catch any failure, as md5Bytes does for a missing MD5 algorithm. Each reports it through
 * AnalyticsHelper.trackVersionedEvent with the location where it was caught, then returns false or
 * null instead of throwing. DownloadTask relies on md5OfFile's lowercase hex for its hash check
 * and on openRandomAccessFile to resume writing at a saved offset.
 */
package com.melravan.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

    /**
     * 获取网络连接状态
     */
    public static boolean isNetworkAvailable(Context context) {
        // A failure, a missing ConnectivityManager or no active network all give false; otherwise
        // the result is whether the active network is connected.
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                result = false;
            } else {
                NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
                if (netWorkInfo == null) {
                    result = false;
                } else {
                    result = netWorkInfo.isConnected();
                }
            }
        } catch (Exception e) {
            StackTraceElement traceElement = ((new Throwable())).getStackTrace()[0];
            String fileInfo = traceElement.getFileName() + ":" + traceElement.getLineNumber();
            String error = e.toString();
            
            AnalyticsHelper.trackVersionedEvent(context, fileInfo, error, "kkdown_error", "error_key");
            
            result = false;
        }
        return result;
    }
    
    /**
     * 求字节流的md5
     */
    public static String md5Bytes(Context context, byte[] a) { 
        // Each digest byte becomes two lowercase hex characters. byte0 >>> 4 & 0xf takes the high
        // nibble, with the mask dropping sign bits from int promotion, and byte0 & 0xf takes the
        // low one, so 0xA3 gives "a3" and the 16 MD5 bytes give 32 characters.
        char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'}; 
        String sum = null;
        try{
            MessageDigest md5 = MessageDigest.getInstance("MD5"); 
            md5.update(a);
            byte[] b = md5.digest();
            char str[] = new char[b.length*2]; 
            int k = 0; 
            for (int i=0; i<b.length; i++) { 
                byte byte0 = b[i]; 
                str[k++] = hexDigits[byte0>>>4 & 0xf]; 
                str[k++] = hexDigits[byte0 & 0xf]; 
            } 
            sum = new String(str); 
        }catch(NoSuchAlgorithmException e){
            StackTraceElement traceElement = ((new Throwable())).getStackTrace()[0];
            String fileInfo = traceElement.getFileName() + ":" + traceElement.getLineNumber();
            String error = e.toString();
            
            AnalyticsHelper.trackVersionedEvent(context, fileInfo, error, "kkdown_error", "error_key");

            sum = null;
        }
        return sum;
    }
    
    /**
     * 求文件的MD5
     */
    public static String md5OfFile(Context context, String filePath){
        char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'}; 
        String sum = null;
        try{
            MessageDigest md5 = MessageDigest.getInstance("MD5"); 
            // Reads in 32 KiB chunks, so the file is hashed without being loaded whole.
            byte[] buf = new byte[32768];
            FileInputStream fis = new FileInputStream(filePath);
            try {
                int numRead = 0;
                while ((numRead = fis.read(buf, 0, buf.length)) != -1) {
                    md5.update(buf, 0, numRead);
                }
            } finally {
                // The stream is closed even when a read fails; that exception then reaches the
                // outer catch and the result is null.
                fis.close();
            }
            byte[] b = md5.digest();
            char str[] = new char[b.length*2]; 
            int k = 0; 
            for (int i=0; i<b.length; i++) { 
                byte byte0 = b[i]; 
                str[k++] = hexDigits[byte0>>>4 & 0xf]; 
                str[k++] = hexDigits[byte0 & 0xf]; 
            } 
            sum = new String(str); 
        }catch(Exception e) {
            StackTraceElement traceElement = ((new Throwable())).getStackTrace()[0];
            String fileInfo = traceElement.getFileName() + ":" + traceElement.getLineNumber();
            String error = e.toString();
            
            AnalyticsHelper.trackVersionedEvent(context, fileInfo, error, "kkdown_error", "error_key");

            sum = null;
        }
        return sum;
    }
    
    /**
     * 递归删除指定目录以及下面的文件、目录和子目录
     */
    public static boolean deleteRecursively(File dir) {
        // A path that doesn't exist returns true. For a directory, only the final delete of the
        // directory itself decides the result, and that delete fails if any child survived.
        boolean result = true;
        if (dir.exists()) {
           if (dir.isFile()) {
               result = dir.delete();
           }else{
               File[] entries = dir.listFiles();
               if (entries != null) {
                    int sz = entries.length;
                    for (int i = 0; i < sz; i++) {
                       // Results for the children are ignored; recursion empties each subdirectory
                       // before it is deleted.
                       if (entries[i].isDirectory()) {
                           deleteRecursively(entries[i]);
                       }else{
                           entries[i].delete();
                       }
                    }
                    result = dir.delete();
               }
           }
        }
        return result;
    }
    
    public static String getFileName(String url){
        // Takes everything after the last '/'. A string without '/' comes back whole, since
        // lastIndexOf gives -1 and substring starts at 0, and a trailing '/' gives an empty name.
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    
    /**
     * 打开一个以seek为起始位置的RandomAccessFile对象
     */
    public static RandomAccessFile openRandomAccessFile(Context context, String fileName, long seek){
        RandomAccessFile randomAccessFile = null;
        try {
            // Mode "rw" creates the file if it is absent. A seek past the end is allowed, and the
            // file grows on the next write.
            randomAccessFile = new RandomAccessFile(new File(fileName), "rw");  
            randomAccessFile.seek(seek);
        } catch (FileNotFoundException e) {
            StackTraceElement traceElement = ((new Throwable())).getStackTrace()[0];
            String fileInfo = traceElement.getFileName() + ":" + traceElement.getLineNumber();
            String error = e.toString();
            
            AnalyticsHelper.trackVersionedEvent(context, fileInfo, error, "kkdown_error", "error_key");
            
            randomAccessFile = null;
        } catch (IOException e) {
            StackTraceElement traceElement = ((new Throwable())).getStackTrace()[0];
            String fileInfo = traceElement.getFileName() + ":" + traceElement.getLineNumber();
            String error = e.toString();
            
            AnalyticsHelper.trackVersionedEvent(context, fileInfo, error, "kkdown_error", "error_key");
            
            randomAccessFile = null;
        }
        return randomAccessFile;
    }
    
    /**
     * copy file
     */
    public static boolean copyFile(Context context, File src, File dst) {
        // Returns true only after every byte has been copied and all streams closed. dst is
        // created or truncated.
        boolean result = false;
        try{
            FileInputStream in = new FileInputStream(src);
            BufferedInputStream bin = new BufferedInputStream(in);
            FileOutputStream out = new FileOutputStream(dst);
            BufferedOutputStream bout = new BufferedOutputStream(out);
            int numRead = 0;
            byte[] buffer = new byte[32768];
            while ((numRead = bin.read(buffer)) != -1) {
                bout.write(buffer, 0, numRead);
            }
            bout.flush();
            bin.close();
            bout.close();
            out.close();
            in.close();
            result = true;
        } catch (Exception e) {
            StackTraceElement traceElement = ((new Throwable())).getStackTrace()[0];
            String fileInfo = traceElement.getFileName() + ":" + traceElement.getLineNumber();
            String error = e.toString();
            
            AnalyticsHelper.trackVersionedEvent(context, fileInfo, error, "kkdown_error", "error_key");
        }
        return result;
    }
}
