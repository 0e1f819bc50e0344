/*
 * View contract for recommended live content: IBaseListView callbacks plus one that delivers an
 * SmMainLiveJson.
 */
package com.galbedex.sm.module.live.impl

import com.galbedex.base.views.impl.IBaseListView
import com.galbedex.sm.db.entity.SmMainLiveJson

interface ILiveRecomenedView : IBaseListView{
    fun onLiveDataResult(myLiveData: SmMainLiveJson)
}
