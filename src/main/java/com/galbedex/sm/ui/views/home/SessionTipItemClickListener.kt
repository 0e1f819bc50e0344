/*
 * Handles clicks on the recommended-course header by opening the my-collected session screen. The
 * kind query value comes from SessionListFragment.getMyCollectedType(). The holder and position
 * are ignored, and the context is taken from the fragment through OnCreateAdapterListener.
 */
package com.galbedex.sm.ui.views.home

import android.support.v7.widget.RecyclerView
import com.galbedex.base.config.ActivityRouterConfig
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.sm.module.curricula.view.SessionListFragment

class SessionTipItemClickListener(private val listener: OnCreateAdapterListener):BaseVLayoutAdapter.OnRvItemClickListener {
    override fun onClick(holder: RecyclerView.ViewHolder?, position: Int) {
        ActivityRouter.startActivity(listener.fragment.context, ActivityRouterConfig.ACTIVITY_SESSION_MY_COLLECT+"?kind="+SessionListFragment.getMyCollectedType(), 0)
    }
}
