/*
 * Shows two SessionListFragment pages in a ViewPager, with a TabLayout whose tabs come from the
 * adapter. Both pages get the login user's id, or 0 when no user is logged in.
 */
package com.galbedex.sm.module.curricula.view

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import com.galbedex.base.bindView
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.views.base.BaseActivity
import com.galbedex.base.views.impl.IBaseView
import com.galbedex.live.R

class MySessionFragmentActivity : BaseActivity<BasePresenter<IBaseView>>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_my_session_buy_collction
    }

    private val tabLayout: TabLayout by bindView(R.id.my_session_tab_layout)

    private val viewpager: ViewPager by bindView(R.id.my_session_vp)

    override fun initViewsAndEvents() {
        setAnalyze(false)
        setToolBarTitle("易学课堂")
        // FragmentPagerAdapter calls getItem only for a page that has no fragment yet, and after
        // that it reuses the existing one.
        viewpager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(i: Int): Fragment {
                val kind: Int
                // Position 0 takes getMyCollectedType. Since getCount is 2, only position 1
                // reaches the else branch.
                if (i == 0) {
                    kind = SessionListFragment.getMyCollectedType()
                } else {
                    kind = SessionListFragment.getMyBoughtType()
                }
                return SessionListFragment.obtain(kind, loginUser?.userId ?: 0)
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return if (position == 0) "已购买" else "已收藏"
            }

            override fun getCount(): Int {
                return 2
            }
        }
        // This runs after the adapter is set, because the tabs are built from its count and page
        // titles.
        tabLayout.setupWithViewPager(viewpager)
    }


}
