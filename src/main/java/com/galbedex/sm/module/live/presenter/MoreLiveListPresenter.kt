/*
 * Loads one page of live rooms, chosen by sign and page. It asks SmDataProvider first and then,
 * once that completes, LiveAppointmentManager's loadLiveRooms with the same arguments. Each result
 * reaches showLiveRooms along with the requested page number, so the view can tell which page a
 * list belongs to, and it may receive that page twice.
 */
package com.galbedex.sm.module.live.presenter

import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.callback.ResultListUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.sm.db.entity.Smliveroomjson
import com.galbedex.sm.module.live.LiveAppointmentManager
import com.galbedex.sm.module.live.impl.LiveRoomListView

class MoreLiveListPresenter : BaseListPresenter<LiveRoomListView>() {
    fun getLiveData(sign: Int, page: Int) {
        SmDataProvider.getInstance().getAllLiveData(null, sign, page, object : ResultListUICallback<List<Smliveroomjson>>() {

            override fun onNext(myLiveData: List<Smliveroomjson>) {
                super.onNext(myLiveData)
                view?.showLiveRooms(page, myLiveData)
                // Only the SmDataProvider result signals onLoadCacheSuccess.
                view?.onLoadCacheSuccess()
            }

            override fun onComplete() {
                super.onComplete()
                // sign and page are captured from getLiveData, so the second source loads the same
                // page as the first.
                loadCache(sign, page)
            }

        }.unShowDefaultMessage())
    }

    fun loadCache(sign: Int, page: Int) {
        LiveAppointmentManager.getInstance().loadLiveRooms(sign, page, object : ResultListUICallback<List<Smliveroomjson>>(view) {
            override fun onNext(myLiveData: List<Smliveroomjson>) {
                super.onNext(myLiveData)
                view?.showLiveRooms(page, myLiveData)
            }
        }.unShowDefaultMessage())
    }
}
