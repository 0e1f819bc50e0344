/*
 * Sets the contract for loading images from URL strings, Uris, resource ids or Bitmaps into an
 * ImageView or into an ImageLoaderListener. There are circle, bordered circle, rounded, blur, gif,
 * plain and gallery-thumbnail variants, plus pause and resume. Overloads differ by the host they
 * accept (Activity, Fragment, Context or SmContextWrap) and by whether a fallback drawable id is
 * passed.
 */
package com.galbedex.net.loader.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.sm.db.entity.SmContextWrap;

/**
 * 图片加载的接口，由应用在启动时通过 NetLib.initImageLoader 提供实现（GlideImageLoader），
 * 通过 com.galbedex.net.loader.ImageLoader.getInstance() 取得。
 */
public interface ImageLoader {

    /** 圆形图片 */
    void loadCircle(Activity activity, String url, ImageView iv);
    void loadCircle(Activity activity, String url, ImageView iv, int defaultImage);
    /**
     * This Fragment overload names its host parameter activity even though its type is Fragment.
     */
    void loadCircle(Fragment activity, String url, ImageView iv, int defaultImage);
    /**
     * Takes a resource id instead of a URL, and this form has no default image.
     */
    void loadCircle(Activity activity, int resource, ImageView iv);

    /** 圆形头像，borderColorId 为 0 时不画边框 */
    void loadCircleHead(Activity activity, String url, ImageView iv, int borderColorId, int borderSize);
    void loadCircleHead(Fragment activity, String url, ImageView iv, int borderColorId, int borderSize);
    void loadCircleHead(Activity activity, int resource, ImageView iv, int borderColorId, int borderSize);

    /** 普通加载；带 ImageLoaderListener 的重载把结果交给 listener，listener.getView() 是目标 ImageView */
    void load(Activity activity, String url, int transformsId, ImageView iv);
    /**
     * Argument order differs by source type: these Uri overloads take the ImageView before
     * transformsId. The String overloads take transformsId before the ImageView.
     */
    void load(Activity activity, Uri url, ImageView iv, int transformsId);
    void load(Activity activity, Uri url, int defaultId, ImageLoaderListener<Drawable> listener);
    void load(Fragment fragment, Uri url, ImageView iv, int transformsId);
    void load(Context context, String url, int transformsId, ImageView iv);
    void load(Fragment fragment, String url, ImageView iv);
    void load(Activity activity, String url, ImageView iv);
    void load(Activity activity, String url, ImageView iv, @DrawableRes int defaultResId);
    void load(Fragment fragment, String url, ImageView iv, @DrawableRes int defaultResId);
    /**
     * Despite its name, iv here is an ImageLoaderListener, not a view.
     */
    void load(Activity activity, String url, ImageLoaderListener<Drawable> iv);
    void load(Context context, String url, ImageLoaderListener<Drawable> listener);
    void load(Fragment fragment, String url, ImageLoaderListener<Drawable> listener);
    /**
     * Same as the overload above, with an extra topic string ahead of the URL.
     */
    void load(Fragment fragment, String topic, String url, ImageLoaderListener<Drawable> listener);
    /**
     * Uses SmContextWrap as the host instead of an Activity, Fragment or Context, and defaultResId
     * comes before the listener.
     */
    void load(SmContextWrap contextWrap, String url, int defaultResId, ImageLoaderListener<Drawable> listener);
    void load(Activity activity, String url, int defaultResId, ImageLoaderListener<Drawable> listener);
    void load(Fragment fragment, String url, int defaultResId, ImageLoaderListener<Drawable> listener);

    /** 模糊图片 */
    void loadBlur(Activity activity, Bitmap bitmap, ImageView iv);
    void loadBlur(Fragment fragment, Bitmap bitmap, ImageView iv);
    void loadBlur(Activity activity, String url, ImageView iv);
    void loadBlur(Fragment fragment, String url, ImageView iv);
    /**
     * Only this Fragment URL form and the SmContextWrap form below take an explicit radius; the
     * other loadBlur overloads take none.
     */
    void loadBlur(Fragment fragment, String url, ImageView iv, int radius);
    /**
     * The only blur overload that reports through a listener and takes a default resource.
     */
    void loadBlur(SmContextWrap contextWrap, String url, int radius, int defaultResId, ImageLoaderListener<Drawable> listener);

    /** 以 Bitmap 加载 */
    void loadBitmap(Fragment fragment, String url, ImageView iv);
    void loadBitmap(Activity activity, String url, ImageView iv);

    /** 加载 gif */
    void loadGif(Fragment fragment, String url, ImageLoaderListener<Drawable> iv);
    /**
     * Every loadGif overload delivers to an ImageLoaderListener; none takes an ImageView directly.
     */
    void loadGif(Fragment fragment, String url, @DrawableRes int defaultResId, ImageLoaderListener<Drawable> listener);
    void loadGif(Activity activity, String url, ImageLoaderListener<Drawable> listener);
    void loadGif(Activity activity, String url, int defaultResId, ImageLoaderListener<Drawable> listener);

    /** 以 hostTextView 为模型加载到 iv，isBlur 时模糊 */
    void loadTextView(Activity activity, String url, TextView hostTextView, ImageView iv, boolean isBlur);
    void loadTextView(Fragment fragment, String url, TextView hostTextView, ImageView iv, boolean isBlur);

    /** 圆角图片，radius 单位为 px */
    void loadRound(Activity activity, String url, ImageView iv, float radius);
    /**
     * placeholder is a drawable resource id; the four-argument form has none.
     */
    void loadRound(Activity activity, String url, ImageView iv, float radius, @DrawableRes int placeholder);

    /** 暂停页面的图片请求 */
    void pause(Activity activity);
    /**
     * pause and resume each accept an Activity or a Fragment; neither has a Context form.
     */
    void pause(Fragment fragment);

    /** 恢复页面的图片请求 */
    void resume(Activity activity);
    void resume(Fragment fragment);

    /** 缩略图（相册选择用） */
    void loadThumbnail(Context context, int resId, Drawable placeholder, ImageView imageView, Uri thumbPath);

    /** gif 缩略图（相册选择用） */
    void loadAnimatedGifThumbnail(Context context, int resId, Drawable placeholder, ImageView imageView, Uri thumbPath);

    /** 按 resX x resY 加载图片（相册选择用） */
    void loadImage(Context context, int resX, int resY, ImageView imageView, Uri imagePath);

    /** 按 resX x resY 加载 gif（相册选择用） */
    void loadAnimatedGifImage(Context context, int resX, int resY, ImageView imageView, Uri imagePath);

    /** 从 Uri 加载 gif */
    void loadGifUri(Activity activity, Uri uri, ImageView iv);
}
