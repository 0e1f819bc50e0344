/*
 * Holds crop settings for a photo request. It is Serializable, so it can be stored in an Intent or
 * Bundle. The constructor is private, so instances come only from Builder, which fills a single
 * object and returns that same object from create.
 */
package com.galbedex.base.views.photo;

import java.io.Serializable;

/**
 * 裁剪参数：宽高比 aspectX:aspectY，输出尺寸 outputX × outputY（0 表示不限），
 * withOwnCrop 表示用应用自己的裁剪（这里的裁剪总在应用内完成）。用 {@link Builder} 创建。
 */
public class CropOptions implements Serializable {

    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;
    private boolean withOwnCrop;

    private CropOptions() {
    }

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public static class Builder {
        /**
         * create returns this very instance, so setters called after create still change options
         * already handed out.
         */
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            options.aspectY = aspectY;
            return this;
        }

        public Builder setOutputX(int outputX) {
            options.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            options.outputY = outputY;
            return this;
        }

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            options.withOwnCrop = withOwnCrop;
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
