/*
 * Small working replacement of the unserved Matisse picker library (com.zhihu.matisse), written from
 * the app's callers: the image engine the picker would load its thumbnails and previews through.
 * The app only implements it (TakePhotoGlideEngine); no picker entry point is called.
 */
package com.zhihu.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    /** Loads a still thumbnail of uri, resized to resize pixels, showing placeholder until it arrives. */
    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    /** Loads a GIF thumbnail of uri, resized to resize pixels, showing placeholder until it arrives. */
    void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    /** Loads the image at uri, resized to resizeX by resizeY pixels. */
    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    /** Loads the GIF at uri, resized to resizeX by resizeY pixels. */
    void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    /** Whether the GIF methods animate. */
    boolean supportAnimatedGif();
}
