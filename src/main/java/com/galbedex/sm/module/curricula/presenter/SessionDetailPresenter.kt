/*
 * Drives a session detail screen from two sources. getSessionDetail fetches through
 * LiveAppointmentManager and reports with fromdb false. loadCache reads through SmDataProvider and
 * reports with fromdb true, or with null on error. collectSession sends a collect or uncollect
 * request and, on success, hands the view the opposite kind, which is the kind its toggle would
 * send next.
 */
package com.galbedex.sm.module.curricula.presenter

import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.sm.db.entity.ReturnJson
import com.galbedex.sm.db.entity.SmCourseJson
import com.galbedex.sm.module.curricula.impl.ISessionDetailView
import com.galbedex.sm.module.live.LiveAppointmentManager

class SessionDetailPresenter : BaseListPresenter<ISessionDetailView>(){
    fun getSessionDetail(sid : Int,uid : Long) {
        LiveAppointmentManager.getInstance().loadCourseDetail(sid,uid,object : ResultUICallback<SmCourseJson>(view){
            override fun onNext(t: SmCourseJson) {
                super.onNext(t)
                view?.onLoadSessionDetailResult(t, false)
            }
        }.unShowDefaultMessage())
    }

    /**
     * kind  0--收藏 1--取消收藏
     */
    fun collectSession(kind :Int,sid : Int, uid : Long){
        // Unlike the other calls in this class, this callback gets a second constructor argument,
        // true, and unShowDefaultMessage is not applied.
        LiveAppointmentManager.getInstance().updateCollection(kind,sid,uid,object : ResultUICallback<ReturnJson>(view,true){
            override fun onNext(t : ReturnJson) {
                super.onNext(t)
                // Example: kind 0 (collect) succeeds, so the view gets 1, which would cancel it;
                // kind 1 succeeding yields 0.
                view?.onCollectSuccess(if (kind == 0) 1 else 0)
            }
        })
    }


    fun loadCache(sessionSId: Int,proid : Int) {
        SmDataProvider.getInstance().getSessionDetail(null,sessionSId,object : ResultUICallback<SmCourseJson>(){
            override fun onNext(t: SmCourseJson) {
                super.onNext(t)
                view?.onLoadCacheSuccess()
                view?.onLoadSessionDetailResult(t,true)
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                // A failed cache read still reaches the view, as null with fromdb true, which is
                // why the detail parameter is nullable.
                view?.onLoadSessionDetailResult(null,true)
            }
        })
    }
}
