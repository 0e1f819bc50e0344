/*
 * Fetches a user's collected sessions page by page for a CollectSessionView from two sources.
 * loadCache asks LiveAppointmentManager.loadMyCollections and reports through onCacheResult.
 * loadDataFromCacheAndNet asks SmDataProvider.getMyCollectionSessions and reports through
 * onNetResult followed by onLoadCacheSuccess. The presenter keeps no state of its own, and every
 * report carries the page so the view knows which page the list fills.
 */
package com.galbedex.sm.module.curricula.presenter

import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.callback.ResultListUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.sm.db.entity.SmCourseJson
import com.galbedex.sm.module.curricula.impl.CollectSessionView
import com.galbedex.sm.module.live.LiveAppointmentManager

class CollectSessionPresenter : BaseListPresenter<CollectSessionView>(){
    fun  loadCache(userId : Long,page: Int){
        LiveAppointmentManager.getInstance().loadMyCollections(userId,page,object : ResultListUICallback<List<SmCourseJson>>(view){
            override fun onNext(courses: List<SmCourseJson>) {
                super.onNext(courses)
                view?.onCacheResult(page,courses)
            }
        }.unShowDefaultMessage())
    }

    fun loadDataFromCacheAndNet(userId : Long,page: Int){
        SmDataProvider.getInstance().getMyCollectionSessions(null,userId,page,object : ResultListUICallback<List<SmCourseJson>>(){
            override fun onNext(courses: List<SmCourseJson>) {
                super.onNext(courses)
                view?.onNetResult(page,courses)
                view?.onLoadCacheSuccess()
            }

            override fun onComplete() {
                super.onComplete()
                // Completion also calls onNetResult, here with a null list, so the view receives
                // null as well as any list from onNext and must accept it.
                view?.onNetResult(page,null)
            }
        }.unShowDefaultMessage())
    }
}
