/*
 * Builds a three-page screen: a ViewPager of child fragments under a MagicIndicator tab strip,
 * plus a search button that opens SearchActivity. initViewsAndEvents wires everything together:
 * the pager adapter creates the page fragments, a CommonNavigator supplies the underline and the
 * titles, and ViewPagerHelper links pager scrolling to the strip. Through
 * IFragmentRefreshListener, other code can jump to a page or pass a refresh on to the visible
 * page's fragment. Both calls depend on the views that initViewsAndEvents sets up.
 */
package com.galbedex.sm.qmsm.view

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.view.View
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.views.base.BaseFragment
import com.galbedex.base.views.impl.IBaseView
import com.galbedex.comment.util.ScreenUtils
import com.galbedex.sm.R
import com.galbedex.sm.module.quesnews.impl.IFragmentRefreshListener
import com.galbedex.sm.module.quesnews.test.MainFreeTestFragment
import com.galbedex.sm.ui.views.home.MainSelectionFragment
import com.galbedex.sm.ui.views.home.NewMainFunTestListFragment
import com.galbedex.sm.ui.views.home.SearchActivity
import com.galbedex.sm.ui.views.widget.SmColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class Sm6MainSelectionFragment : BaseFragment<BasePresenter<IBaseView>>(), IFragmentRefreshListener {

    /**
     * Set in initViewsAndEvents; onRefresh uses it to look up the fragment of the current page.
     */
    var mViewPagerAdapter: FragmentPagerAdapter? = null
    var mViewPager: ViewPager? = null
    var indicator: MagicIndicator? = null

    override fun onFirstUserVisible() {
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_sm6_test
    }

    override fun initViewsAndEvents(rootView: View?) {
        setAnalyze(false)
        rootView?.findViewById<View>(R.id.fragment_main_test_search)?.setOnClickListener {
            val intent = Intent(context, SearchActivity::class.java)
            startActivity(intent)
        }

        mViewPager = rootView?.findViewById(R.id.fragment_main_test_view_pager)
        mViewPager?.offscreenPageLimit = 0
        // childFragmentManager nests the page fragments inside this fragment's lifecycle.
        mViewPagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {

            override fun getItem(position: Int): Fragment {
                // Positions 0 and 1 get their own fragments; every other position gets
                // MainFreeTestFragment, and with a count of 3 that is only position 2.
                when (position) {
                    0 -> {
                        return MainSelectionFragment()
                    }
                    1 -> {
                        return NewMainFunTestListFragment()
                    }
                    else -> {
                        return MainFreeTestFragment()
                    }
                }
            }

            // Must match the navigator's count below, because titles and pages are paired by
            // index.
            override fun getCount(): Int {
                return 3
            }
        }
        mViewPager?.adapter = mViewPagerAdapter
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return 3
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // The line's width follows the title text; it gets the main app color and a 5 dp
                // corner radius. context!! throws if the navigator passes null.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.setColors(ContextCompat.getColor(context!!, R.color.app_main_color))
                indicator.roundRadius = ScreenUtils.dp2px(context, 5F).toFloat()
                return indicator
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val titleView = SmColorTransitionPagerTitleView(context)
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                // Sizes and colors come from the fragment's own context, not from the parameter.
                // Each title is at least 60 dp wide and uses text_99 when not selected and text_33
                // when selected.
                titleView.minWidth = ScreenUtils.dp2px(this@Sm6MainSelectionFragment.context, 60F)
                titleView.normalColor = ScreenUtils.getColorFromRes(this@Sm6MainSelectionFragment.context,R.color.text_99)
                titleView.selectedColor = ScreenUtils.getColorFromRes(this@Sm6MainSelectionFragment.context,R.color.text_33)
                // An index outside 0 to 2 would leave the title empty, but the count of 3 rules
                // that out.
                when (index) {
                    0 -> {
                        titleView.text = "精选"
                    }
                    1 -> {
                        titleView.text = "趣味"
                    }
                   2 -> {
                        titleView.text = "免费"
                    }
                }
                // Tapping a title selects its page with the pager's default smooth scroll.
                titleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mViewPager?.currentItem=index
                    }
                })
                return titleView
            }

        }
        indicator = rootView?.findViewById<MagicIndicator>(R.id.fragment_main_test_indicator)
        indicator?.navigator = commonNavigator
        // After binding, swipes and page changes move the underline and the title colors.
        if (indicator != null && mViewPager != null) {
            ViewPagerHelper.bind(indicator, mViewPager)
        }
    }

    /**
     * Switches without animation, and only when the index is below the adapter's page
     * count.
     */
    override fun onCurrentItemChanged(page2: Int) {
        // With no pager or adapter the count is 0, so nothing changes. With 3 pages, 2 is shown
        // and 3 is ignored.
        val count = mViewPager?.adapter?.count ?: 0
        if (page2 < count) {
            mViewPager?.setCurrentItem(page2, false);
        }
    }

    override fun onRefresh() {
        // instantiateItem returns the fragment already attached at that position or builds one
        // through getItem. mViewPager!! throws if the views are not set up yet. A page that does
        // not implement IFragmentRefreshListener makes the cast null, so nothing is refreshed.
        var refreshFragment = mViewPagerAdapter?.instantiateItem(mViewPager!!, mViewPager?.currentItem ?: 0) as? IFragmentRefreshListener
        refreshFragment?.onRefresh()
    }

}
