/*
 * Loads the session home data from cache through `SmDataProvider`, then from
 * `LiveAppointmentManager`. The network stage runs after the cache stage completes or fails. The
 * provider call takes only the uid, while the network call also takes the page. Only the cache
 * stage reports `onLoadCacheSuccess`. `getRecommendData` picks up to three random courses with
 * distinct `sid` values.
 */
package com.galbedex.sm.presenter

import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.sm.db.entity.SessionHomeJson
import com.galbedex.sm.db.entity.SmCourseJson
import com.galbedex.sm.module.live.LiveAppointmentManager
import com.galbedex.sm.ui.contract.INewRelaxFunTestView

class NewMainRelaxFunTestPresenter : BaseListPresenter<INewRelaxFunTestView>() {
    fun loadDataFromCacheAndNet(uid: Long, page: Int) {
        // No view is given to this callback, unlike the network one below.
        val callback = object : ResultUICallback<SessionHomeJson>() {
            override fun onNext(homeFunTestData: SessionHomeJson) {
                super.onNext(homeFunTestData)
                view?.onDataResult(page, homeFunTestData)
                view?.onLoadCacheSuccess()
            }

            override fun onComplete() {
                super.onComplete()
                loadDataFromNet(uid, page)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                loadDataFromNet(uid, page)
            }
        }
        SmDataProvider.getInstance().getSessionHomeData(null, uid, callback)
    }

    fun loadDataFromNet(uid: Long, page: Int) {
        val callback = object : ResultUICallback<SessionHomeJson>(view) {
            override fun onNext(hodeDataFunTest: SessionHomeJson) {
                super.onNext(hodeDataFunTest)
                view?.onDataResult(page, hodeDataFunTest)
            }
        }
        LiveAppointmentManager.getInstance().loadSessionHome(uid, page, callback)
    }

    /**
     * 获取推荐内容：列表多于三条时，随机取出三条 sid 互不相同的内容
     */
    fun getRecommendData(list: List<SmCourseJson>?): List<SmCourseJson>? {
        // Null and empty input both return null rather than an empty list.
        if (list == null || list.isEmpty()) return null
        // Lists of three or fewer are returned as they are, even if their `sid` values repeat.
        if (list.size <= 3) {
            return list
        }
        val recommendDatas: MutableList<SmCourseJson> = arrayListOf()
        var i = 0
        // The loop ends after three items with distinct sid values have been drawn, or fewer
        // when the list holds fewer distinct sid values.
        val target = minOf(3, list.distinctBy { it.sid }.size)
        while (i < target) {
            // `Math.random()` is in [0, 1), so truncation yields 0 through size−1. For example,
            // with size 5, 0.99 becomes 4.95 and then 4. Draws are with replacement, so repeats
            // are simply retried.
            val position = (Math.random() * list.size).toInt()
            val c: SmCourseJson = list[position]
            var isAdd = true
            // A linear scan of the picks so far. A matching `sid` rejects the draw, and `i` is not
            // advanced.
            for (j in recommendDatas) {
                if (j.sid == c.sid) {
                    isAdd = false
                    break
                }
            }
            if (isAdd) {
                recommendDatas.add(c)
                i++
            }
        }
        return recommendDatas
    }
}
