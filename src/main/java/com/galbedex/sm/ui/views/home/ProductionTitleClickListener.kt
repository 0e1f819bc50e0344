/*
 * On a tab click, selects that tab in the indicator, then calls setCurrentItem without smooth
 * scrolling when vp is non-null.
 */
package com.galbedex.sm.ui.views.home

import android.view.View

class ProductionTitleClickListener(private val adapter: ProductionTitleAdapter
                                   , private val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.contentLayout.onPageSelected(position)
        adapter.selectionFragment.vp?.setCurrentItem(position, false)
    }
}
