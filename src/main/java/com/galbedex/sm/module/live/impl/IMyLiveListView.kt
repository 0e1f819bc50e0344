package com.galbedex.sm.module.live.impl

import com.galbedex.base.views.impl.IBaseListView
import com.galbedex.sm.db.entity.ReturnJson
import com.galbedex.sm.db.entity.Smliveroomjson

/**
 * Fed by MyLiveListPresenter: one page of the user's own live rooms, and the result of deleting some.
 */
interface IMyLiveListView : IBaseListView {
    fun showMyLives(page: Int, lives: List<@JvmSuppressWildcards Smliveroomjson>)

    fun onDeleteResult(json: ReturnJson)
}
