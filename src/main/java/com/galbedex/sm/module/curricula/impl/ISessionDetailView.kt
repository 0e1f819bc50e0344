/*
 * Session detail view that receives one session or null with a fromdb flag, and the result of a
 * collect toggle.
 */
package com.galbedex.sm.module.curricula.impl

import com.galbedex.base.views.impl.IBaseListView
import com.galbedex.sm.db.entity.SmCourseJson

interface ISessionDetailView : IBaseListView{
    fun onLoadSessionDetailResult(detailjson: SmCourseJson?, fromdb: Boolean)
    // 收藏成功
    fun onCollectSuccess(kind: Int)
}
