package com.galbedex.sm.module.quesnews.presenter

import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.HttpManager
import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.sm.db.entity.MainTestViewJson
import com.galbedex.sm.module.quesnews.impl.IFreeTestView

class FreeTestPresenter : BaseListPresenter<IFreeTestView>() {

    /**
     * Last list from either the cache or the network; each result overwrites it, and it is not
     * kept per page.
     */
    private var cachedTestData: MainTestViewJson? = null

    /**
     * 先读取本地缓存，完成后再从网络获取
     */
    fun loadFreeTestList(pageOne: Int, uid: Long) {
        SmDataProvider.getInstance().getMainFreeTestList(null, uid, pageOne,
            object : ResultUICallback<MainTestViewJson>() {
                override fun onNext(t: MainTestViewJson) {
                    super.onNext(t)
                    this@FreeTestPresenter.view?.onMainFreeTestListResult(t)
                    this@FreeTestPresenter.view?.onLoadCacheSuccess()
                    cachedTestData = t
                }

                override fun onComplete() {
                    super.onComplete()
                    // The network request starts only after the cache read completes, so cached
                    // items show first and the fresh list then replaces them.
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
                    cachedTestData = t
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
        return false
    }
}
