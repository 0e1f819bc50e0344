/*
 * Stateless transformation that passes the bitmap to TransformationUtils.centerInside. Its
 * identity and cache key depend only on the class ID, so all instances are interchangeable.
 */
package com.galbedex.net.loader.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 普通图片的变换：比目标尺寸大时按比例缩小到目标尺寸以内，不放大、不裁剪；
 * 目标尺寸为原图尺寸（SIZE_ORIGINAL）时原样返回。
 */
public class SimpleTransformation extends BitmapTransformation {

    private static final String ID = "com.galbedex.net.loader.glide.SimpleTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // centerInside scales down and keeps the aspect ratio: a 2000x1000 image fitted into
        // 500x500 becomes 500x250. An image already inside the bounds is returned as is.
        return TransformationUtils.centerInside(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SimpleTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
