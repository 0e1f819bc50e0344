/*
 * Contract for a list view that receives a possibly null list of SmAskQuestionJson items.
 */
package com.galbedex.sm.ui.contract

import com.galbedex.base.views.impl.IBaseListView
import com.galbedex.sm.db.entity.SmAskQuestionJson

interface IRelaxInformation : IBaseListView {

        fun onInfoListResult(data: List<SmAskQuestionJson>?)

}
