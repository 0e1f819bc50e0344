package com.galbedex.sm.module.curricula.impl

import com.galbedex.base.views.impl.IBaseListView
import com.galbedex.sm.db.entity.SmCourseJson

/**
 * View of CollectSessionPresenter: cached pages go to onCacheResult, network pages to onNetResult
 * (a null list marks the end of a network load).
 */
interface CollectSessionView : IBaseListView {
    fun onCacheResult(page: Int, list: List<SmCourseJson>)

    fun onNetResult(page: Int, list: List<SmCourseJson>?)
}
