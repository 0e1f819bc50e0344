/*
 * Loads home-page question data in two stages. First it reads through `SmDataProvider`, then it
 * fetches from the network once that read completes. Both stages register non-empty question
 * types, pass the page and result to the view, and keep the result in `mainView`. As a result, the
 * view can receive `onGetQuestionResult` twice for one page.
 */
package com.galbedex.sm.presenter

import com.galbedex.base.UserDataManager
import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.HttpManager
import com.galbedex.base.model.net.callback.ResultListUICallback
import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.sm.db.entity.MainViewJson
import com.galbedex.sm.ui.impl.IMainHomeView

class MainHomePresenter : BaseListPresenter<IMainHomeView>() {
    private var mainView: MainViewJson? = null
    fun getQuestion(uid: Long, page: Int, sorttype: Int) {
        // Unlike the provider callback below, this callback is given the view.
        val callback = object : ResultListUICallback<MainViewJson>(view) {
            override fun onNext(t: MainViewJson) {
                super.onNext(t)
                // A null or empty `questype` leaves the registered ask types unchanged.
                if (t.questype != null && !t.questype.isEmpty()) {
                    UserDataManager.getInstance().setAskTypeJsons(t.questype, null)
                }
                view?.onGetQuestionResult(page, t)
                mainView = t
            }
        }
        HttpManager.getGetModeImpl().getMainViewData(uid, page, sorttype, callback)
    }

    fun getDataFromDBAndNet(uid: Long, page: Int, sorttype: Int) {
        // No view is passed to this callback, unlike the network callback in `getQuestion`.
        val callback = object : ResultUICallback<MainViewJson>() {
            override fun onNext(t: MainViewJson) {
                super.onNext(t)
                if (t.questype != null && !t.questype.isEmpty()) {
                    UserDataManager.getInstance().setAskTypeJsons(t.questype, null)
                }
                view?.onGetQuestionResult(page, t)
                mainView = t
            }

            // The network request is chained only on `onComplete`. `onError` is not overridden, so
            // a failing provider read does not trigger `getQuestion`.
            override fun onComplete() {
                super.onComplete()
                getQuestion(uid, page, sorttype)
            }
        }
        SmDataProvider.getInstance().getMainViewData(null, uid, page, sorttype, callback)
    }
}
