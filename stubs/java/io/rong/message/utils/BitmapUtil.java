/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): makes thumbnails of images on this device.
 */
package io.rong.message.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * The image at uri (file or content) scaled so that its longer side is at most sizeLimit,
     * unless that would bring its shorter side under minSize. Null when it cannot be read.
     */
    public static Bitmap getThumbBitmap(Context context, Uri uri, int sizeLimit, int minSize) {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(context, uri, bounds);
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        int longer = Math.max(width, height);
        int shorter = Math.min(width, height);
        float scale = 1f;
        if (longer > sizeLimit) {
            scale = (float) sizeLimit / longer;
            if (shorter * scale < minSize) {
                scale = Math.min(1f, (float) minSize / shorter);
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        while (longer / (sample * 2) >= longer * scale) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap sampled = decode(context, uri, options);
        if (sampled == null || scale >= 1f) {
            return sampled;
        }
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));
        if (sampled.getWidth() == targetWidth && sampled.getHeight() == targetHeight) {
            return sampled;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(sampled, targetWidth, targetHeight, true);
        if (scaled != sampled) {
            sampled.recycle();
        }
        return scaled;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            if ("content".equals(uri.getScheme()) || "android.resource".equals(uri.getScheme())) {
                in = context.getContentResolver().openInputStream(uri);
            } else if (uri.getPath() != null) {
                in = new FileInputStream(uri.getPath());
            } else {
                return null;
            }
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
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
