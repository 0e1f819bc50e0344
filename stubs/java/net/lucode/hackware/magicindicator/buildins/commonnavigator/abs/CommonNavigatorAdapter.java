/*
 * Small working replacement of the unserved MagicIndicator library (net.lucode.hackware.magicindicator),
 * written from the app's callers: supplies the tab count, one title view per tab and the indicator.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    /** The returned title must be a View; the navigator lays the titles out in one row. */
    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** The returned indicator must be a View; the navigator draws it under the titles. */
    public abstract IPagerIndicator getIndicator(Context context);
}
