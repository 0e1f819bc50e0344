/*
 * Contract for a list view that receives one page of SessionHomeJson results through onDataResult.
 */
package com.galbedex.sm.ui.contract

import com.galbedex.base.views.impl.IBaseListView
import com.galbedex.sm.db.entity.SessionHomeJson

interface INewRelaxFunTestView : IBaseListView {
    /**
     * 请求数据回调
     */
    fun onDataResult(page: Int, homeFunTestData: SessionHomeJson)
}
