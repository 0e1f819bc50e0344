package com.galbedex.sm.module.live.presenter

import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.sm.db.entity.Smliveroomjson
import com.galbedex.sm.module.live.LiveAppointmentManager
import com.galbedex.sm.module.live.impl.IInitiateView

/**
 * 发起直播: creates the room through LiveDataSource.createLive and hands it back to the view with
 * open, which tells whether the room starts now (enter it) or is booked for later.
 */
class InitiateViewPresenter : BasePresenter<IInitiateView>() {

    fun createLive(uid: Long?, title: String, kind: Int, time: String, price: String, pw: String,
                   photoPath: String, open: Boolean) {
        LiveAppointmentManager.getInstance().createLive(uid, title, time, kind, price, pw, photoPath,
                object : ResultUICallback<Smliveroomjson>(view, true) {
                    override fun onNext(t: Smliveroomjson) {
                        super.onNext(t)
                        view?.onAppointmentSuccess(open, t)
                    }
                })
    }
}
