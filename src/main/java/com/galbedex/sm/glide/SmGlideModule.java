package com.galbedex.sm.glide;

/**
 * Glide 模块
 */
public class SmGlideModule extends com.bumptech.glide.e.a_2 {
}
