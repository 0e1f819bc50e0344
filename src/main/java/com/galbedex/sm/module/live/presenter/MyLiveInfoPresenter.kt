/*
 * Fetches another user's live profile for IOtherUserView, either straight from HttpManager or,
 * through loadCacheAndNet, from SmDataProvider first and the network afterwards. Both paths
 * deliver through onOtherUserData, and only the provider path also calls onLoadCacheSuccess.
 */
package com.galbedex.sm.module.live.presenter

import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.HttpManager
import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.sm.db.entity.Smliveotheruserjson
import com.galbedex.sm.module.live.impl.IOtherUserView

open class MyLiveInfoPresenter : BasePresenter<IOtherUserView>() {
    /**
     * 从网络获取其他用户信息
     */
    fun loadOtherUserDataFromNet(userId: Long, tuid: Long) {
        // This callback is handed the view, unlike the SmDataProvider callback in loadCacheAndNet,
        // which is built without one.
        HttpManager.getGetModeImpl().getOtherUserData(userId, tuid, object : ResultUICallback<Smliveotheruserjson>(getView()) {

            override fun onNext(json: Smliveotheruserjson) {
                super.onNext(json)
                view?.onOtherUserData(json)

            }
        })
    }

    /**
     * Provider data comes first, and the network is fetched only after that request completes or
     * fails.
     * onOtherUserData may therefore fire twice, with the later call holding network data.
     */
    fun loadCacheAndNet(userId: Long, tuid: Long) {
        SmDataProvider.getInstance().loadOtherUserData(null, userId, tuid, object : ResultUICallback<Smliveotheruserjson>() {
            override fun onNext(t: Smliveotheruserjson) {
                super.onNext(t)
                view?.onOtherUserData(t)
                view?.onLoadCacheSuccess()
            }

            override fun onComplete() {
                super.onComplete()
                // The same arguments are reused, so the network request targets the same userId
                // and tuid pair that the provider was asked for.
                loadOtherUserDataFromNet(userId, tuid)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                loadOtherUserDataFromNet(userId, tuid)
            }

        })
    }
}
