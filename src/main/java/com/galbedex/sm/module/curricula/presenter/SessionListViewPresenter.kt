/*
 * Loads one page of sessions for a given list type, first from SmDataProvider and then from
 * LiveAppointmentManager. loadCache picks the cached source by type and reports through
 * onGetListResult and onLoadCacheSuccess. When it completes, it calls loadData with the same user,
 * page and type, and loadData fetches again and reports through onGetListResult. The type is
 * compared against the three SessionListFragment type getters, and a value that matches none of
 * them sends no request.
 */
package com.galbedex.sm.module.curricula.presenter

import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.callback.ResultListUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.sm.db.entity.SmCourseJson
import com.galbedex.sm.module.curricula.impl.ISessionListView
import com.galbedex.sm.module.curricula.view.SessionListFragment
import com.galbedex.sm.module.live.LiveAppointmentManager

class SessionListViewPresenter : BaseListPresenter<ISessionListView>(){
    fun loadCache(userId: Long, pageNum: Int,type : Int) {
        val callback = object : ResultListUICallback<List<SmCourseJson>>(){
            override fun onNext(t: List<SmCourseJson>) {
                super.onNext(t)
                // Cache and network both report through onGetListResult with the same page, so the
                // fresh list for a page arrives after the cached one.
                view?.onGetListResult(pageNum, t)
                view?.onLoadCacheSuccess()
            }

            // once the cached list is delivered, refresh from the network
            override fun onComplete() {
                super.onComplete()
                loadData(userId, pageNum,type)
            }
        }.unShowDefaultMessage()
        // Each type maps to the same kind of list here as in loadData, so the cached page and the
        // fresh page for one screen match. A type that matches none starts no request, so
        // onComplete never fires and loadData is never reached.
        if(type == SessionListFragment.getMoreListType()){
            SmDataProvider.getInstance().getMoreSessionList(null,userId,pageNum,callback)
        }else if(type == SessionListFragment.getMyBoughtType()){
            SmDataProvider.getInstance().getMyCollectionSessions(null,userId,pageNum,callback)
        }else if(type == SessionListFragment.getMyCollectedType()){
            SmDataProvider.getInstance().getMyBoughtSessions(null,userId,pageNum,callback)
        }
    }

    fun loadData(uid: Long, page: Int,type: Int) {
        // Unlike the cache callback, this one is built with the view, and it has no onComplete
        // override, so the chain ends here.
        val callback = object : ResultListUICallback<List<SmCourseJson>>(view){
            override fun onNext(t : List<SmCourseJson>) {
                super.onNext(t)
                view?.onGetListResult(page, t)
            }
        }.unShowDefaultMessage()
        if(type == SessionListFragment.getMoreListType()){
            LiveAppointmentManager.getInstance().loadMoreSessions(uid,page,callback)
        }else if(type == SessionListFragment.getMyBoughtType()){
            // The screens show this kind as the collected list and the other as the bought list.
            LiveAppointmentManager.getInstance().loadMyCollections(uid,page,callback)
        }else if(type == SessionListFragment.getMyCollectedType()){
            LiveAppointmentManager.getInstance().loadMyBoughtCourses(uid,page,callback)
        }
    }
}
