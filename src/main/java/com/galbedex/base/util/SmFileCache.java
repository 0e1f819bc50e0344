/*
 * Stores byte streams as files under a cache folder and reads them back by key, with one shared
 * instance built lazily from the application's base context. The key is hashed into the file name,
 * so the same key always reaches the same file and a later put replaces the earlier entry. put is
 * synchronized and writes through a temporary file; getInputStream is not synchronized and only
 * opens whatever file is already there.
 */
package com.galbedex.base.util;

import android.content.Context;

import com.galbedex.base.SmApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件磁盘缓存：以键（如下载地址的路径）的 MD5 为文件名，存放在应用缓存目录的 sm_file_cache 下。
 */
public class SmFileCache {

    private static final String CACHE_DIR = "sm_file_cache";

    /**
     * volatile lets the double-checked locking in getInputStream publish a fully built instance to
     * other threads.
     */
    private static volatile SmFileCache instance;

    private final File dir;

    private SmFileCache(Context context) {
        // getExternalCacheDir gives null when external storage is unavailable, so the internal
        // cache folder is used instead; the folder itself is only created on the first put.
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        dir = new File(base, CACHE_DIR);
    }

    public static SmFileCache getInstance() {
        if (instance == null) {
            synchronized (SmFileCache.class) {
                if (instance == null) {
                    instance = new SmFileCache(SmApplication.getBaseContext());
                }
            }
        }
        return instance;
    }

    private File fileOf(String key) {
        return new File(dir, MD5Util.hashKeyForDisk(key));
    }

    /**
     * 读取缓存；没有缓存时返回 null。The caller closes the stream.
     */
    public InputStream getInputStream(String key) {
        File file = fileOf(key);
        // isFile also rejects a directory at that path; a missing entry gives null rather than an
        // exception.
        if (!file.isFile()) {
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * 把 in 的全部内容写入缓存，返回是否写入成功。The caller keeps and closes in. The data goes to a
     * temporary file first, so a failed write leaves no partial entry.
     */
    public synchronized boolean put(String key, InputStream in) {
        if (in == null) {
            return false;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File target = fileOf(key);
        File temp = new File(dir, target.getName() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Closed here, before the rename, so every byte is flushed; nulling out keeps the
            // finally block from closing it twice.
            out.close();
            out = null;
            // The old entry is removed first because renameTo may not overwrite an existing file;
            // if that delete fails the old entry stays and false is returned.
            if (target.exists() && !target.delete()) {
                return false;
            }
            return temp.renameTo(target);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
            // After a successful rename the temporary file is gone, so this only removes leftovers
            // of a failed write.
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
