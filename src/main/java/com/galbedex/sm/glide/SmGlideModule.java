package com.galbedex.sm.glide;

/**
 * Glide 模块
 */
@com.bumptech.glide.annotation.GlideModule
public class SmGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
