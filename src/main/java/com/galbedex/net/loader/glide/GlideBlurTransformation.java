/*
 * Shrinks a bitmap by an integer factor through a scaled canvas, then blurs the small copy with
 * repeated box blurs over an int pixel array. transform draws the source into a pooled ARGB_8888
 * bitmap and reads its pixels. Each pass runs blurHorizontal from pixels into buffer, then
 * blurVertical from buffer back into pixels, and the result is written back at the end. equals,
 * hashCode and updateDiskCacheKey all depend on radius and sampling, so Glide caches each setting
 * separately.
 */
package com.galbedex.net.loader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 模糊图片：先把图缩小到 1/sampling，再做半径为 radius（px，按缩小后的图计）的模糊。
 * 模糊是三遍盒式模糊（横向、纵向各一次为一遍），效果接近高斯模糊。
 * 返回的是缩小后的图，显示时由 ImageView 放大，放大本身也会让图更柔和。
 */
public class GlideBlurTransformation extends BitmapTransformation {

    private static final String ID = "com.galbedex.net.loader.glide.GlideBlurTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));
    private static final int PASSES = 3;

    private final int radius;
    private final int sampling;

    public GlideBlurTransformation(Context context, int radius, int sampling) {
        // A negative radius becomes 0, which skips blurring. Sampling is raised to at least 1 so
        // the later width / sampling never divides by zero.
        this.radius = Math.max(radius, 0);
        this.sampling = Math.max(sampling, 1);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division drops the remainder: a 101x50 source with sampling 4 gives 25x12. The
        // floor of 1 keeps very small sources from producing a zero-sized bitmap.
        int width = Math.max(toTransform.getWidth() / sampling, 1);
        int height = Math.max(toTransform.getHeight() / sampling, 1);

        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling by 1/sampling makes the whole source fit the smaller bitmap. The filter flag
        // smooths the downscale instead of picking single pixels.
        canvas.scale(1f / sampling, 1f / sampling);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        canvas.setBitmap(null);

        if (radius > 0) {
            // buffer holds each horizontal result. Every pass ends with the vertical blur writing
            // back into pixels, so pixels holds the final image after the loop.
            int[] pixels = new int[width * height];
            int[] buffer = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // 每遍半径取 radius/PASSES，三遍叠加的模糊程度接近半径 radius
            int passRadius = Math.max(1, radius / PASSES);
            for (int i = 0; i < PASSES; i++) {
                blurHorizontal(pixels, buffer, width, height, passRadius);
                blurVertical(buffer, pixels, width, height, passRadius);
            }
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        return bitmap;
    }

    /** 每行取 [x-r, x+r] 的平均（越界的取边缘像素），in 写到 out */
    static void blurHorizontal(int[] in, int[] out, int width, int height, int r) {
        // Keeps a running sum per channel over a window of div pixels, so each output pixel costs
        // the same work whatever r is. The first loop fills the window for x = 0, where clamping
        // counts the edge pixel r + 1 times. With r = 1, div is 3 and each sum is at most 765.
        int div = 2 * r + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + clamp(i, width)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[row + x] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                // Slides the window one step right: the pixel at x - r leaves and the one at x + r
                // + 1 enters, both clamped to the row.
                int pOut = in[row + clamp(x - r, width)];
                int pIn = in[row + clamp(x + r + 1, width)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    /** 每列取 [y-r, y+r] 的平均（越界的取边缘像素），in 写到 out */
    static void blurVertical(int[] in, int[] out, int width, int height, int r) {
        int div = 2 * r + 1;
        // Uses the same sliding-sum scheme as blurHorizontal but walks each column, stepping by
        // width between rows.
        for (int x = 0; x < width; x++) {
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[clamp(i, height) * width + x];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int y = 0; y < height; y++) {
                out[y * width + x] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int pOut = in[clamp(y - r, height) * width + x];
                int pIn = in[clamp(y + r + 1, height) * width + x];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int size) {
        return i < 0 ? 0 : (i >= size ? size - 1 : i);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GlideBlurTransformation)) {
            return false;
        }
        GlideBlurTransformation other = (GlideBlurTransformation) o;
        return other.radius == radius && other.sampling == sampling;
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields that equals compares, so equal instances get equal hashes.
        return (ID.hashCode() * 31 + radius) * 31 + sampling;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Writes eight bytes, radius then sampling, as big-endian ints.
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(sampling).array());
    }
}
