package com.galbedex.sm.module.curricula.presenter

import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.callback.ResultListUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.sm.db.entity.SmCourseJson
import com.galbedex.sm.module.curricula.impl.ISessionListView
import com.galbedex.sm.module.curricula.view.SessionListFragment
import com.galbedex.sm.module.live.LiveAppointmentManager

class SessionListViewPresenter : BaseListPresenter<ISessionListView>(){
    /**
     * If type matches none of the three list types, nothing is loaded and no network refresh
     * follows.
     */
    fun loadCache(userId: Long, pageNum: Int,type : Int) {
        val callback = object : ResultListUICallback<List<SmCourseJson>>(){
            override fun onNext(t: List<SmCourseJson>) {
                super.onNext(t)
                view?.onGetListResult(pageNum, t)
                view?.onLoadCacheSuccess()
            }

            // once the cached list is delivered, refresh from the network
            override fun onComplete() {
                super.onComplete()
                loadData(userId, pageNum,type)
            }
        }.unShowDefaultMessage()
        if(type == SessionListFragment.moreListType()){
            SmDataProvider.getInstance().getMoreSessionList(null,userId,pageNum,callback)
        }else if(type == SessionListFragment.myBoughtType()){
            SmDataProvider.getInstance().getMyBoughtSessions(null,userId,pageNum,callback)
        }else if(type == SessionListFragment.myCollectedType()){
            SmDataProvider.getInstance().getMyCollectionSessions(null,userId,pageNum,callback)
        }
    }

    fun loadData(uid: Long, page: Int,type: Int) {
        // Network results go only to onGetListResult; onLoadCacheSuccess is signalled by the cache
        // path alone.
        val callback = object : ResultListUICallback<List<SmCourseJson>>(view){
            override fun onNext(t : List<SmCourseJson>) {
                super.onNext(t)
                view?.onGetListResult(page, t)
            }
        }.unShowDefaultMessage()
        if(type == SessionListFragment.moreListType()){
            LiveAppointmentManager.getInstance().getMoreSessionList(uid,page,callback)
        }else if(type == SessionListFragment.myBoughtType()){
            // Bought and collected lists both fetch through getUserSessionList here, though their
            // cache reads differ.
            LiveAppointmentManager.getInstance().getUserSessionList(uid,page,callback)
        }else if(type == SessionListFragment.myCollectedType()){
            LiveAppointmentManager.getInstance().getUserSessionList(uid,page,callback)
        }
    }
}
