/*
 * Drives the user's own live-room list. loadMyLiveDataFromNet fetches one page from HttpManager
 * and hands it to showMyLives with its page number, and deleteItemData sends the lids string to
 * getDeleteLiveData and passes the ReturnJson back through onDeleteResult. Neither call uses a
 * cache, and both results come straight from the network callbacks.
 */
package com.galbedex.sm.module.live.presenter

import com.galbedex.base.model.net.HttpManager
import com.galbedex.base.model.net.callback.ResultListUICallback
import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.sm.db.entity.ReturnJson
import com.galbedex.sm.db.entity.Smliveroomjson
import com.galbedex.sm.module.live.impl.IMyLiveListView

open class MyLiveListPresenter : BaseListPresenter<IMyLiveListView>() {
    /**
     * 拉取我的直播间列表数据
     */
    fun loadMyLiveDataFromNet(userId: Long, page: Int) {
        HttpManager.getGetModeImpl().getMyLiveListData(userId, page,
                object : ResultListUICallback<List<Smliveroomjson>>(getView()) {

                    override fun onNext(myLiveData: List<Smliveroomjson>) {
                        super.onNext(myLiveData)
                        // The page is passed back with the rooms, so the view can place each
                        // result by page.
                        view?.showMyLives(page, myLiveData)

                    }
                })
    }


    /**
     * 删除直播
     */
    fun deleteItemData(userId: Long, lids: String) {

        HttpManager.getGetModeImpl().getDeleteLiveData(userId, lids,
                object : ResultUICallback<ReturnJson>(getView(), true, false) {
                    override fun onNext(json: ReturnJson) {
                        super.onNext(json)
                        // ReturnJson is forwarded as received, and checking whether the deletion
                        // took effect is left to the view.
                        view?.onDeleteResult(json)
                    }
                })

    }


}
