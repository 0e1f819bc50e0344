/*
 * Small working replacement of the unserved MagicIndicator library (net.lucode.hackware.magicindicator),
 * written from the app's callers: the mark that shows which tab is current.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

public interface IPagerIndicator {

    /** The title views in page order, laid out in the same row the indicator covers. */
    void onTitleViewsProvided(List<View> titleViews);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
