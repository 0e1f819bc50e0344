/*
 * Small working replacement of the unserved Banner library (com.youth.banner, 1.4 API), written from
 * the app's callers: the style and indicator-gravity numbers the app passes to Banner.
 */
package com.youth.banner;

public class BannerConfig {
    /** Banner style: a row of dots, one per image, marking the current page. */
    public static final int CIRCLE_INDICATOR = 1;

    /** Indicator gravities for Banner.setIndicatorGravity. */
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;

    private BannerConfig() {
    }
}
