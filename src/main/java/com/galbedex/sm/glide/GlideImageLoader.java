/*
 * Implements the app's ImageLoader interface on top of Glide, with one shared object handed out by
 * getInstance. Most loads follow the same path. First they return early on a null host or view, or
 * on a finishing activity. Then checkUrlTag compares the URL stored on the view to decide whether
 * to clear its previous request. Next they build RequestOptions from one of three static option
 * bases, through buildSimpleOptions, buildCircleOptions or directly. Finally the request starts
 * either into the ImageView or into a DrawableImageViewTarget that reports to an
 * ImageLoaderListener. The topic overload of load chains a second request through loadInternal,
 * and pause and resume act on the host's Glide request manager.
 */
package com.galbedex.sm.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.net.loader.glide.GlideBlurTransformation;
import com.galbedex.net.loader.glide.GlideCircleTransform;
import com.galbedex.net.loader.glide.GlideRoundTransform;
import com.galbedex.net.loader.glide.ImageLoader;
import com.galbedex.net.loader.glide.ImageLoaderListener;
import com.galbedex.net.loader.glide.SimpleTransformation;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.SmContextWrap;

/**
 * Apart from the singleton instance and the three static option bases, the only state is per view:
 * the URL tag under R.id.imageloader_url, written by checkUrlTag.
 */
public class GlideImageLoader implements ImageLoader {

    /**
     * Base options for loadCircleHead: circle-head default icon as placeholder and error plus
     * circleCrop. The loadCircleHead overloads use this object directly and add a bordered
     * GlideCircleTransform on top.
     */
    private static com.bumptech.glide.request.RequestOptions circleHeadOptions = new com.bumptech.glide.request.RequestOptions()
            .placeholder(R.drawable.icon_head_circle_default)
            .error(R.drawable.icon_head_circle_default)
            .circleCrop()
            ;

    /**
     * Base for ordinary loads. buildSimpleOptions and the three-argument Activity load clone it,
     * so its vertical icon is only a starting value that callers' placeholder and error calls
     * replace.
     */
    private static com.bumptech.glide.request.RequestOptions placeholderOptions = new com.bumptech.glide.request.RequestOptions()
            .placeholder(R.drawable.icon_default_vertical)
            .error(R.drawable.icon_default_vertical)
            ;

    /**
     * Same icons as placeholderOptions; buildCircleOptions builds from this object.
     */
    private static com.bumptech.glide.request.RequestOptions fallbackOptions = new com.bumptech.glide.request.RequestOptions()
            .placeholder(R.drawable.icon_default_vertical)
            .error(R.drawable.icon_default_vertical)
            ;

