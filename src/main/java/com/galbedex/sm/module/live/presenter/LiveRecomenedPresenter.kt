/*
 * Fills the recommendation view in two steps. getLiveMainList from SmDataProvider runs first, and
 * once it completes, loadCache asks LiveAppointmentManager's loadMainLive for the same list. Both
 * results go through onLiveDataResult, so the view can get data twice, with the later call holding
 * the loadMainLive result.
 */
package com.galbedex.sm.module.live.presenter

import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.sm.db.entity.SmMainLiveJson
import com.galbedex.sm.module.live.LiveAppointmentManager
import com.galbedex.sm.module.live.impl.ILiveRecomenedView

class LiveRecomenedPresenter : BaseListPresenter<ILiveRecomenedView>() {

    fun getLiveData() {
        SmDataProvider.getInstance().getLiveMainList(null, object : ResultUICallback<SmMainLiveJson>() {
            override fun onNext(myLiveData: SmMainLiveJson) {
                super.onNext(myLiveData)
                view?.onLiveDataResult(myLiveData)
                // onLoadCacheSuccess is sent only for the SmDataProvider result, and the loadCache
                // path never calls it.
                view?.onLoadCacheSuccess()

            }

            override fun onComplete() {
                super.onComplete()
                // This is chained from onComplete alone, and there is no onError override here, so
                // a failed getLiveMainList does not trigger loadCache.
                loadCache()
            }

        }.unShowDefaultMessage())
    }

    fun loadCache() {
        LiveAppointmentManager.getInstance().loadMainLive(object : ResultUICallback<SmMainLiveJson>(view) {
            override fun onNext(myLiveData: SmMainLiveJson) {
                super.onNext(myLiveData)
                view?.onLiveDataResult(myLiveData)
            }
        }.unShowDefaultMessage())
    }


}
