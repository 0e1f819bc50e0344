/*
 * Shows the relax info list from cache first and then from the network, through
 * `onInfoListResult`. `pageOne` records the page of the latest cache-and-net load. Network results
 * for other pages therefore reach the view without replacing `mJson`. `getMemoryCacheData` replays
 * `mJson` later, whatever page it is asked for.
 */
package com.galbedex.sm.presenter

import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.HttpManager
import com.galbedex.base.model.net.callback.ResultListUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.sm.db.entity.SmAskQuestionJson
import com.galbedex.sm.ui.contract.IRelaxInformation

class MainRelaxInfoPresenter : BaseListPresenter<IRelaxInformation>() {
    /**
     * Holds the first page's list, from cache or network, for getMemoryCacheData to replay.
     */
    var mJson: List<SmAskQuestionJson>? = null
    /**
     * Starts at 0 until `loadDataFromCacheAndNet` sets it.
     */
    private var pageOne = 0
    fun loadDataFromCacheAndNet(uid: Long, page: Int) {
        pageOne = page
        val callback = object : ResultListUICallback<List<SmAskQuestionJson>>(view) {
            override fun onNext(t: List<SmAskQuestionJson>) {
                super.onNext(t)
                view?.onInfoListResult(t)
                // This stores unconditionally because this load always sets `pageOne` to its own
                // page.
                mJson = t
            }

            // The network load starts only after the cache callback completes or fails, so the
            // view may receive the list twice.
            override fun onComplete() {
                super.onComplete()
                loadDataFromNet(uid, page)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                loadDataFromNet(uid, page)
            }
        }.unShowDefaultMessage()
        SmDataProvider.getInstance().getMainInfoList(null, uid, page, callback)
    }

    fun loadDataFromNet(uid: Long, page: Int) {
        val callback = object : ResultListUICallback<List<SmAskQuestionJson>>(view) {
            override fun onNext(t: List<SmAskQuestionJson>) {
                super.onNext(t)
                view?.onInfoListResult(t)
                // For example, a load with page 1 sets `pageOne` to 1. A later
                // `loadDataFromNet(uid, 2)` shows page 2 but keeps page 1's list in `mJson`.
                if (page == pageOne) {
                    mJson = t
                }
            }
        }
        HttpManager.getGetModeImpl().getMainInfoList(uid, page, callback)
    }

    /**
     * Returns true and reports a cache load only when a list is held. Returns false otherwise.
     */
    override fun getMemoryCacheData(page: Int): Boolean {
        return if (mJson != null) {
            view?.onInfoListResult(mJson!!)
            view?.onLoadCacheSuccess()
            true
        } else false
    }
}
