/*
 * Supplies one MainProductionFragment page per product title. Each page gets its page index as
 * "tid", and the first page also gets the product list, which comes from the same SelfTestMainJson
 * that the title strip reads.
 */
package com.galbedex.sm.ui.views.home

import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

import com.galbedex.base.views.widget.NotifyFragmentPagerAdapter
import com.galbedex.sm.db.entity.SelfTestMainJson

class ProductionPagerAdapter(private val selectionFragment: MainSelectionFragment
                             , private val selfTestMainJson: SelfTestMainJson?
                             , fm: FragmentManager) : NotifyFragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        // With no titles but a product list, one page is shown so the list still appears; with
        // neither list, or a null json, the count is 0.
        if (selfTestMainJson?.commodittitlelist == null && selfTestMainJson?.commoditlist != null) {
            return 1
        }
        return selfTestMainJson?.commodittitlelist?.size ?: 0
    }

    override fun getItem(position: Int): Fragment {
        val fragment = MainProductionFragment()
        val bundle = Bundle()
        bundle.putInt("tid", position)
        if (position == 0) {
            // Only the first page gets the product list; every page gets its own title index as tid.
            bundle.putParcelableArrayList("data", selfTestMainJson?.commoditlist as ArrayList<out Parcelable>?)
        }
        fragment.arguments = bundle
        return fragment
    }

    /**
     * Empty body, so no saved pager state is restored through this adapter.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

    }
}
