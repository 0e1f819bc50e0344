/*
 * List view that receives each page of sessions together with its page number.
 */
package com.galbedex.sm.module.curricula.impl

import com.galbedex.base.views.impl.IBaseListView
import com.galbedex.sm.db.entity.SmCourseJson

interface ISessionListView : IBaseListView{
    fun onGetListResult(page : Int, t: List<SmCourseJson>)
}
