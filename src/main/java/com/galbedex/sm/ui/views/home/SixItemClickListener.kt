/*
 * On click, replaces the recommended-course adapter's data with a freshly computed presenter list
 * for the current courses. The cast throws if that adapter is not a RecommendItemAdapter.
 */
package com.galbedex.sm.ui.views.home

import android.view.View
import com.galbedex.sm.module.curricula.adapter.RecommendItemAdapter

class SixItemClickListener(private val adapter:NewMainFunTestListFragment.SixItemAdapter):View.OnClickListener {
    override fun onClick(v: View?) {
        val r = adapter.fragment.recommendSessionItemAdapter.value
        val m = (r as RecommendItemAdapter)
        m.data = adapter.fragment.presenter.getRecommendData(adapter.fragment.mHomeFunTestData?.course)
    }
}
