/*
 * Renders an AppCompatTextView into a Bitmap so Glide can load the view itself as an image. Glide
 * gets a loader from Factory, and buildLoadData keys each request on the view instance. The work
 * is done by the private fetcher: it takes an ARGB_8888 bitmap of the view's current width and
 * height from Glide's bitmap pool, draws the view onto it and returns it as local data. Any
 * exception during that is passed to onLoadFailed instead.
 */
package com.galbedex.net.loader.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.widget.TextView;

import com.debug.log.DebugLog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.galbedex.net.NetLib;

/**
 * 将TextView绘制成一张bitmap供glide加载
 */
public class ViewCacheDrawableModelLoader implements ModelLoader<AppCompatTextView, Bitmap> {

    @Nullable
    @Override
    public ModelLoader.LoadData<Bitmap> buildLoadData(AppCompatTextView model, int width, int height, Options options) {
        // The ObjectKey wraps the view object, so the cache key is the view instance. The
        // requested width and height are ignored, because the bitmap size comes from the view's
        // own laid-out size in the fetcher.
        return new ModelLoader.LoadData<>(new ObjectKey(model), new ViewCacheDrawableFetcher(model));
    }

    @Override
    public boolean handles(AppCompatTextView model) {
        // Every AppCompatTextView is accepted, so this loader claims all such models it is
        // registered for.
        return true;
    }

    private static class ViewCacheDrawableFetcher implements DataFetcher<Bitmap> {
        private static final String TAG = ViewCacheDrawableFetcher.class.getName();
        private TextView view;
        Bitmap result = null;

        ViewCacheDrawableFetcher(TextView view) {
            this.view = view;
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback<? super Bitmap> callback) {
            try {
                // The view must already be laid out; the pool is asked for exactly getWidth() x
                // getHeight(). Anything thrown while getting or drawing the bitmap is caught below
                // and goes to onLoadFailed.
                Bitmap bitmap = Glide.get(NetLib.getContext()).getBitmapPool().get(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // On API levels below 18 the canvas is filled opaque white before the view draws,
                // so transparent parts of the text view come out white instead of see-through.
                if (Build.VERSION.SDK_INT < 18) {//低版本先填充白色背景
                    canvas.drawColor(Color.parseColor("#ffffff"));
                }
                view.draw(canvas);
                result = bitmap;
            } catch (Exception e) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    DebugLog.error("view转图像：" + e.getMessage());
                }
                callback.onLoadFailed(e);
                return;
            }
            // onDataReady is reached only when drawing succeeded. The view reference is dropped
            // afterwards, so a second loadData on the same fetcher would throw inside the try and
            // end in onLoadFailed.
            callback.onDataReady(result);
            view = null;
        }

        /**
         * Nothing to release or cancel: the whole draw happens synchronously inside loadData, and
         * the bitmap is handed to Glide.
         */
        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<Bitmap> getDataClass() {
            return Bitmap.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the data was produced on the device, not fetched remotely.
            return DataSource.LOCAL;
        }
    }

    /**
     * Registered with Glide to map AppCompatTextView models to Bitmap data; build returns a new
     * loader on each call and keeps no state, so teardown has nothing to do.
     */
    public static class Factory implements ModelLoaderFactory<AppCompatTextView, Bitmap> {
        @Override
        public ModelLoader<AppCompatTextView, Bitmap> build(MultiModelLoaderFactory multiFactory) {
            return new ViewCacheDrawableModelLoader();
        }

        @Override
        public void teardown() {

        }
    }

}
