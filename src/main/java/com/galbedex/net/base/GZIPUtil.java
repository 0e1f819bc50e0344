/*
 * Gzip helpers over streams: unzip inflates a gzip stream fully into a byte array and turns any
 * I/O failure into a BearException with a user-facing message, while gzip compresses a stream into
 * an in-memory buffer.
 */
package com.galbedex.net.base;

import com.galbedex.sm.db.exception.BearException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZIPUtil {
    public static void gzip(InputStream inputStream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gout = new GZIPOutputStream(out);
            byte[] buf = new byte[1024];
            int num;
            while ((num = inputStream.read(buf)) != -1) {
                gout.write(buf, 0, num);
            }
            // finish writes the gzip trailer before the stream is closed.
            gout.finish();
            gout.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[] unzip(InputStream inputStream) throws BearException {
        GZIPInputStream gzipInputStream = null;
        ByteArrayOutputStream output = null;
        try {
            // The constructor reads the gzip header, so non-gzip input fails here with an
            // IOException.
            gzipInputStream = new GZIPInputStream(inputStream);
            output = new ByteArrayOutputStream();

            byte[] buf = new byte[4096];
            int n;
            // Stops when read returns 0 or -1; both streams are closed in finally too, and closing
            // the GZIPInputStream also closes the caller's stream.
            while ((n = gzipInputStream.read(buf)) > 0) {
                output.write(buf, 0, n);
            }
            gzipInputStream.close();
            output.close();
            return output.toByteArray();

        } catch (IOException e) {
            throw new BearException("数据异常,请您稍后再试,或联系客服");
        } finally {
            try {
                if (gzipInputStream != null)
                    gzipInputStream.close();
                if(output != null){
                    output.close();
                }
            } catch (Exception e) {
            }

        }
    }

}
