/*
 * Image file helpers built on BitmapFactory, ExifInterface and OkHttpUtil. Downloads go through
 * executeGET, keep only bytes that decode as an image, and are written under AppUtil's cache path,
 * named after the URL or its MD5. Scaling and Base64 encoding share decodeScaled and readRotation.
 * Both read the bounds first with inJustDecodeBounds, apply the EXIF rotation, sub-sample by
 * powers of two, then scale with a Matrix. The other helpers capture a View as a bitmap, convert
 * Base64 to files and files to Base64, and resolve file and content Uris to readable paths; file
 * writes go through writeBytes or streams closed by closeQuietly.
 */
package com.galbedex.net.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.net.NetLib;
import com.galbedex.net.base.OkHttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 图片文件工具：下载保存、按尺寸压缩、截取 View、Base64 编解码、Uri 转路径。
 */
public class BitmapUtil {

    /**
     * JPEG quality for both scaled files and Base64-encoded images.
     */
    private static final int JPEG_QUALITY = 90;

    private BitmapUtil() {
    }

    /**
     * 在 io 线程把 url 的图片下载到应用缓存的 image 目录，在主线程把本地路径交给 observer；
     * 失败时交给 observer.onError。
     */
    public static void saveBitmapLocal(final String url, Observer<String> observer) {
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The target directory is AppUtil's cache path for NetLib's context, plus "image".
                String dir = AppUtil.getAppCachePath(NetLib.getContext()) + File.separator + "image";
                String path = saveBitmapLocal(url, dir);
                // The synchronous overload signals failure with "", which becomes an exception
                // here, so the observer gets onError instead of an empty path.
                if (TextUtils.isEmpty(path)) {
                    throw new IOException("save image failed: " + url);
                }
                return path;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 同步下载 url 的图片保存到 dirPath 目录（不要在主线程调用），返回保存的文件路径，失败时返回空字符串。
     * 文件名取链接里的文件名，没有图片扩展名时用链接的 MD5 加 ".jpg"。
     */
    public static String saveBitmapLocal(String url, String dirPath) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dirPath)) {
            return "";
        }
        File dir = new File(dirPath);
        // A missing directory that cannot be created gives "".
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        // The same URL always maps to the same name, so downloading it again overwrites the
        // earlier file.
        File file = new File(dir, imageFileName(url));
        Response response = null;
        try {
            // A non-2xx response arrives as an IOException, already closed, and is caught below.
            response = OkHttpUtil.executeGET(url);
            ResponseBody body = response.body();
            if (body == null) {
                return "";
            }
            // The whole body is read into memory before the image check.
            byte[] bytes = body.bytes();
            // 只保存能解码成图片的内容
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // inJustDecodeBounds reads only the header and allocates no pixels. A body that is not
            // an image, such as an HTML error page, leaves outWidth at -1.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return "";
            }
            writeBytes(file, bytes);
            return file.getPath();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (response != null) {
                // The response is closed on every path, including after the body has been read.
                response.close();
            }
        }
    }

    private static String imageFileName(String url) {
        String name = StringUtil.getNameFromUrl(url);
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".webp") || lower.endsWith(".bmp")) {
            return name;
        }
        return StringUtil.md5(url) + ".jpg";
    }

    /**
     * 把 path 的图片按拍摄方向摆正，并缩小到 maxWidth x maxHeight 以内（保持比例），
     * 以 JPEG 存到应用缓存的 scaled 目录，返回新文件的路径。
     * 图片本来就在尺寸以内且不需要旋转时返回原路径；无法解码时也返回原路径。
     */
    public static String bitmapScaled(String path, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return path;
        }
        int degrees = readRotation(path);
        // Fast path: an image that is already upright and within the limits is returned without
        // re-encoding.
        if (degrees == 0 && bounds.outWidth <= maxWidth && bounds.outHeight <= maxHeight) {
            return path;
        }
        Bitmap bitmap = decodeScaled(path, bounds, maxWidth, maxHeight, degrees);
        if (bitmap == null) {
            return path;
        }
        File dir = new File(AppUtil.getAppCachePath(NetLib.getContext()), "scaled");
        if (!dir.exists() && !dir.mkdirs()) {
            // The decoded bitmap is recycled before returning when the output directory cannot be
            // made.
            bitmap.recycle();
            return path;
        }
        // The name comes from the source path and the limits, so the same request overwrites one
        // file and different limits make different files.
        File out = new File(dir, StringUtil.md5(path + "_" + maxWidth + "x" + maxHeight) + ".jpg");
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os);
            return out.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
            closeQuietly(os);
            // Recycling in finally frees the pixel memory on every exit after decoding.
            bitmap.recycle();
        }
    }

    /** 解码 path 的图片，旋转 degrees 度后缩小到 maxWidth x maxHeight 以内 */
    private static Bitmap decodeScaled(String path, BitmapFactory.Options bounds, int maxWidth, int maxHeight, int degrees) {
        // At 90 or 270 degrees the stored width and height swap, so the limits are compared
        // against the upright size.
        boolean swap = degrees == 90 || degrees == 270;
        int srcWidth = swap ? bounds.outHeight : bounds.outWidth;
        int srcHeight = swap ? bounds.outWidth : bounds.outHeight;
        // 先用 2 的幂次采样，解码出的图不小于目标尺寸
        int sample = 1;
        // The sample doubles only while a further halving would still leave both sides at or above
        // the limits. A 4000x3000 image into 1000x1000 stops at sample 2 (2000x1500), because 3000
        // / 4 = 750 is below 1000.
        while (srcWidth / (sample * 2) >= maxWidth && srcHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        // The decoded size is read back, not computed from the sample, and is swapped the same way
        // as above.
        int width = swap ? decoded.getHeight() : decoded.getWidth();
        int height = swap ? decoded.getWidth() : decoded.getHeight();
        // Capped at 1, so images are never enlarged. The tighter side sets the ratio, which keeps
        // the aspect: 2000x1500 into 1000x1000 gives 0.5, so the result is 1000x750.
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        // Neither rotation nor shrinking is needed, so the sampled bitmap is returned as it is.
        if (scale >= 1f && degrees == 0) {
            return decoded;
        }
        Matrix matrix = new Matrix();
        // Rotation and scale are combined into one matrix, so createBitmap applies both in a
        // single filtered pass.
        matrix.postRotate(degrees);
        matrix.postScale(scale, scale);
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        // createBitmap can return the source itself, so decoded is recycled only when a new bitmap
        // was made.
        if (result != decoded) {
            decoded.recycle();
        }
        return result;
    }

    private static int readRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Any other orientation value, mirrored ones included, maps to 0; a file ExifInterface
            // cannot read also gives 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * 把 view 画成一张图（白底）。isWholeContent 为 true 且 view 是 ViewGroup（例如 ScrollView）时，
     * 高度取全部子 View 的内容高度，超出屏幕的部分也画进来。
     */
    public static Bitmap getBitmapByView(View view, boolean isWholeContent) {
        // Sizes are 0 before layout, which ends in the IllegalStateException below.
        int width = view.getWidth();
        int height = view.getHeight();
        if (isWholeContent && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int contentHeight = 0;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // The content height is the lowest child bottom plus the bottom padding: a child
                // ending at 3000 with 20 px of padding gives 3020.
                contentHeight = Math.max(contentHeight, child.getBottom());
            }
            contentHeight += group.getPaddingBottom();
            // With no children, the view's own height is kept.
            if (contentHeight > 0) {
                height = contentHeight;
            }
        }
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("view has not been laid out");
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 1080x3020 capture needs about 13 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filled white first, so transparent parts of the view come out white.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Uri 对应的本地文件路径：file 类型直接取路径；content 类型先查媒体库的路径，
     * 查不到时把内容复制到应用缓存再返回副本的路径。失败时返回 null。
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated as a plain file path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme) || context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // The "_data" column holds a file path for providers that have it. A provider without
            // it can throw, which is caught below, and the contents are then copied instead.
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // The path is used only if the app can read it; otherwise the contents are copied.
                if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // 没有 _data 列的提供者走下面的复制
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            File dir = new File(AppUtil.getAppCachePath(context), "uri");
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            // The copy is named by the MD5 of the Uri string, with no extension, so the same Uri
            // overwrites its earlier copy.
            File file = new File(dir, StringUtil.md5(uri.toString()));
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getPath();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
            // Both streams are closed on every path, including the early returns.
            closeQuietly(out);
        }
    }

    /**
     * 把 Base64 文本（可带 "data:...;base64," 前缀）解码后写到 path，覆盖已有文件，必要时创建目录。
     */
    public static void base64toFile(String path, String base64) throws IOException {
        if (TextUtils.isEmpty(path) || base64 == null) {
            throw new IOException("empty path or data");
        }
        String data = base64;
        int comma = data.indexOf(',');
        // The prefix is stripped only when the text starts with "data:" and has a comma:
        // "data:image/png;base64,..." keeps what follows the comma.
        if (data.startsWith("data:") && comma > 0) {
            data = data.substring(comma + 1);
        }
        byte[] bytes;
        try {
            bytes = Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Bad Base64 is rethrown as an IOException, so callers handle a single exception type.
            throw new IOException("bad base64 data", e);
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent directories are created; a parent that cannot be made fails before any
        // write.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        writeBytes(file, bytes);
    }

    /**
     * 把 path 的图片缩小到 maxSize x maxSize 以内，以 JPEG 编码成 Base64（不换行）。
     */
    public static String encodeImage2Base64(String path, int maxSize) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("cannot decode image " + path);
        }
        // maxSize limits both width and height, and the EXIF rotation is applied before encoding.
        Bitmap bitmap = decodeScaled(path, bounds, maxSize, maxSize, readRotation(path));
        if (bitmap == null) {
            throw new IOException("cannot decode image " + path);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, bos);
        // The bitmap can be recycled right after compressing, because the JPEG bytes are already
        // in bos.
        bitmap.recycle();
        // NO_WRAP gives a single line with no newline characters.
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /** 文件内容的 Base64（不换行）；读取失败时返回空字符串 */
    public static String doFile2Base64(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // The whole file is held in memory, once as bytes and once as Base64 text.
            return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    private static void writeBytes(File file, byte[] bytes) throws IOException {
        // false means the file is truncated, so older contents never remain after the new bytes.
        OutputStream os = new FileOutputStream(file, false);
        try {
            os.write(bytes);
            os.flush();
        } finally {
            // Errors from write and flush reach the caller; an error on close is ignored.
            closeQuietly(os);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
