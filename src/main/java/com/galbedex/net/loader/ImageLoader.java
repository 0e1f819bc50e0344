/*
 * Static access point that only forwards to NetLib.getImageLoader; the private constructor keeps
 * callers from creating instances.
 */
package com.galbedex.net.loader;

import com.galbedex.net.NetLib;

/**
 * 图片加载的入口：返回应用通过 NetLib.initImageLoader 设置的加载器（GlideImageLoader）。
 * 设置之前调用会抛出 NullPointerException（见 NetLib.getImageLoader）。
 */
public class ImageLoader {

    private ImageLoader() {
    }

    public static com.galbedex.net.loader.glide.ImageLoader getInstance() {
        return NetLib.getImageLoader();
    }
}
