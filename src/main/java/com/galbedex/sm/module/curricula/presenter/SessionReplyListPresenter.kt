/*
 * Loads reply pages for a session identified by scid. getSessionReplyList fetches through
 * LiveAppointmentManager and delivers through onReplyListResult along with the page. loadCache
 * reads through SmDataProvider and delivers through onReplyList without a page, so the view cannot
 * tell which page a cached list belongs to. The two methods are independent, and neither one
 * starts the other.
 */
package com.galbedex.sm.module.curricula.presenter

import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.callback.ResultListUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.sm.db.entity.SmCourseReplyJson
import com.galbedex.sm.module.curricula.impl.ISessionReplyListView
import com.galbedex.sm.module.live.LiveAppointmentManager

class SessionReplyListPresenter : BaseListPresenter<ISessionReplyListView>(){

    fun getSessionReplyList(scid: Int, page: Int) {
        LiveAppointmentManager.getInstance().loadReplies(scid,page,object : ResultListUICallback<List<SmCourseReplyJson>>(view){
            override fun onNext(t: List<SmCourseReplyJson>) {
                super.onNext(t)
                view?.onReplyListResult(t,page)
            }
        }.unShowDefaultMessage())
    }

    fun loadCache(scid: Int, page: Int) {
        SmDataProvider.getInstance().getSessionReplyList(null,scid,page,object : ResultListUICallback<List<SmCourseReplyJson>>(view){
            override fun onNext(t: List<SmCourseReplyJson>) {
                super.onNext(t)
                view?.onReplyList(t)
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                // A failed cache read still reaches the view, as a null list, so onReplyList must
                // accept null.
                view?.onReplyList(null)
            }
        }.unShowDefaultMessage())
    }
}
