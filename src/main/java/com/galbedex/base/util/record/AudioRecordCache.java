/*
 * Reads a whole recording file into memory and returns its bytes as one Base64 string, as used for
 * voice replies.
 */
package com.galbedex.base.util.record;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 录音文件的编码：语音回复以 Base64 文本提交。
 */
public class AudioRecordCache {

    /**
     * 文件内容的 Base64 文本（无换行）。
     *
     * @throws IOException when the file cannot be read
     */
    public static String encodeBase64File(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // NO_WRAP keeps the encoded text on a single line, with no line breaks every 76
            // characters.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            // Closed in finally, so the file is released even when a read fails midway.
            in.close();
        }
    }
}
