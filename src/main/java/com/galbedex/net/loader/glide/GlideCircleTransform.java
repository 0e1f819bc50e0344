/*
 * Crops a bitmap to a circle at the requested size and, when a border is set, strokes a ring just
 * inside the crop. The constructor converts the dp border size to pixels once. That pixel width
 * then drives drawing, equality, hashing and the disk cache key.
 */
package com.galbedex.net.loader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 圆形图片：按目标尺寸居中裁成圆形；borderColor 不为 0 且 borderSize 大于 0 时，
 * 沿圆的边缘画一圈宽 borderSize dp 的边框。
 */
public class GlideCircleTransform extends BitmapTransformation {

    private static final String ID = "com.galbedex.net.loader.glide.GlideCircleTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    @ColorInt
    private final int borderColor;
    /** 边框宽度（px） */
    private final float borderWidth;

    /**
     * @param borderColor 边框颜色，0 表示不画边框
     * @param borderSize  边框宽度（dp）
     */
    public GlideCircleTransform(Context context, @ColorInt int borderColor, int borderSize) {
        this.borderColor = borderColor;
        // Without a Context the density falls back to 1, so borderSize is then used as pixels. At
        // density 3, a 2 dp border becomes 6 px.
        float density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
        this.borderWidth = borderColor == 0 || borderSize <= 0 ? 0f : borderSize * density;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        // A zero width means no border was requested, so the cropped bitmap is returned unchanged.
        if (borderWidth <= 0f) {
            return circle;
        }
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        float size = Math.min(circle.getWidth(), circle.getHeight());
        // A stroke straddles its path, so a radius of (size - stroke) / 2 keeps the stroke inside:
        // size 100 with stroke 6 gives radius 47 and an outer edge at 50. Capping stroke at size /
        // 2 keeps that radius from going negative.
        float stroke = Math.min(borderWidth, size / 2f);
        paint.setStrokeWidth(stroke);
        canvas.drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f, (size - stroke) / 2f, paint);
        canvas.setBitmap(null);
        return circle;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GlideCircleTransform)) {
            return false;
        }
        GlideCircleTransform other = (GlideCircleTransform) o;
        // Compares the pixel width, so the same dp size under different densities counts as a
        // different transformation.
        return other.borderColor == borderColor && other.borderWidth == borderWidth;
    }

    @Override
    public int hashCode() {
        return (ID.hashCode() * 31 + borderColor) * 31 + Float.floatToIntBits(borderWidth);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Writes eight bytes: the color as an int, then the width as a float.
        messageDigest.update(ByteBuffer.allocate(8).putInt(borderColor).putFloat(borderWidth).array());
    }
}
