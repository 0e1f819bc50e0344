/*
 * Abstract callback that fixes its ImageView at construction; subclasses must implement both
 * onSuccess and onLoadFailed.
 */
package com.galbedex.net.loader.glide;

import android.widget.ImageView;

/**
 * 图片加载结果的回调，带着要显示图片的 ImageView：加载器用它作为请求的目标，
 * 成功时把结果交给 onSuccess（由实现决定如何显示），失败时回调 onLoadFailed。
 */
public abstract class ImageLoaderListener<T> {

    private final ImageView view;

    public ImageLoaderListener(ImageView view) {
        this.view = view;
    }

    public ImageView getView() {
        return view;
    }

    public abstract void onSuccess(T resource);

    public abstract void onLoadFailed();
}
