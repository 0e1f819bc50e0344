/*
 * Builds a new ThirdItemAdapter on every call, as a no-argument function object.
 */
package com.galbedex.sm.ui.views.home

object FunTestTipAdapterFactory:(() -> NewMainFunTestListFragment.ThirdItemAdapter){
    override fun invoke():NewMainFunTestListFragment.ThirdItemAdapter
    = NewMainFunTestListFragment.ThirdItemAdapter()


}