    /**
     * Returns a clone of placeholderOptions with SimpleTransformation and a size taken from the
     * view's layout params. Glide then decodes to that size instead of measuring the view. Glide
     * keeps one transformation per resource type, so a later transform call by a caller replaces
     * SimpleTransformation.
     */
    public static com.bumptech.glide.request.RequestOptions buildSimpleOptions(ImageView view) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Negative sizes are MATCH_PARENT (-1) and WRAP_CONTENT (-2). For those, or when the view
        // has no layout params yet, override with Integer.MIN_VALUE (Glide's original-size value)
        // applies to both dimensions, so the image loads at its own size. Example: width 120 and
        // height -2 take this branch.
        if (lp == null || lp.height < 0 || lp.width < 0) {
            return placeholderOptions.clone().transform(new SimpleTransformation())
                    .override(Integer.MIN_VALUE);
        }
        // Example: layout params of 120 by 80 pixels give override(120, 80). A width or height of
        // 0 is not negative and passes through unchanged.
        return placeholderOptions.clone().transform(new SimpleTransformation())
                .override(lp.width, lp.height);
    }

    /**
     * Same size rule as buildSimpleOptions, but built from fallbackOptions with a
     * GlideCircleTransform whose two border arguments are 0. Every caller in this class then sets
     * its own placeholder, error and GlideCircleTransform on the returned options.
     */
    public static com.bumptech.glide.request.RequestOptions buildCircleOptions(Context context, ImageView view) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null || lp.height < 0 || lp.width < 0) {
            return fallbackOptions
                    .transform(new GlideCircleTransform(context, 0, 0))
                    .override(Integer.MIN_VALUE);
        }
        return fallbackOptions
                .transform(new GlideCircleTransform(context, 0, 0))
                .override(lp.width, lp.height);
    }

    private GlideImageLoader() {
    }

    private static GlideImageLoader instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards; with the
     * constructor private, this is the only way to obtain one.
     */
    public static GlideImageLoader getInstance() {
        if (instance == null) {
            instance = new GlideImageLoader();
        }
        return instance;
    }

    /**
     * 加载圆形图片
     */
    @Override
    public void loadCircle(Activity activity, String url, ImageView iv) {
        // A null activity or view, or a finishing activity, ends the call before any request is
        // bound to that activity.
        if (activity == null || iv == null || activity.isFinishing()) {
            return;
        }
        // The view is cleared only when its tag held a different URL; checkUrlTag has already
        // stored the new one. Clearing puts the old request's placeholder into the view, so
        // skipping it on a repeated URL keeps the current image visible until the new request
        // delivers.
        if (!checkUrlTag(iv, url)) {
            GlideHelper.with(activity).clear(iv);
        }
        // The circle-head default icon is set as placeholder and error over the vertical icon from
        // fallbackOptions, and the circle transform again has zero border arguments.
        GlideHelper.with(activity)
                .load(url)
                .apply(buildCircleOptions(activity, iv)
                        .placeholder(R.drawable.icon_head_circle_default)
                        .error(R.drawable.icon_head_circle_default)
                        .transform(new GlideCircleTransform(activity, 0, 0)))
                .into(iv);
    }

    /**
     * 加载一个带有默认图片的圆形图片
     */
    @Override
    public void loadCircle(Activity activity, String url, ImageView iv, int defaultImage) {
        // Same flow as the URL overload above, but the caller's drawable resource is both
        // placeholder and error image.
        if (activity == null || iv == null || activity.isFinishing()) {
            return;
        }
        if (!checkUrlTag(iv, url)) {
            GlideHelper.with(activity).clear(iv);
        }
        GlideHelper.with(activity)
                .load(url)
                .apply(buildCircleOptions(activity, iv)
                        .placeholder(defaultImage)
                        .error(defaultImage)
                        .transform(new GlideCircleTransform(activity, 0, 0)))
                .into(iv);
    }

    /**
     * Fragment overloads check only for null arguments, and the transform's context comes from
     * fragment.getContext().
     */
    @Override
    public void loadCircle(Fragment activity, String url, ImageView iv, int defaultImage) {
        if (activity == null || iv == null) {
            return;
        }
        if (!checkUrlTag(iv, url)) {
            GlideHelper.with(activity).clear(iv);
        }
        // Only this overload builds the request through Glide instead of GlideHelper.
        Glide.with(activity)
                .load(url)
                .apply(buildCircleOptions(activity.getContext(), iv)
                        .placeholder(defaultImage)
                        .error(defaultImage)
                        .transform(new GlideCircleTransform(activity.getContext(), 0, 0)))
                .into(iv);
    }

    /**
     * Resource loads skip checkUrlTag, so the view keeps the last URL stored in its tag. A later
     * URL load matching that old tag therefore does not clear the view first.
     */
    @Override
    public void loadCircle(Activity activity, int resource, ImageView iv) {
        if (activity == null || iv == null || activity.isFinishing()) {
            return;
        }

        // Placeholder and error id 0 mean no image for either, replacing the vertical icon from
        // fallbackOptions.
        GlideHelper.with(activity)
                .load(resource)
                .apply(buildCircleOptions(activity, iv)
                        .placeholder(0)
                        .error(0)
                        .transform(new GlideCircleTransform(activity, 0, 0)))
                .into(iv)
        ;


    }


    /**
     * 可以设置边框以及边框的颜色
     * 加载圆形图片
     *
     * @param borderColorId 0 为不设置边框
     */
    @Override
    public void loadCircleHead(Activity activity, String url, ImageView iv, int borderColorId, int borderSize) {
        // As with the other circle loads, a null argument or finishing activity returns before any
        // colour lookup.
        if (activity == null || iv == null || activity.isFinishing()) {
            return;
        }
        // A border colour id of 0 maps to colour int 0 without a resource lookup. Any other id
        // goes, with the activity, to ScreenUtils.getColorFromRes. The resulting int and
        // borderSize go into GlideCircleTransform.
        @ColorInt int borderColor = borderColorId == 0 ? 0 : ScreenUtils.getColorFromRes(activity, borderColorId);

        // Tag check happens after the colour is resolved; the order has no effect on the request.
        if (!checkUrlTag(iv, url)) {
            GlideHelper.with(activity).clear(iv);
        }
        // Options come from circleHeadOptions rather than buildCircleOptions, so no layout-param
        // size override is set and Glide sizes the image from the view.
        GlideHelper.with(activity).load(url)
                .apply(
                        circleHeadOptions
                                .placeholder(R.drawable.icon_head_circle_default)
                                .error(R.drawable.icon_head_circle_default)
                                .transform(new GlideCircleTransform(activity, borderColor, borderSize)))
                .into(iv)
        ;
    }

    /**
     * Fragment variant with the same colour rule, using fragment.getContext() for the lookup and
     * the transform.
     */
    @Override
    public void loadCircleHead(Fragment activity, String url, ImageView iv, int borderColorId, int borderSize) {
        if (activity == null || iv == null) {
            return;
        }
        int c = 0;
        // c is 0 here, so the rule matches the Activity overload: id 0 gives colour 0.
        @ColorInt int borderColor = borderColorId == 0 ? c : ScreenUtils.getColorFromRes(activity.getContext(), borderColorId);

        if (!checkUrlTag(iv, url)) {
            GlideHelper.with(activity).clear(iv);
        }
        GlideHelper.with(activity)
                .load(url)
                .apply(circleHeadOptions
                        .placeholder(R.drawable.icon_head_circle_default)
                        .error(R.drawable.icon_head_circle_default)
                        .transform(new GlideCircleTransform(activity.getContext(), borderColor, borderSize)))
                .into(iv);
    }

    /**
     * Draws a drawable resource with the bordered circle transform. Like the other resource loads,
     * it neither checks nor updates the view's URL tag.
     */
    @Override
    public void loadCircleHead(Activity activity, int resource, ImageView iv, int borderColorId, int borderSize) {
        if (activity == null || iv == null || activity.isFinishing()) {
            return;
        }
        @ColorInt int borderColor = borderColorId == 0 ? 0 : ScreenUtils.getColorFromRes(activity, borderColorId);

        GlideHelper.with(activity)
                .load(resource)
                .apply(circleHeadOptions
                        .placeholder(R.drawable.icon_head_circle_default)
                        .error(R.drawable.icon_head_circle_default)
                        .transform(new GlideCircleTransform(activity, borderColor, borderSize))
                )
                .into(iv);


    }


    /**
     * transformsId serves only as placeholder and error drawable; the image itself gets
     * buildSimpleOptions' size and SimpleTransformation.
     */
    @Override
    public void load(Activity activity, String url, int transformsId, ImageView iv) {
        if (activity == null || iv == null || activity.isFinishing()) {
            return;
        }
        if (!checkUrlTag(iv, url)) {
            GlideHelper.with(activity).clear(iv);
        }
        GlideHelper.with(activity).load(url)
                .apply(buildSimpleOptions(iv)
                        .placeholder(transformsId)
                        .error(transformsId))
                .into(iv)
        ;
    }

    /**
     * Uri variant; the tag is taken from the URI's path, not the whole URI.
     */
    @Override
    public void load(Activity activity, Uri url, ImageView iv, int transformsId) {
        if (activity == null || iv == null || activity.isFinishing()) {
            return;
        }
        if (!checkUrlTag(iv, url.getPath())) {
            GlideHelper.with(activity).clear(iv);
        }
        GlideHelper.with(activity).load(url)
                .apply(buildSimpleOptions(iv)
                        .placeholder(transformsId)
                        .error(transformsId))
                .into(iv)
        ;
    }

    /**
     * Listener variant for a Uri: the target view comes from listener.getView(), and the request's
     * outcome is reported to the listener.
     */
    @Override
    public void load(Activity activity, Uri url, int defaultId, final ImageLoaderListener<Drawable> listener) {
        // listener.getView() must be non-null, because every later step (tag, clear, options and
        // target) uses that view.
        if (activity == null || listener == null || listener.getView() == null || activity.isFinishing()) {
            return;
        }
        if (!checkUrlTag(listener.getView(), url.getPath())) {
            GlideHelper.with(activity).clear(listener.getView());
        }
        GlideHelper.with(activity).load(url)
                .apply(buildSimpleOptions(listener.getView())
                        .placeholder(defaultId)
                        .error(defaultId))
                .into(new com.bumptech.glide.request.target.DrawableImageViewTarget(listener.getView()) {
                    // super.onLoadFailed puts the error drawable into the view before the listener
                    // is told of the failure.
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        listener.onLoadFailed();
                    }

                    // This override skips super, so the loaded drawable goes to listener.onSuccess
                    // and this target does not put it into the view. Placeholder and error images
                    // still reach the view through Glide's separate drawable path. Glide's
                    // image-view target also calls setResource with null when a load starts, fails
                    // or is cleared, and the null check keeps those calls from reaching onSuccess.
                    @Override
                    protected void setResource(@Nullable Drawable resource) {
                        if (resource != null) {
                            listener.onSuccess(resource);
                        }
                    }
                })
        ;
    }

    /**
     * Fragment counterpart of the Uri load, with the same path-based tag and no lifecycle check.
     */
    @Override
    public void load(Fragment fragment, Uri url, ImageView iv, int transformsId) {
        if (fragment == null || iv == null) {
            return;
        }
        if (!checkUrlTag(iv, url.getPath())) {
            GlideHelper.with(fragment).clear(iv);
        }
        GlideHelper.with(fragment).load(url)
                .apply(buildSimpleOptions(iv)
                        .placeholder(transformsId)
                        .error(transformsId))
                .into(iv)
        ;
    }

    /**
     * Context-based variant, guarded only against null because a plain Context has no finishing
     * state.
     */
    @Override
    public void load(Context context, String url, int transformsId, ImageView iv) {
        if (context == null || iv == null) {
            return;
        }
        if (!checkUrlTag(iv, url)) {
            GlideHelper.with(context).clear(iv);
        }
        GlideHelper.with(context).load(url)
                .apply(buildSimpleOptions(iv)
                        .placeholder(transformsId)
                        .error(transformsId))
                .into(iv)
        ;
    }

    /**
     * Always clears the view's previous request without consulting or updating the URL tag. It
     * then loads the bitmap with simple options and no placeholder or error image.
     */
    @Override
    public void loadBlur(Activity activity, Bitmap bitmap, ImageView iv) {
        if (activity == null || iv == null || activity.isFinishing()) {
            return;
        }
        GlideHelper.with(activity).clear(iv);

        GlideHelper.with(activity)
                .load(bitmap)
                .apply(buildSimpleOptions(iv)
                        .placeholder(0)
                        .error(0))
                .into(iv)
        ;
    }

    /**
     * Fragment counterpart of the bitmap load, with the same unconditional clear.
     */
    @Override
    public void loadBlur(Fragment fragment, Bitmap bitmap, ImageView iv) {
        if (fragment == null || iv == null) {
            return;
        }
        GlideHelper.with(fragment).clear(iv);

        GlideHelper.with(fragment)
                .load(bitmap)
                .apply(buildSimpleOptions(iv)
                        .placeholder(0)
                        .error(0))
                .into(iv)
        ;
    }

    /**
     * Placeholder and error id 0 mean the view shows neither while loading or after a failure.
     */
    @Override
    public void load(Fragment fragment, String url, ImageView iv) {
        if (fragment == null || iv == null) {
            return;
        }
        if (!checkUrlTag(iv, url)) {
            GlideHelper.with(fragment).clear(iv);
        }
        GlideHelper.with(fragment).load(url)
                .apply(buildSimpleOptions(iv)
                        .placeholder(0)
                        .error(0))
                .into(iv)
        ;
    }

    @Override
    public void loadBitmap(Fragment fragment, String url, ImageView iv) {
        if (fragment == null || iv == null) {
            return;
        }
        if (!checkUrlTag(iv, url)) {
            GlideHelper.with(fragment).clear(iv);
        }
        // This is the same flow as load, with asBitmap() inserted before the model is set.
        GlideHelper.with(fragment).asBitmap().load(url)
                .apply(buildSimpleOptions(iv)
                        .placeholder(0)
                        .error(0))
                .into(iv)
        ;
    }

    /**
     * Activity counterpart of the bitmap load. asBitmap decodes a single frame, so animated
     * sources show a still image.
     */
    @Override
    public void loadBitmap(Activity activity, String url, ImageView iv) {
        if (activity == null || activity.isFinishing() || iv == null) {
            return;
        }
        if (!checkUrlTag(iv, url)) {
            GlideHelper.with(activity).clear(iv);
        }
        GlideHelper.with(activity).asBitmap().load(url)
                .apply(buildSimpleOptions(iv)
                        .placeholder(0)
                        .error(0))
                .into(iv)
        ;
    }

    /**
     * Unlike the other URL loads, this uses a plain clone of placeholderOptions: no
     * SimpleTransformation and no size override, so Glide sizes the request from the view. The 0
     * ids drop the default icon.
     */
    @Override
    public void load(Activity activity, String url, ImageView iv) {
        if (activity == null || iv == null || activity.isFinishing()) {
            return;
        }
        if (!checkUrlTag(iv, url)) {
            GlideHelper.with(activity).clear(iv);
        }
        GlideHelper.with(activity).load(url)
                .apply(placeholderOptions.clone()
                        .placeholder(0)
                        .error(0))
                .into(iv)
        ;
    }

    /**
     * defaultResId is both placeholder and error image; the size and transformation come from
     * buildSimpleOptions.
     */
    @Override
    public void load(Activity activity, String url, ImageView iv, @DrawableRes int defaultResId) {
        if (activity == null || iv == null || activity.isFinishing()) {
            return;
        }
        if (!checkUrlTag(iv, url)) {
            GlideHelper.with(activity).clear(iv);
        }
        GlideHelper.with(activity)
                .load(url)
                .apply(buildSimpleOptions(iv)
                        .placeholder(defaultResId)
                        .error(defaultResId))
                .into(iv)
        ;
    }

    /**
     * Fragment counterpart of the load with a default drawable.
     */
    @Override
    public void load(Fragment fragment, String url, ImageView iv, @DrawableRes int defaultResId) {
        if (fragment == null || iv == null) {
            return;
        }
        if (!checkUrlTag(iv, url)) {
            GlideHelper.with(fragment).clear(iv);
        }
        GlideHelper.with(fragment)
                .load(url)
                .apply(buildSimpleOptions(iv)
                        .placeholder(defaultResId)
                        .error(defaultResId))
                .into(iv)
        ;
    }


    /**
     * Delegates with defaultResId 0, so no placeholder or error image is shown.
     */
    @Override
    public void loadGif(Fragment fragment, String url, ImageLoaderListener<Drawable> iv) {
        loadGif(fragment, url, 0, iv);
    }

    @Override
    public void loadGif(Fragment fragment, String url, @DrawableRes int defaultResId, @Nullable final ImageLoaderListener<Drawable> listener) {
        // listener is marked nullable, but a null listener or view ends the call here.
        if (fragment == null || listener == null || listener.getView() == null) {
            return;
        }
        if (!checkUrlTag(listener.getView(), url)) {
            GlideHelper.with(fragment).clear(listener.getView());
        }
        // asGif decodes only GIF data; other formats fail the request and arrive at onLoadFailed
        // below.
        GlideHelper.with(fragment)
                .asGif()
                .load(url)
                .apply(buildSimpleOptions(listener.getView())
                        .placeholder(defaultResId)
                        .error(defaultResId))
                .listener(new com.bumptech.glide.request.RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable>() {
                    // Both callbacks return false, so after the listener is notified Glide still
                    // delivers the GIF or the error drawable to the view target.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, boolean isFirstResource) {
                        listener.onLoadFailed();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, Object model, Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The listener gets the GifDrawable itself, typed as Drawable.
                        if (resource != null) {
                            listener.onSuccess(resource);
                        }
                        return false;
                    }
                })
                .into(listener.getView())
        ;
    }

    /**
     * Delegates to the four-argument Activity GIF load with no placeholder or error image.
     */
    @Override
    public void loadGif(Activity activity, String url, final ImageLoaderListener<Drawable> listener) {
        loadGif(activity, url, 0, listener);
    }


    @Override
    public void loadGif(Activity activity, String url, int defaultResId, @Nullable final ImageLoaderListener<Drawable> listener) {
        // Same guards as the Fragment GIF load, plus the finishing-activity check.
        if (activity == null || activity.isFinishing() || listener == null || listener.getView() == null) {
            return;
        }
        if (!checkUrlTag(listener.getView(), url)) {
            GlideHelper.with(activity).clear(listener.getView());
        }
        GlideHelper.with(activity)
                .asGif()
                .load(url)
                .apply(buildSimpleOptions(listener.getView())
                        .placeholder(defaultResId)
                        .error(defaultResId))
                .listener(new com.bumptech.glide.request.RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable>() {
                    // Returning false leaves display to the view target, as in the Fragment
                    // overload.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, boolean isFirstResource) {
                        listener.onLoadFailed();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, Object model, Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource != null) {
                            listener.onSuccess(resource);
                        }
                        return false;
                    }
                })
                .into(listener.getView())
        ;
    }

    /**
     * Delegates to the four-argument Activity listener load with defaultResId 0.
     */
    @Override
    public void load(Activity activity, String url, ImageLoaderListener<Drawable> iv) {
        load(activity, url, 0, iv);
    }

    /**
     * Listener load from a Context, with no placeholder or error image.
     */
    @Override
    public void load(Context context, String url, final ImageLoaderListener<Drawable> listener) {
        if (context == null || listener == null || listener.getView() == null) {
            return;
        }
        if (!checkUrlTag(listener.getView(), url)) {
            GlideHelper.with(context).clear(listener.getView());
        }
        GlideHelper.with(context).load(url)
                .apply(buildSimpleOptions(listener.getView())
                        .placeholder(0)
                        .error(0))
                .into(new com.bumptech.glide.request.target.DrawableImageViewTarget(listener.getView()) {
                    // The error drawable goes to the view first; then the listener hears of the
                    // failure.
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        listener.onLoadFailed();
                    }

                    // As in the Uri listener load, the result goes only to the listener, and null
                    // calls from load start, failure or clear are filtered out.
                    @Override
                    protected void setResource(@Nullable Drawable resource) {
                        if (resource != null) {
                            listener.onSuccess(resource);
                        }
                    }
                })
        ;
    }

    /**
     * Fragment counterpart of the listener load, with no placeholder or error image.
     */
    @Override
    public void load(final Fragment fragment, String url, final ImageLoaderListener<Drawable> listener) {
        if (fragment == null || listener == null || listener.getView() == null) {
            return;
        }
        if (!checkUrlTag(listener.getView(), url)) {
            GlideHelper.with(fragment).clear(listener.getView());
        }
        GlideHelper.with(fragment).load(url)
                .apply(buildSimpleOptions(listener.getView())
                        .placeholder(0)
                        .error(0))
                .into(new com.bumptech.glide.request.target.DrawableImageViewTarget(listener.getView()) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        listener.onLoadFailed();
                    }

                    @Override
                    protected void setResource(@Nullable Drawable resource) {
                        if (resource != null) {
                            listener.onSuccess(resource);
                        }
                    }
                })
        ;
    }

    /**
     * On the second pass the image currently shown in the view is kept as placeholder and error image.
     */
    private void loadInternal(Fragment fragment, String url, boolean isFirstTry, final ImageLoaderListener<Drawable> listener){
        // Called with isFirstTry true, this behaves like load(Fragment, String, listener); with
        // false, it is the second stage of the topic load.
        if (fragment == null || listener == null || listener.getView() == null) {
            return;
        }
        // Later passes skip both the tag check and the clear, so the image already in the view
        // stays there to be read below.
        if (isFirstTry && !checkUrlTag(listener.getView(), url)) {
            GlideHelper.with(fragment).clear(listener.getView());
        }
        // The request is built in steps because its options depend on which pass this is.
        GlideRequest<Drawable> req = GlideHelper.with(fragment).load(url);
        if (isFirstTry) {
            req = req.apply(buildSimpleOptions(listener.getView())
                    .placeholder(0)
                    .error(0));
        } else {
            // The drawable is read before into() starts the new request, because starting it puts
            // the placeholder into the view. Reusing the current image as placeholder and error
            // keeps the view unchanged until the topic image arrives, and also if it fails.
            final Drawable destDrawable = listener.getView().getDrawable();
            req = req.apply(buildSimpleOptions(listener.getView())
                    .placeholder(destDrawable)
                    .error(destDrawable));
        }
        // The same reporting target as the other listener loads, so this pass is the one that
        // calls the listener.
        req.into(new com.bumptech.glide.request.target.DrawableImageViewTarget(listener.getView()) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        listener.onLoadFailed();
                    }

                    @Override
                    protected void setResource(@Nullable Drawable resource) {
                        if (resource != null) {
                            listener.onSuccess(resource);
                        }
                    }
                })
        ;
    }

    /**
     * Two-stage load: url goes into the view first, then topic is loaded through loadInternal
     * whether that succeeds or fails. The tag tracks topic, not url. Example: first call with
     * topic T clears the view and stores T. If url U succeeds the view shows U, and then T loads
     * with U's image as placeholder; a T success reaches listener.onSuccess.
     */
    @Override
    public void load(final Fragment fragment, final String topic, final String url, final ImageLoaderListener<Drawable> listener) {
        if (fragment == null || listener == null || listener.getView() == null) {
            return;
        }
        if (!checkUrlTag(listener.getView(), topic)) {
            GlideHelper.with(fragment).clear(listener.getView());
        }
        GlideHelper.with(fragment).load(url)
                .apply(buildSimpleOptions(listener.getView())
                        .placeholder(0)
                        .error(0))
                .into(new com.bumptech.glide.request.target.DrawableImageViewTarget(listener.getView()) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // Posting to the view's queue starts the second request after this Glide
                        // callback has returned, not from inside it on the same view.
                        listener.getView().post(new Runnable() {
                            @Override
                            public void run() {
                                loadInternal(fragment, topic, false, listener);
                            }
                        });
                    }

                    @Override
                    public void onResourceReady(Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        // super.onResourceReady shows the url image first, so loadInternal's
                        // getDrawable picks it up as placeholder and error image.
                        super.onResourceReady(resource, transition);
                        listener.getView().post(new Runnable() {
                            @Override
                            public void run() {
                                loadInternal(fragment, topic, false, listener);
                            }
                        });
                    }
                })
        ;
    }

    /**
     * The request manager comes from getRequestManager, which prefers the wrapper's fragment.
     * Clearing and loading both go through that one manager.
     */
    @Override
    public void load(SmContextWrap contextWrap, String url, int defaultResId, final ImageLoaderListener<Drawable> listener) {
        RequestManager manager = getRequestManager(contextWrap);
        if (!checkUrlTag(listener.getView(), url)) {
            manager.clear(listener.getView());
        }
        manager.load(url)
                .apply(buildSimpleOptions(listener.getView())
                        .placeholder(defaultResId)
                        .error(defaultResId))
                .into(new com.bumptech.glide.request.target.DrawableImageViewTarget(listener.getView()) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        listener.onLoadFailed();
                    }

                    @Override
                    protected void setResource(@Nullable Drawable resource) {
                        if (resource != null) {
                            listener.onSuccess(resource);
                        }
                    }
                })
        ;
    }

    /**
     * Activity listener load with a default drawable as placeholder and error image.
     */
    @Override
    public void load(Activity activity, String url, int defaultResId, final ImageLoaderListener<Drawable> listener) {
        if (activity == null || activity.isFinishing() || listener == null || listener.getView() == null) {
            return;
        }
        if (!checkUrlTag(listener.getView(), url)) {
            GlideHelper.with(activity).clear(listener.getView());
        }
        GlideHelper.with(activity).load(url)
                .apply(buildSimpleOptions(listener.getView())
                        .placeholder(defaultResId)
                        .error(defaultResId))
                .into(new com.bumptech.glide.request.target.DrawableImageViewTarget(listener.getView()) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        listener.onLoadFailed();
                    }

                    @Override
                    protected void setResource(@Nullable Drawable resource) {
                        if (resource != null) {
                            listener.onSuccess(resource);
                        }
                    }
                })
        ;
    }

    /**
     * Fragment listener load with a default drawable as placeholder and error image.
     */
    @Override
    public void load(Fragment fragment, String url, int defaultResId, final ImageLoaderListener<Drawable> listener) {
        if (fragment == null || listener == null || listener.getView() == null) {
            return;
        }
        if (!checkUrlTag(listener.getView(), url)) {
            GlideHelper.with(fragment).clear(listener.getView());
        }
        GlideHelper.with(fragment).load(url)
                .apply(buildSimpleOptions(listener.getView())
                        .placeholder(defaultResId)
                        .error(defaultResId))
                .into(new com.bumptech.glide.request.target.DrawableImageViewTarget(listener.getView()) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        listener.onLoadFailed();
                    }

                    @Override
                    protected void setResource(@Nullable Drawable resource) {
                        if (resource != null) {
                            listener.onSuccess(resource);
                        }
                    }
                })
        ;
    }

    /**
     * The blur transform, built with the activity and arguments 14 and 3, replaces
     * buildSimpleOptions' SimpleTransformation.
     */
    @Override
    public void loadBlur(Activity activity, String url, ImageView iv) {
        if (activity == null || iv == null || activity.isFinishing()) {
            return;
        }
        if (!checkUrlTag(iv, url)) {
            GlideHelper.with(activity).clear(iv);
        }
        GlideHelper.with(activity).load(url)
                .apply(buildSimpleOptions(iv)
                        .placeholder(0)
                        .error(0)
                        .transform(new GlideBlurTransformation(activity, 14, 3)))
                .into(iv)
        ;
    }

    /**
     * Fragment counterpart, with the same blur arguments and the context from
     * fragment.getContext().
     */
    @Override
    public void loadBlur(Fragment fragment, String url, ImageView iv) {
        if (fragment == null || iv == null) {
            return;
        }
        if (!checkUrlTag(iv, url)) {
            GlideHelper.with(fragment).clear(iv);
        }
        GlideHelper.with(fragment).load(url)
                .apply(buildSimpleOptions(iv)
                        .placeholder(0)
                        .error(0)
                        .transform(new GlideBlurTransformation(fragment.getContext(), 14, 3)))
                .into(iv)
        ;
    }

    /**
     * Caller-chosen radius as the blur's first argument; the second stays 3.
     */
    @Override
    public void loadBlur(Fragment fragment, String url, ImageView iv, int radius) {
        if (fragment == null || iv == null) {
            return;
        }
        if (!checkUrlTag(iv, url)) {
            GlideHelper.with(fragment).clear(iv);
        }
        GlideHelper.with(fragment).load(url)
                .apply(buildSimpleOptions(iv)
                        .placeholder(0)
                        .error(0)
                        .transform(new GlideBlurTransformation(fragment.getContext(), radius, 3)))
                .into(iv)
        ;
    }

    /**
     * The listener here only supplies the view: the request goes into that view directly, and the
     * listener gets no callbacks.
     */
    @Override
    public void loadBlur(SmContextWrap contextWrap, String url, int radius, int defaultResId, final ImageLoaderListener<Drawable> listener) {
        if (contextWrap == null || listener == null || listener.getView() == null) {
            return;
        }

        // Both clear branches below use the manager chosen by getRequestManager.
        RequestManager manager = getRequestManager(contextWrap);
        if (!checkUrlTag(listener.getView(), url)) {
            if (contextWrap.getFragment() != null) manager.clear(listener.getView());
            else manager.clear(listener.getView());
        }
        manager.load(url)
                .apply(buildSimpleOptions(listener.getView())
                        .placeholder(defaultResId)
                        .error(defaultResId)
                        .transform(new GlideBlurTransformation(contextWrap.getContext(), radius, 3)))
                .into(listener.getView())
        ;
    }

    /**
     * When the wrapper holds a fragment, its request manager is used; otherwise the activity's.
     */
    private RequestManager getRequestManager(SmContextWrap contextWrap) {
        return contextWrap.getFragment() != null ? GlideHelper.with(contextWrap.getFragment()) : GlideHelper.with(contextWrap.getActivity());
    }

    /**
     * url serves only as the tag for checkUrlTag, while the request's model is hostTextView
     * itself. Blur is optional, with arguments 14 and 2.
     */
    @Override
    public void loadTextView(Activity activity, String url, TextView hostTextView, ImageView iv, boolean isBlur) {
        if (activity == null || activity.isFinishing() || iv == null) {
            return;
        }
        if (!checkUrlTag(iv, url)) {
            GlideHelper.with(activity).clear(iv);
        }
        com.bumptech.glide.request.RequestOptions options = buildSimpleOptions(iv).placeholder(0).error(0);
        if (isBlur) {
            options = options.transform(new GlideBlurTransformation(activity, 14, 2));
        }
        GlideHelper.with(activity).load(hostTextView)
                .apply(options)
                .into(iv);
    }

    /**
     * Fragment counterpart; the optional blur uses arguments 12 and 2.
     */
    @Override
    public void loadTextView(Fragment fragment, String url, TextView hostTextView, ImageView iv, boolean isBlur) {
        if (fragment == null || iv == null) {
            return;
        }
        if (!checkUrlTag(iv, url)) {
            GlideHelper.with(fragment).clear(iv);
        }
        com.bumptech.glide.request.RequestOptions options = buildSimpleOptions(iv).placeholder(0).error(0);
        if (isBlur) {
            options = options.transform(new GlideBlurTransformation(fragment.getContext(), 12, 2));
        }
        GlideHelper.with(fragment).load(hostTextView)
                .apply(options)
                .into(iv);
    }

    /**
     * Delegates with the vertical default icon as placeholder and error image.
     */
    @Override
    public void loadRound(Activity activity, String url, ImageView iv, float radius) {
        loadRound(activity, url, iv, radius, R.drawable.icon_default_vertical);
    }

    /**
     * radius goes to GlideRoundTransform, which replaces buildSimpleOptions' SimpleTransformation,
     * and placeholder is both placeholder and error image.
     */
    @Override
    public void loadRound(Activity activity, String url, ImageView iv, float radius, @DrawableRes int placeholder) {

        if (activity == null || iv == null || activity.isFinishing()) {
            return;
        }
        if (!checkUrlTag(iv, url)) {
            GlideHelper.with(activity).clear(iv);
        }
        GlideHelper.with(activity).load(url)
                .apply(buildSimpleOptions(iv)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .transform(new GlideRoundTransform(radius)))
                .into(iv)
        ;
    }


    /**
     * Returns true if the view is already tagged with this url; otherwise stores the url as the tag.
     */
    private boolean checkUrlTag(ImageView iv, String url) {
        // Example: for an untagged view and "a", the tag becomes "a" and the result is false. "a"
        // again returns true, and then "b" stores "b" and returns false. A null url never matches,
        // since a null tag fails instanceof and TextUtils.equals with a string is false.
        Object tag = iv.getTag(R.id.imageloader_url);
        if (tag instanceof String && TextUtils.equals(url, (String) tag)) {
            return true;
        } else {
            iv.setTag(R.id.imageloader_url, url);
            return false;
        }
    }

    /**
     * Pauses only the requests of this activity's request manager; resume(Activity) with the same
     * activity restarts them.
     */
    @Override
    public void pause(Activity activity) {
        Glide.with(activity).pauseRequests();
    }

    /**
     * Fragment counterpart of pause, acting on that fragment's request manager.
     */
    @Override
    public void pause(Fragment fragment) {
        Glide.with(fragment).pauseRequests();
    }

    /**
     * Restarts requests paused through pause(Activity) for the same activity.
     */
    @Override
    public void resume(Activity activity) {
        Glide.with(activity).resumeRequests();
    }

    /**
     * Restarts requests paused through pause(Fragment) for the same fragment.
     */
    @Override
    public void resume(Fragment fragment) {
        Glide.with(fragment).resumeRequests();
    }

    /**
     * resId is used as both width and height of the override, so the thumbnail is decoded to a
     * square of that size and centre-cropped. No guards or tag checks run, so the view's URL tag
     * is untouched.
     */
    @Override
    public void loadThumbnail(Context context, int resId, Drawable placeholder, ImageView imageView, Uri thumbPath) {
        GlideHelper.with(context).asBitmap().load(thumbPath).placeholder(placeholder).override(resId, resId).centerCrop().into(imageView);
    }

    /**
     * Same chain as loadThumbnail. asBitmap decodes one frame, so an animated GIF shows as a still
     * thumbnail.
     */
    @Override
    public void loadAnimatedGifThumbnail(Context context, int resId, Drawable placeholder, ImageView imageView, Uri thumbPath) {
        GlideHelper.with(context).asBitmap().load(thumbPath).placeholder(placeholder).override(resId, resId).centerCrop().into(imageView);
    }

    /**
     * The override after buildSimpleOptions replaces its layout-based size with resX by resY. HIGH
     * priority lets Glide start this request ahead of normal ones.
     */
    @Override
    public void loadImage(Context context, int resX, int resY, ImageView imageView, Uri imagePath) {
        GlideHelper.with(context).load(imagePath).apply(buildSimpleOptions(imageView).override(resX, resY).priority(Priority.HIGH)).into(imageView);
    }

    /**
     * As loadImage, but asGif decodes only GIF data, so other formats fail.
     */
    @Override
    public void loadAnimatedGifImage(Context context, int resX, int resY, ImageView imageView, Uri imagePath) {
        GlideHelper.with(context).asGif().load(imagePath).apply(buildSimpleOptions(imageView).override(resX, resY).priority(Priority.HIGH)).into(imageView);
    }

    /**
     * GIF load from a Uri, tagged by the URI's path like the other Uri loads, with no placeholder
     * or error image.
     */
    @Override
    public void loadGifUri(Activity activity, Uri uri, ImageView iv) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!checkUrlTag(iv, uri.getPath())) {
            GlideHelper.with(activity).clear(iv);
        }
        GlideHelper.with(activity).asGif().load(uri)
                .apply(buildSimpleOptions(iv)
                        .placeholder(0)
                        .error(0))
                .into(iv)
        ;
    }
}
