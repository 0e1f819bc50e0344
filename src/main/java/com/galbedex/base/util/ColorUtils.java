/*
 * Blends two ARGB colors by a fraction and builds tinted drawables from resources. Each tint
 * helper loads a drawable, mutates it, wraps it with DrawableCompat and applies either one color
 * or a list that switches between a selected and an unselected color.
 */
package com.galbedex.base.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * 颜色管理类
 */


public class ColorUtils {

    /**
     * 渐变颜色
     *
     * @param fraction   g过度比例
     * @param startColor 开始颜色
     * @param endColor   结束颜色
     * @return 过度的颜色
     */
    public static int getCurrentColor(float fraction, int startColor, int endColor) {
        int redCurrent;
        int blueCurrent;
        int greenCurrent;
        int alphaCurrent;

        int redStart = Color.red(startColor);
        int blueStart = Color.blue(startColor);
        int greenStart = Color.green(startColor);
        int alphaStart = Color.alpha(startColor);

        int redEnd = Color.red(endColor);
        int blueEnd = Color.blue(endColor);
        int greenEnd = Color.green(endColor);
        int alphaEnd = Color.alpha(endColor);

        int redDifference = redEnd - redStart;
        int blueDifference = blueEnd - blueStart;
        int greenDifference = greenEnd - greenStart;
        int alphaDifference = alphaEnd - alphaStart;

        // Each channel moves linearly and is truncated toward zero; e.g. fraction 0.5 from red 0
        // to red 255 gives 0 + 127.5, which truncates to 127.
        redCurrent = (int) (redStart + fraction * redDifference);
        blueCurrent = (int) (blueStart + fraction * blueDifference);
        greenCurrent = (int) (greenStart + fraction * greenDifference);
        alphaCurrent = (int) (alphaStart + fraction * alphaDifference);

        // Color.argb takes alpha, red, green, blue in that order, unlike the red, blue, green
        // order the values are computed in above.
        return Color.argb(alphaCurrent, redCurrent, greenCurrent, blueCurrent);
    }

    public static Drawable setTintColorRes(Context context, @DrawableRes int drawable,
                                           @ColorRes int color) {
        Drawable icon = context.getResources().getDrawable(drawable);
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        Drawable drawableCompat = DrawableCompat.wrap(icon.mutate());
        DrawableCompat.setTint(drawableCompat,
                ContextCompat.getColor(context, color));
        return drawableCompat;
    }

    /**
     * 设置tint
     */
    public static Drawable setTintColor(Context context, @DrawableRes int drawable,
                                        @ColorInt int color) {
        Drawable icon = context.getResources().getDrawable(drawable);
        Drawable drawableCompat = DrawableCompat.wrap(icon.mutate());

        DrawableCompat.setTint(drawableCompat, color);

        return drawableCompat;
    }

    /**
     * 设置多种tint
     */
    public static Drawable setTintList(Context context, @DrawableRes int drawableRes,
                                       @ColorRes int normal, @ColorRes int press) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        final Drawable d = DrawableCompat.wrap(drawable.mutate());

        final int pressColor = ContextCompat.getColor(context, press);
        final int defaultColor = ContextCompat.getColor(context, normal);

        // ColorStateList uses the first entry whose states match, so selected wins, and the empty
        // state set at the end catches every remaining case.
        final int[][] states = new int[3][];
        final int[] colors = new int[3];
        int i = 0;
        // Selected state
        states[i] = new int[]{android.R.attr.state_selected};
        colors[i] = pressColor;
        i++;

        // Unselected state
        states[i] = new int[]{-android.R.attr.state_selected};
        colors[i] = defaultColor;
        i++;

        // Default state
        states[i] = new int[0];
        colors[i] = defaultColor;

        DrawableCompat.setTintList(d, new ColorStateList(states, colors));

        return d;
    }

}
