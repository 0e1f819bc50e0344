/*
 * Builds a home screen with three swipeable child pages in a ViewPager, a MagicIndicator tab strip
 * above them, and a search icon that opens SearchActivity. initViewsAndEvents finds the views,
 * creates the page adapter and the tab navigator, and binds the strip to the pager. onRefresh and
 * onCurrentItemChanged use the mViewPager and pageAdapter fields set there. onRefresh dereferences
 * mViewPager with !!, so it needs initViewsAndEvents to have run first.
 */
package com.galbedex.sm.ui.views.home

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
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
import com.galbedex.sm.module.quesnews.impl.FragmentRefreshListener
import com.galbedex.sm.ui.views.widget.SmColorTransitionPagerTitleView

import android.content.Context
import android.support.v4.content.ContextCompat

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class MainRelaxFragment : BaseFragment<BasePresenter<IBaseView>>(), FragmentRefreshListener {
    /**
     * These fields stay null until initViewsAndEvents assigns them, and stay null if the layout
     * lacks the matching ids.
     */
    var mViewPager: ViewPager? = null
    var indicator: MagicIndicator? = null
    var pageAdapter: FragmentPagerAdapter? = null

    override fun getLayoutID(): Int {
        return R.layout.fragment_new_relax
    }

    override fun initViewsAndEvents(contentView: View?) {
        setAnalyze(false)
        // The same search view is looked up again below to tint its icon, so the click target and
        // the tinted image are one widget.
        contentView?.findViewById<View>(R.id.fragment_relax_search)?.apply {
            this.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent = Intent(this@MainRelaxFragment.context,SearchActivity::class.java)
                    startActivity(intent)
                }

            })
        }
        val searchView = contentView?.findViewById<ImageView>(R.id.fragment_relax_search)

        // The search icon is tinted with the app main color, and its bounds are set to the
        // drawable's intrinsic size before it is shown.
        val searchIr = ColorUtils.setTintColorRes(context, R.drawable.main_icon_img_sousuo, R.color.app_main_color)
        searchIr.setBounds(0, 0, searchIr.intrinsicWidth, searchIr.intrinsicHeight)
        searchView?.setImageDrawable(searchIr)
        mViewPager =  contentView?.findViewById(R.id.fragment_relax_view_pager) as ViewPager?
        mViewPager?.offscreenPageLimit = 0
        // FragmentPagerAdapter calls getItem only when no fragment for that position is already
        // held by childFragmentManager. Position 2, and any position above it, falls to the else
        // branch.
        pageAdapter = object :FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return  when(position) {
                    0 -> NewMainFunTestListFragment() // 趣味测试
                    1 -> MainRelaxInformationFragment() // 命理专栏
                    else ->MainSocialListFragment.getInstance(0) // 社交动态
                }
            }
            // This count must match the navigator count and the three titles below, or tabs and
            // pages would drift apart.
            override fun getCount(): Int {
                return 3
            }
        }
        mViewPager?.adapter = pageAdapter
        val pagerNavigator = CommonNavigator(context)
        pagerNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return 3
            }
            override fun getTitleView(context: Context?, i: Int): IPagerTitleView {
                val simplePagerTitleView =  SmColorTransitionPagerTitleView(context)
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                // A 60dp minimum width is converted to pixels, so each tab keeps its size on any
                // screen density.
                simplePagerTitleView.minWidth = ScreenUtils.dp2px(getContext(), 60f)
                simplePagerTitleView.normalColor = ScreenUtils.getColorFromRes(getContext(), R.color.text_99)
                simplePagerTitleView.selectedColor = ScreenUtils.getColorFromRes(getContext(), R.color.text_33)
                when (i) {
                    0 -> simplePagerTitleView.text =  "趣味测试"
                    1 -> simplePagerTitleView.text =  "命理专栏"
                    2 -> simplePagerTitleView.text =  "社交动态"
                }
                // Tapping a title jumps the pager to the same index i, and the bound helper then
                // moves the indicator.
                simplePagerTitleView.setOnClickListener {
                    mViewPager?.currentItem = i
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 1
                indicator.setColors(ContextCompat.getColor(context!!, R.color.app_main_color))
                // dp2px yields an integer pixel count, and multiplying by 1.0f turns it into the
                // float radius the indicator takes.
                indicator.roundRadius = ScreenUtils.dp2px(context, 5f) * 1.0f
                return indicator;
            }
        }
        indicator = contentView?.findViewById(R.id.fragment_relax_indicator)
        indicator?.navigator =pagerNavigator
        // Binding makes swipe offsets drive the tab strip's colour and line transitions; it is
        // skipped if either view was not found.
        if(indicator != null && mViewPager != null) {
            ViewPagerHelper.bind(indicator, mViewPager)
        }

    }

    /**
     * 刷新当前显示的页面
     */
    override fun onRefresh() {
        // For FragmentPagerAdapter, instantiateItem returns the fragment already attached for that
        // position when one exists. The position falls back to 0 if currentItem is unavailable.
        val fragment = pageAdapter?.instantiateItem(mViewPager!!, mViewPager?.currentItem?:0)
        // Only pages that implement FragmentRefreshListener receive the refresh; other pages are
        // left unchanged.
        if(fragment != null && fragment is FragmentRefreshListener) {
            fragment.onRefresh()
        }
    }

    override fun onCurrentItemChanged(position: Int) {
        if(mViewPager != null){
            // The position is checked against the adapter count; positions outside that range are
            // ignored.
            if(position < mViewPager?.adapter?.count?:0){
                // Passing false switches pages at once, without the smooth scroll animation.
                mViewPager?.setCurrentItem(position,false)
            }
        }
    }

}
