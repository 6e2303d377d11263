/*
 * Maps URLs to files inside one cache directory under the app cache path, and creates that
 * directory when constructed. Each method turns the URL's bytes into a file name with
 * FileUtils3.toFileName. A file can first be written to a .temp sibling and then moved to the
 * final name with renameToNormal, as ImageLoader does, so that finished files are kept apart from
 * partial ones.
 */
package com.melravan.norrazo.utils.net;

import com.melravan.norrazo.utils.FileUtils3;
import com.melravan.norrazo.utils.GlobalConfig;

import java.io.File;
import java.util.ArrayList;

public class FileCache {

    public static final String IMAGE_PATH = "image";

    private File mCacheDir;

    public FileCache(String path) {
        mCacheDir = new File(GlobalConfig.getCachePath(), path);
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
    }

    public File getFile(String url) {
        // url.getBytes uses the platform default charset, so the same URL gives the same name only
        // under that charset.
        String filename = FileUtils3.toFileName(url.getBytes());
        return new File(mCacheDir, filename);

    }

    public File getTempFile(String url) {
        String filename = FileUtils3.toFileName(url.getBytes()) + ".temp";
        return new File(mCacheDir, filename);

    }

    public boolean renameToNormal(String url) {
        String filename = FileUtils3.toFileName(url.getBytes());
        String tempName = filename + ".temp";
        File newFile = new File(mCacheDir, filename);
        File tempFile = new File(mCacheDir, tempName);
        // This returns the result of File.renameTo, so false means the temp file was not moved.
        return tempFile.renameTo(newFile);

    }

    public boolean isFileExist(String url) {
        String filename = FileUtils3.toFileName(url.getBytes());
        return new File(mCacheDir, filename).exists();
    }

    public String getFileFullPath(String url) {
        String filename = FileUtils3.toFileName(url.getBytes());
        File file = mCacheDir;
        // The path is joined with a literal slash instead of through File, but it names the same
        // file that getFile returns for the URL.
        return file + "/" + filename;
    }

    public boolean deleteFile(String url) {
        String filename = FileUtils3.toFileName(url.getBytes());
        return new File(mCacheDir, filename).delete();
    }

    public File[] listFiles() {
        ArrayList<File> files = new ArrayList<File>();
        innerListFiles(mCacheDir, files);
        return files.toArray(new File[files.size()]);
    }

    public void clear() {
        // This deletes only the direct children of the directory. File.delete fails on a
        // subdirectory that is not empty, although listFiles walks into subdirectories.
        File[] files = mCacheDir.listFiles();
        if (files == null) {
            return;
        }
        //删除所有缓存文件
        for (File f : files)
            f.delete();
    }

    private void innerListFiles(File dir, ArrayList<File> list) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                innerListFiles(f, list);
            } else {
                list.add(f);
            }
        }
    }
}
