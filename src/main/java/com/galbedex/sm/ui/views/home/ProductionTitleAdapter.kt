/*
 * Builds the tabs of a MagicIndicator navigator from the product titles. Each title is a colored
 * text view with a click listener that updates the indicator and the fragment's pager. The tab
 * count equals the pager adapter's page count whenever the title list exists.
 */
package com.galbedex.sm.ui.views.home

import android.content.Context
import android.util.TypedValue

import com.galbedex.comment.util.ScreenUtils
import com.galbedex.sm.R
import com.galbedex.sm.db.entity.SelfTestMainJson
import com.galbedex.sm.ui.views.widget.SmColorTransitionPagerTitleView

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class ProductionTitleAdapter(internal val selectionFragment: MainSelectionFragment
                              , private val testMainJson: SelfTestMainJson
                              , val contentLayout: MagicIndicator) : CommonNavigatorAdapter() {
    override fun getTitleView(context: Context?, position: Int): IPagerTitleView {
        val cp = SmColorTransitionPagerTitleView(context)
        cp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        // Tab text is drawn in text_89 when not selected and in text_red when selected, and both
        // colors are resolved through the fragment's context.
        cp.normalColor = ScreenUtils.getColorFromRes(selectionFragment.context, R.color.text_89)
        cp.selectedColor = ScreenUtils.getColorFromRes(selectionFragment.context, R.color.text_red)
        // Titles are read by position from the same list whose size getCount returns, and the !!
        // throws if that list is null.
        cp.text = testMainJson.commodittitlelist!![position].title
        cp.setOnClickListener(ProductionTitleClickListener(this, position))
        return cp
    }

    /**
     * A null title list gives zero tabs, even when the pager adapter still shows one page for a
     * product list.
     */
    override fun getCount(): Int {
        return testMainJson.commodittitlelist?.size ?: 0
    }

    override fun getIndicator(context: Context?): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        // Zero line height hides the indicator line
        indicator.setLineHeight(0f)
        return indicator
    }
}
