package com.galbedex.sm.module.curricula.impl

import com.galbedex.base.views.impl.IBaseListView
import com.galbedex.sm.db.entity.SmCourseReplyJson

/**
 * What SessionReplyListPresenter reports: a network page of a course's replies, or the cached
 * replies (null when the cache read failed).
 */
interface ISessionReplyListView : IBaseListView {
    fun onReplyListResult(list: List<SmCourseReplyJson>, page: Int)

    fun onReplyList(list: List<SmCourseReplyJson>?)
}
