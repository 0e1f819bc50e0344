/*
 * Converts dp to pixels; the added 0.5 rounds when callers truncate, e.g. 10 dp at density 1.5
 * gives 15.5.
 */
package com.galbedex.sm.module.hb.popu;

import android.content.Context;

public class DensityUtils {
    public static float dpToPx(Context context,float dp) {

        float scale = context.getResources().getDisplayMetrics().density;
        float px = dp * scale + 0.5f;
        return px;

    }

}
