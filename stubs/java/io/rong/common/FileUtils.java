/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): small file helpers that the app's message
 * handler uses to keep per-message copies of media files.
 */
package io.rong.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Writes data to dirPath/fileName, creating the folder. Returns the file, or null when it
     * could not be written.
     */
    public static File byte2File(byte[] data, String dirPath, String fileName) {
        if (data == null || dirPath == null || fileName == null) {
            return null;
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return file;
        } catch (IOException e) {
            RLog.e("FileUtils", "byte2File: " + e.getMessage());
            return null;
        } finally {
            close(out);
        }
    }

    /**
     * The whole file as bytes, or null when it is missing or unreadable.
     */
    public static byte[] file2byte(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            RLog.e("FileUtils", "file2byte: " + e.getMessage());
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Copies src to dirPath/fileName, creating the folder. Returns the copy, or null on failure.
     */
    public static File copyFile(File src, String dirPath, String fileName) {
        if (src == null || !src.isFile() || dirPath == null || fileName == null) {
            return null;
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File dest = new File(dir, fileName);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return dest;
        } catch (IOException e) {
            RLog.e("FileUtils", "copyFile: " + e.getMessage());
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
