/*
 * Rebuilds the home list's section adapters from the fragment's mHomeFunTestData each time the
 * list adapter is bound. Each section adapter, reached through the fragment's .value holders, is
 * cleared, refilled and appended to vLayoutSubAdapters. Append order is the on-screen order:
 * navigation, live, chapter tip, recommended-course header with items and the six item, then test
 * tip and test items. The header click listener takes this object so it can reach the fragment's
 * context later.
 */
package com.galbedex.sm.ui.views.home

import android.text.TextUtils
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter
import com.galbedex.sm.db.entity.SmCourseJson
import com.galbedex.sm.module.curricula.adapter.LiveItemAdapter
import com.galbedex.sm.module.curricula.adapter.MainViewNaviItemAdapter
import com.galbedex.sm.module.curricula.adapter.RecommendItemAdapter
import com.galbedex.sm.module.curricula.adapter.RecommendTipItemAdapter

class OnCreateAdapterListener(val fragment: NewMainFunTestListFragment):SimpleOnCreateListAdapterListener() {
    override fun onBindVLayoutAdapter(vLayoutAdapter: RecyclerViewVLayoutAdapter<*>?, vLayoutSubAdapters: MutableList<BaseVLayoutAdapter<*>>?) {
        // Without data nothing is appended, not even the navigation section.
        if(fragment.mHomeFunTestData == null){
            return
        }

        (fragment.firstItemAdapter.value as MainViewNaviItemAdapter).clearData()
        (fragment.firstItemAdapter.value as MainViewNaviItemAdapter).topscale = fragment.mHomeFunTestData?.scale?:1f
        (fragment.firstItemAdapter.value as MainViewNaviItemAdapter).data = fragment.mHomeFunTestData?.top
        // Whenever data exists, the navigation section is always first, even when top is null.
        vLayoutSubAdapters?.add(fragment.firstItemAdapter.value)

        // Only a null list skips this section, so an empty live list still appends an empty live
        // section.
        if (fragment.mHomeFunTestData?.live != null) {
            (fragment.recommendLiveAdapter.value as LiveItemAdapter).clearData()
            (fragment.recommendLiveAdapter.value as LiveItemAdapter).addDataList(fragment.mHomeFunTestData?.live)
            vLayoutSubAdapters?.add(fragment.recommendLiveAdapter.value)
        }

        // Both strings must be non-empty, and TextUtils.isEmpty counts null as empty, so a tip
        // without a chapter string hides the whole section.
        if (!TextUtils.isEmpty(fragment.mHomeFunTestData?.tipstr) && !TextUtils.isEmpty(fragment.mHomeFunTestData?.chapterstr)) {
            (fragment.secondedItemAdapter.value as NewMainFunTestListFragment.SecondedItemAdapter).clearData()
            (fragment.secondedItemAdapter.value as NewMainFunTestListFragment.SecondedItemAdapter).addData(fragment.mHomeFunTestData)
            vLayoutSubAdapters?.add(fragment.secondedItemAdapter.value)
        }

        // An empty course list hides the whole recommended-course section
        if (fragment.mHomeFunTestData == null || fragment.mHomeFunTestData?.course == null || fragment.mHomeFunTestData?.course?.isNotEmpty() == true) {
            (fragment.recommendSessionTipAdapter.value as RecommendTipItemAdapter).clearData()
            (fragment.recommendSessionTipAdapter.value as RecommendTipItemAdapter).title = "推荐课堂"
            (fragment.recommendSessionTipAdapter.value as RecommendTipItemAdapter).setItemClickListener(SessionTipItemClickListener(this))
            vLayoutSubAdapters?.add(fragment.recommendSessionTipAdapter.value)

            // With a null course list only the header is shown, and the items and six item are
            // skipped.
            if (fragment.mHomeFunTestData?.course != null) {
                // A null result from the presenter becomes an empty list, so addDataList never
                // receives null here.
                val recommendSessionData : List<SmCourseJson> = fragment.presenter.getRecommendData(fragment.mHomeFunTestData?.course) ?: emptyList()
                (fragment.recommendSessionItemAdapter.value as RecommendItemAdapter).clearData()
                (fragment.recommendSessionItemAdapter.value as RecommendItemAdapter).addDataList(recommendSessionData)
                vLayoutSubAdapters?.add(fragment.recommendSessionItemAdapter.value)

                (fragment.sixItemAdapter.value as NewMainFunTestListFragment.SixItemAdapter).clearData()
                (fragment.sixItemAdapter.value as NewMainFunTestListFragment.SixItemAdapter).setShow((fragment.mHomeFunTestData?.course?.size?:0) > 3)
                vLayoutSubAdapters?.add(fragment.sixItemAdapter.value)
            }
        }

        if (fragment.mHomeFunTestData?.test != null) {
            // The test tip adapter holds no data of its own and is appended before the test items
            // so it sits above them.
            vLayoutSubAdapters?.add(fragment.funTestTipAdapter.value)
            (fragment.funTestItemAdapter.value as NewMainFunTestListFragment.FourItemAdapter).clearData()
            val test = fragment.mHomeFunTestData?.test
            (fragment.funTestItemAdapter.value as NewMainFunTestListFragment.FourItemAdapter).addDataList(test)
            vLayoutSubAdapters?.add(fragment.funTestItemAdapter.value)
        }

    }
}
