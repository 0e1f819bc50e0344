/*
 * A lazily loaded tab that fetches a SelfTestMainJson for the logged-in user on its first visible
 * moment and on every refresh. Each answer rebuilds the ViewPager's adapter and the
 * MagicIndicator's navigator from scratch. The page change listener keeps productionId equal to
 * the selected page, and onCurrentItemChanged lets the host jump to a page without animation.
 */
package com.galbedex.sm.ui.views.home

import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.galbedex.base.model.net.HttpManager
import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.views.base.BaseFragment
import com.galbedex.base.views.impl.IBaseView
import com.galbedex.sm.R
import com.galbedex.sm.db.entity.SelfTestMainJson
import com.galbedex.sm.module.quesnews.impl.IFragmentRefreshListener
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * 精选：the quality products, one page per title (ProductionTitleAdapter, ProductionPagerAdapter),
 * loaded from the cache and then the network. With no titles and no products the empty text shows.
 */
class MainSelectionFragment : BaseFragment<BasePresenter<IBaseView>>(), IFragmentRefreshListener {

    var vp: ViewPager? = null
    var indicator: MagicIndicator? = null
    private var emptyView: TextView? = null

    /**
     * The selected title's index (each product page sends its own index as its tid).
     */
    var productionId: Int = 0

    override fun getLayoutID(): Int {
        return R.layout.fragment_main_selection
    }

    override fun beforeSetContentView() {
        // Lazy mode is what makes onFirstUserVisible, rather than view creation, the point where
        // loadSelection first runs.
        setIsLazyFragmentMode(true)
    }

    override fun initViewsAndEvents(view: View?) {
        vp = view?.findViewById(R.id.main_selection_vp)
        indicator = view?.findViewById(R.id.main_selection_indicator)
        emptyView = view?.findViewById(R.id.main_selection_empty)
        vp?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                productionId = position
            }
        })
    }

    override fun onFirstUserVisible() {
        loadSelection()
    }

    private fun loadSelection() {
        // With no logged-in user the request is sent with uid 0.
        val uid = loginUser?.userId ?: 0L
        HttpManager.getGetModeImpl().getMainSelectionTest(uid, object : ResultUICallback<SelfTestMainJson>(this) {
            override fun onNext(json: SelfTestMainJson) {
                super.onNext(json)
                showSelection(json)
            }
        }.unShowDefaultMessage())
    }

    fun showSelection(json: SelfTestMainJson) {
        // An answer that arrives when there is no pager is dropped.
        val pager = vp ?: return
        // A new adapter replaces the old one on each answer, so a refresh rebuilds every page
        // instead of updating them.
        val adapter = ProductionPagerAdapter(this, json, childFragmentManager)
        pager.adapter = adapter
        val navigator = CommonNavigator(context)
        val magicIndicator = indicator
        // Without an indicator the pager still shows its pages, only without titles.
        if (magicIndicator != null) {
            navigator.adapter = ProductionTitleAdapter(this, json, magicIndicator)
            magicIndicator.navigator = navigator
            ViewPagerHelper.bind(magicIndicator, pager)
        }
        // The empty text depends only on the pager adapter's count, e.g. 0 pages shows it and 1
        // page hides it.
        emptyView?.visibility = if (adapter.count == 0) View.VISIBLE else View.GONE
    }

    override fun onRefresh() {
        loadSelection()
    }

    override fun onCurrentItemChanged(position: Int) {
        // A position past the last page, or any position before data has arrived (count 0), is
        // ignored; with 3 pages, 5 does nothing.
        if (position < (vp?.adapter?.count ?: 0)) {
            vp?.setCurrentItem(position, false)
        }
    }
}
