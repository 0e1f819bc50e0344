/*
 * Center-crops a bitmap to the requested size, then rounds its corners. The radius is kept as a
 * float and rounded only at transform time.
 */
package com.galbedex.net.loader.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 圆角图片：先按目标尺寸居中裁剪，再把四个角裁成半径为 radius（px）的圆角。
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.galbedex.net.loader.glide.GlideRoundTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final float radius;

    public GlideRoundTransform(float radius) {
        // Any float is accepted; a value that rounds to zero or below leaves only the center crop.
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // Math.round turns 0.4 into 0, which returns only the crop, and turns 2.5 into 3.
        int roundingRadius = Math.round(radius);
        if (roundingRadius <= 0) {
            return cropped;
        }
        return TransformationUtils.roundedCorners(pool, cropped, roundingRadius);
    }

    @Override
    public boolean equals(Object o) {
        // Equality, the hash and the cache key use the raw float. So 2.6 and 3.4 are cached
        // separately, although both round to a 3 px radius.
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + Float.floatToIntBits(radius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
    }
}
