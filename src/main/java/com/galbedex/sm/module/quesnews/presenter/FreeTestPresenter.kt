/*
 * Loads the free-test list in two stages: a cache read, and then a network request that starts
 * when the cache read completes. Each stage sends its result to the view and reports a successful
 * load. The first page's data is remembered so getMemoryCacheData can replay it without a request.
 * pageOne is shared state: a network result replaces the remembered list only when its page
 * matches the page last passed to loadFreeTestList.
 */
package com.galbedex.sm.module.quesnews.presenter

import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.HttpManager
import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.sm.db.entity.MainTestViewJson
import com.galbedex.sm.module.quesnews.impl.IFreeTestView

class FreeTestPresenter : BaseListPresenter<IFreeTestView>() {

    /**
     * The first page's list, from the cache or the network, for getMemoryCacheData to replay.
     */
    private var cachedTestData: MainTestViewJson? = null
    /**
     * Page last passed to loadFreeTestList; it stays 0 until that method runs.
     */
    private var pageOne = 0

    /**
     * 先读取本地缓存，完成后再从网络获取
     */
    fun loadFreeTestList(pageOne: Int, uid: Long) {
        this.pageOne = pageOne
        SmDataProvider.getInstance().getMainFreeTestList(null, uid, pageOne,
            object : ResultUICallback<MainTestViewJson>() {
                override fun onNext(t: MainTestViewJson) {
                    super.onNext(t)
                    this@FreeTestPresenter.view?.onMainFreeTestListResult(t)
                    this@FreeTestPresenter.view?.onLoadCacheSuccess()
                    // This callback only ever serves pageOne, so it stores its result without
                    // checking the page.
                    cachedTestData = t
                }

                override fun onComplete() {
                    super.onComplete()
                    // The network fetch starts here rather than alongside the cache read, so
                    // cached data reaches the view before fresh data replaces it.
                    loadFreeTestListFromNet(pageOne, uid)
                }

            }
                .unShowDefaultMessage()
        )
    }

    /**
     * 获取主界面-免费测试列表
     */
    fun loadFreeTestListFromNet(page: Int, uid: Long) {
        HttpManager.getGetModeImpl().getMainFreeTestList(page, uid,
            object : ResultUICallback<MainTestViewJson>(view) {
                override fun onNext(t: MainTestViewJson) {
                    super.onNext(t)
                    this@FreeTestPresenter.view?.onMainFreeTestListResult(t)
                    this@FreeTestPresenter.view?.onLoadCacheSuccess()
                    // For example, after loadFreeTestList(1, uid), a call to
                    // loadFreeTestListFromNet(2, uid) still shows page 2 but keeps page 1
                    // remembered.
                    if (page == pageOne) {
                        cachedTestData = t
                    }
                }
            }.unShowDefaultMessage()
        )
    }

    override fun getMemoryCacheData(page: Int): Boolean {
        // 如果内存中有缓存，直接返回缓存数据
        val cachedTestData = this.cachedTestData
        if (cachedTestData != null) {
            view?.onMainFreeTestListResult(cachedTestData)
            view?.onLoadCacheSuccess() // 缓存加载成功回调
            return true
        }
        // Returns false when no first-page list has been loaded yet.
        return false
    }
}
