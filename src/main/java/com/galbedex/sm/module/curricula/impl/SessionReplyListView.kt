package com.galbedex.sm.module.curricula.impl

import com.galbedex.sm.db.entity.SmCourseReplyJson

/**
 * The reply list screen's side of ISessionReplyListView, under the names the screen implements.
 */
interface SessionReplyListView : ISessionReplyListView {
    fun onGetReplyResult(json: List<SmCourseReplyJson>, page: Int)

    fun onGetReplyResultFromCache(list: List<SmCourseReplyJson>?)

    override fun onReplyListResult(list: List<SmCourseReplyJson>, page: Int) = onGetReplyResult(list, page)

    override fun onReplyList(list: List<SmCourseReplyJson>?) = onGetReplyResultFromCache(list)
}
