/*
 * Home fragment for the test section: a tinted search icon that opens SearchActivity, above a
 * three-page ViewPager with a tab strip. setUpViewPager first runs from initViewsAndEvents and
 * runs again on every visibility callback. Its null checks build the pager adapter and the
 * navigator only once, so later calls mostly redo the binding. Outside callers drive the pager
 * through IFragmentRefreshListener: onCurrentItemChanged jumps to a page, and onRefresh forwards
 * to the current page when that page also implements the interface.
 */
package com.galbedex.sm.ui.views.home

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.view.View
import android.widget.ImageView

import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.util.ColorUtils
import com.galbedex.base.views.base.BaseFragment
import com.galbedex.base.views.impl.IBaseView
import com.galbedex.comment.util.ScreenUtils
import com.galbedex.sm.R
import com.galbedex.sm.module.quesnews.impl.IFragmentRefreshListener
import com.galbedex.sm.module.quesnews.test.MainFreeTestFragment
import com.galbedex.sm.module.quesnews.test.MainTestRingFragment
import com.galbedex.sm.ui.views.widget.SmColorTransitionPagerTitleView

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * 测一测，首页
 *
 */
class MainTestFragment : BaseFragment<BasePresenter<IBaseView>>(), IFragmentRefreshListener{
    var mViewPager: ViewPager? = null
    var indicator : MagicIndicator? = null
    /**
     * Kept so onRefresh can look up the current page's fragment; it stays null if the pager
     * already had an adapter when setup ran.
     */
    var mViewPagerAdapter: FragmentPagerAdapter? = null
    override fun getLayoutID(): Int {
        return R.layout.fragment_new_test
    }
    override fun beforeSetContentView() {
        setIsLazyFragmentMode(true)
    }
    override fun initViewsAndEvents(rootView: View?) {
        setAnalyze(false)
        //添加搜索图标点击事件
        val mainSearch = rootView?.findViewById<ImageView>(R.id.fragment_main_test_search)
        // The search icon is recoloured with the app main color before it is shown.
        val mainSearchSrc: Drawable = ColorUtils.setTintColorRes(
            context,
            R.drawable.main_icon_img_sousuo,
            R.color.app_main_color
        )
        mainSearchSrc.setBounds(
            0,
            0,
            mainSearchSrc.intrinsicWidth,
            mainSearchSrc.intrinsicHeight
        )
        mainSearch?.setImageDrawable(mainSearchSrc)
        mainSearch?.setOnClickListener {
            // This local named it hides the lambda's implicit parameter; it is only the intent for
            // SearchActivity.
            val it = Intent(context,SearchActivity::class.java)
            startActivity(it)
        }


        mViewPager = rootView?.findViewById<ViewPager>(R.id.fragment_main_test_view_pager)
        // Runs setup as soon as the views exist, and visibility callbacks call it again later.
        setUpViewPager()
    }

    private fun setUpViewPager() {
        // 设置viewpage缓存数量
        mViewPager?.offscreenPageLimit = 1
        // Repeated calls keep the existing adapter and its child fragments instead of building new
        // ones.
        if (mViewPager?.adapter == null) {

            mViewPagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {
                // Index 0 and 1 give fixed pages; any other index, in practice 2 because the count
                // is 3, gives the ring page.
                override fun getItem(i: Int): Fragment {
                    return when (i) {
                        0 -> MainSelectionFragment()
                        1 ->  MainFreeTestFragment()
                        else -> MainTestRingFragment()
                    }
                }

                // Must match the navigator count so each tab title has a page.
                override fun getCount(): Int {
                    return 3
                }
            }
            mViewPager?.setAdapter(mViewPagerAdapter)
        }
        // rootView here is a member, not the parameter given to initViewsAndEvents.
        indicator = rootView?.findViewById(R.id.fragment_main_test_indicator);

        // The navigator is built only on the first call; later calls reuse it.
        if(indicator?.navigator == null){
            val commonNavigator = CommonNavigator(context)

            commonNavigator.adapter = object : CommonNavigatorAdapter(){
                override fun getCount(): Int {
                    return 3
                }

                override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                    val simplePagerTitleView = SmColorTransitionPagerTitleView(context)
                    simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    // Tabs are at least 60dp wide, and their text changes from text_99 to text_33
                    // when selected.
                    simplePagerTitleView.minWidth = ScreenUtils.dp2px(getContext(), 60f)
                    simplePagerTitleView.normalColor = ScreenUtils.getColorFromRes(getContext(), R.color.text_99)
                    simplePagerTitleView.selectedColor = ScreenUtils.getColorFromRes(getContext(), R.color.text_33)
                    when(index){
                        0 -> simplePagerTitleView.text = "精选"
                        1 -> simplePagerTitleView.text = "免费"
                        2 -> simplePagerTitleView.text = " 擂台"
                    }
                    // Tapping a title moves the pager to the same index, which keeps tabs and
                    // pages in step.
                    simplePagerTitleView.setOnClickListener {
                        mViewPager?.currentItem = index
                    }
                    return simplePagerTitleView
                }

                override fun getIndicator(context: Context?): IPagerIndicator {
                    val indicator = LinePagerIndicator(context)
                    indicator.mode = 1
                    indicator.setColors(ContextCompat.getColor(context!!,R.color.app_main_color))
                    indicator.roundRadius = ScreenUtils.dp2px(context, 5f).toFloat()
                    return indicator
                }
            }
            indicator?.navigator = commonNavigator
        }
        // Binding happens on every call, including the repeat calls made from the visibility
        // callbacks.
        if(indicator!=null && mViewPager!=null) {
            ViewPagerHelper.bind(indicator, mViewPager)
        }

    }

    override fun onFirstUserVisible() {
        setUpViewPager()
    }

    override fun onUserVisible() {
        // Each later visibility reruns the same setup as the first one.
        onFirstUserVisible()
    }

    override  fun onCurrentItemChanged(index: Int) {
        // An index at or past the page count is ignored, for example 3 when there are 3 pages;
        // with no adapter the count is 0, so nothing moves.
        if (index < (mViewPager?.adapter?.count ?: 0)) {
            mViewPager?.setCurrentItem(index, false)
        }
    }

    override fun onRefresh() {
        // Needs initViewsAndEvents to have set mViewPager, because the non-null assertion throws
        // otherwise; the adapter is asked for the fragment at the current position.
        val item = mViewPagerAdapter?.instantiateItem(mViewPager!!, mViewPager?.currentItem ?: 0)
        // Pages that do not implement the listener are skipped.
        if (item is IFragmentRefreshListener) {
            item.onRefresh()
        }
    }
}
