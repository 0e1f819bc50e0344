/*
 * Checks that a local file matches an expected MD5 checksum: its bytes are streamed through
 * MessageDigest, and the lowercase hex result is compared with the given string.
 */
package com.galbedex.comment.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具。
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * 校验本地文件：文件存在，且内容的 MD5 与 md5（十六进制，不分大小写）相同时返回 true。
     * 路径或 md5 为空、文件不存在或读取失败都返回 false。
     */
    public static boolean examinnation(String filePath, String md5) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(md5)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return false;
        }
        String fileMd5 = fileMd5(file);
        // trim drops surrounding whitespace from md5, and equalsIgnoreCase accepts upper-case hex.
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5.trim());
    }

    private static String fileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // The file is read in 8 KB chunks, so memory use does not grow with file size.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff avoids sign extension, so byte -1 prints as "ff"; the 16 digest bytes
                // give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            // null makes examinnation return false.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
