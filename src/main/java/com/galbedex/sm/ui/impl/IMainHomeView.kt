package com.galbedex.sm.ui.impl

import com.galbedex.base.views.impl.IBaseListView
import com.galbedex.sm.db.entity.MainViewJson

/**
 * Receives one page of the main question list, possibly twice per page: cached, then fresh.
 */
interface IMainHomeView : IBaseListView {
    fun onGetQuestionResult(page: Int, mainView: MainViewJson)
}
