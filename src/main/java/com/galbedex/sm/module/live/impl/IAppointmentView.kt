/*
 * View contract that delivers a Boolean flag and an Smliveroomjson room on appointment success.
 */
package com.galbedex.sm.module.live.impl

import com.galbedex.base.views.impl.IBaseView
import com.galbedex.sm.db.entity.Smliveroomjson

interface IAppointmentView : IBaseView{
    fun onAppointmentSuccess(open : Boolean, t : Smliveroomjson)
}
