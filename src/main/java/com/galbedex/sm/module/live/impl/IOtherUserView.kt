/*
 * View contract that adds one callback, which hands another user's Smliveotheruserjson data to the
 * view.
 */
package com.galbedex.sm.module.live.impl

import com.galbedex.base.views.impl.IBaseView
import com.galbedex.sm.db.entity.Smliveotheruserjson

interface IOtherUserView : IBaseView{
    fun onOtherUserData(json : Smliveotheruserjson)

}
