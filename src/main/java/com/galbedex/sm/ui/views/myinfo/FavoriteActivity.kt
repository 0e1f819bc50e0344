/*
 * Shows one user's favourites in three tabs: the toolbar is set up, the user id is read from the
 * intent, and a pager adapter builds one FavoriteFragment per tab from a type code and that id,
 * with the tab layout linked to the pager.
 */
package com.galbedex.sm.ui.views.myinfo

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.galbedex.base.bindView
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.views.base.BaseActivity
import com.galbedex.base.views.impl.IBaseView
import com.galbedex.sm.R

class FavoriteActivity : BaseActivity<BasePresenter<IBaseView>>() {
    var uid: Long = 0
    val mViewPager: ViewPager by bindView(R.id.favorite_vp)
    val mTabLayout:TabLayout by bindView(R.id.favorite_tab_layout)
    override fun initViewsAndEvents() {
        setAnalyze(false)
        setToolBarBack(
            View.OnClickListener { finish() }
        )
        setToolBarTitle("我的收藏")
        // Without the extra (the 我的 menu, the my_favorite route), the logged-in user's favourites.
        uid = intent.getLongExtra("uid", loginUser?.userId ?: 0)
        // With three pages, this limit keeps every tab's fragment alive while switching.
        mViewPager.offscreenPageLimit = 3
        mViewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(i: Int): Fragment {
                // Positions map to type codes out of order (0 gives 1, 1 gives 3, 2 gives 2),
                // which must stay in step with the titles below.
                when(i){
                    0->{
                        return FavoriteFragment.newInstance(1,uid)
                    }1->{
                        return FavoriteFragment.newInstance(3,uid)
                    }else->{
                        return FavoriteFragment.newInstance(2,uid)
                    }
                }
            }

            override fun getPageTitle(position: Int): CharSequence {
                var title:String = ""
                when(position){
                    0->{
                        title = "提问"
                    }1->{
                        title = "趣味测试"
                    }2->{
                        title = "资讯"
                    }else->{
                        title = ""
                    }
                }
                return title
            }
            override fun getCount(): Int {
                // Must match the titled positions; a larger count adds untitled type-2 pages.
                return 3
            }

        }
        // Runs after the adapter is set, so the tab labels come from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_favorite
    }


}
