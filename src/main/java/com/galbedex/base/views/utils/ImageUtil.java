/*
 * Loads an image file for upload in two decoding passes. The first pass reads only the dimensions
 * to choose a power-of-two sample size, and the second decodes at that size. A Matrix then applies
 * the exact remaining scale and the EXIF rotation in one copy.
 */
package com.galbedex.base.views.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 上传前读取图片：按采样率缩小到长边不超过 {@link #MAX_SIDE}，并按照片的 EXIF 方向转正。
 */
public class ImageUtil {

    /** 上传图片的最大边长（像素） */
    private static final int MAX_SIDE = 1280;

    /**
     * 读取 srcPath 的图片（缩小并转正），读不出时返回 null
     */
    public static Bitmap getimageIo(String srcPath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, bounds);
        // A missing or unreadable file leaves the bounds at zero or below, so it ends here without
        // a full decode.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample while the sampled long side stays above 2560, so sources over 2560
        // decode to between 1280 and 2560, and the matrix does the rest. Example: 4000x3000 gives
        // sample 2 (2000x1500), then scale 1280/2000 = 0.64 yields 1280x960.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE * 2) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return null;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        if (longSide > MAX_SIDE) {
            float scale = MAX_SIDE / (float) longSide;
            matrix.postScale(scale, scale);
        }
        int degree = readPictureDegree(srcPath);
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        // With no scaling and no rotation, the decoded bitmap is returned as it is.
        if (matrix.isIdentity()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations count as no rotation, as do a missing tag
                // and an unreadable file.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
