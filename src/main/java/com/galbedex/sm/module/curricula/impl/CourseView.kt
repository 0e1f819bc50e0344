/*
 * List view that receives each page of SmCourseJson results with its page number.
 */
package com.galbedex.sm.module.curricula.impl

import com.galbedex.base.views.impl.IBaseListView
import com.galbedex.sm.db.entity.SmCourseJson

interface CourseView : IBaseListView{
    fun onCourseResult(page: Int, t: List<SmCourseJson>)
}
