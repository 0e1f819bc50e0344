/*
 * Opens the session detail screen for the bound chapter on click, passing chaptersid as the scid
 * query value. Kotlin's string template writes a null data or id as the text "null".
 */
package com.galbedex.sm.ui.views.home

import android.view.View
import com.galbedex.base.config.ActivityRouterConfig
import com.galbedex.base.views.ActivityRouter
import com.galbedex.sm.db.entity.SessionHomeJson

class SecondedItemClickListener(private val adapter:NewMainFunTestListFragment.SecondedItemAdapter,private val data:SessionHomeJson?):View.OnClickListener {
    override fun onClick(v: View?) {
        ActivityRouter.startActivity(adapter.fragment.context, "${ActivityRouterConfig.ACTIVITY_SESSION_DETAIL}?scid=${data?.chaptersid}", 0)
    }
}
