/*
 * Adapts the shared ImageLoader singleton to Matisse's ImageEngine interface, so the photo picker
 * draws its thumbnails and previews through the app's own loader. Each method passes its arguments
 * unchanged to the matching ImageLoader call. The two GIF methods are routed to the animated
 * thumbnail and image loaders instead of the static ones.
 */
package com.galbedex.base.views.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.galbedex.net.loader.ImageLoader;
import com.zhihu.matisse.engine.ImageEngine;

public class TakePhotoGlideEngine implements ImageEngine {
    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        ImageLoader.getInstance().loadThumbnail(context,resize,placeholder,imageView,uri);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        ImageLoader.getInstance().loadAnimatedGifThumbnail(context,resize,placeholder,imageView,uri);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        ImageLoader.getInstance().loadImage(context,resizeX,resizeY,imageView,uri);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        ImageLoader.getInstance().loadAnimatedGifImage(context,resizeX,resizeY,imageView,uri);
    }

    @Override
    public boolean supportAnimatedGif() {
        // Returning true lets the picker call loadGifThumbnail and loadGifImage for animated GIFs
        // instead of the static loaders.
        return true;
    }
}
