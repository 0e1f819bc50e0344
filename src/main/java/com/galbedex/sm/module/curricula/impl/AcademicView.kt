/*
 * View contract for a list screen that also receives one loaded SessionHomeJson.
 */
package com.galbedex.sm.module.curricula.impl

import com.galbedex.base.views.impl.IBaseListView
import com.galbedex.sm.db.entity.SessionHomeJson

interface AcademicView : IBaseListView{
    fun onSessionLoadSuccess(item: SessionHomeJson)
}
