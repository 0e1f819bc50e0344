/*
 * Shows the logged-in user's social posts in a pull-to-refresh list. initViewsAndEvents first
 * injects the usertype extra, then sets up the toolbar and buttons, then loads the first page
 * through the cache provider. When that load completes, it calls refreshData. Both this path and
 * loadData fill the same lazily built SocialItemAdapter, which adapterListener registers as a
 * sub-adapter, and clear it when showing the first page.
 */
package com.galbedex.sm.module.social.views

import android.support.v7.widget.RecyclerView
import android.view.View
import com.chenenyu.router.Router
import com.chenenyu.router.annotation.InjectParam
import com.galbedex.base.bindView
import com.galbedex.base.config.ActivityRouterConfig
import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.HttpManager
import com.galbedex.base.model.net.callback.ResultListUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.base.BaseListActivity
import com.galbedex.base.views.impl.IBaseListView
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter
import com.galbedex.comment.util.StringUtil
import com.galbedex.sm.db.entity.SocialJson
import com.galbedex.sm.module.social.R
import com.galbedex.sm.module.social.views.adapter.SocialItemAdapter
import `in`.srain.cube.views.ptr.PtrFrameLayout

/**
 * 我的社交动态
 */
class MySocialActivity : BaseListActivity<BaseListPresenter<IBaseListView>>() {
    val listRv: RecyclerView by bindView(R.id.my_social_rv)

    override fun getRecyclerView(): RecyclerView {
        return listRv
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_social
    }

    /**
     * This is built on first access, so loginUser is read at that moment rather than when the
     * activity is constructed.
     */
    val itemAdapter: Lazy<SocialItemAdapter> = lazy {
        SocialItemAdapter(this, loginUser)
    }

    // Field name is looked up by the generated param injector
    @InjectParam(key = "usertype")
    private var d: String = ""
    /**
     * Reads and writes go straight to d, so the value the injector writes by reflection shows up
     * here.
     */
    var usertypeStr: String
        get() = d
        set(value) {
            d = value
        }
    /**
     * This is the numeric form of usertypeStr, and it is appended to the add-post route.
     */
    var usertype:Int = 0
    override fun initViewsAndEvents() {
        // This must run before usertypeStr is parsed below; otherwise d still holds its empty
        // default.
        Router.injectParams(this)

        loadingViewManager?.setEmptyMessage("您没有发布社交动态。${"\n"}在[必备]-[社交动态]中与大师/朋友交流吧。" , null)
        setPtrFrameLayout(findViewById<PtrFrameLayout>(R.id.my_social_ptr))
        setToolBarTitle("我的动态")
        setToolBarRight("关注/粉丝", false, View.OnClickListener {
            ActivityRouter.startActivity(this@MySocialActivity , ActivityRouterConfig.ACTIVITY_FANS, 0)
        })
        setToolBarBack(View.OnClickListener {
            finish()
        })

        // A non-zero value set earlier is kept. Otherwise the string is parsed, for example "2"
        // becomes 2, with 0 passed as the fallback.
        if(usertype == 0){
            usertype = StringUtil.integerValueOf(usertypeStr , 0)
        }

        loadDataFromCacheAndNet()
        // Visitors who are not logged in are sent to login. Otherwise the add screen gets usertype
        // as a query parameter, for example "?usertype=2".
        findViewById<View>(R.id.social_fab).setOnClickListener {
            if(loginUser == null) ActivityRouter.goToLoginActivity(this) else
                ActivityRouter.startActivity(this , ActivityRouterConfig.ACTIVITY_SOCIAL_ADD+"?usertype=$usertype", 0)
        }
    }

    /**
     * This passes null as the first argument and asks for the first page. onNext rebuilds the list
     * only when onLoadCacheSuccess returns true. onComplete always calls refreshData, so the
     * cached view is followed by a refresh.
     */
    private fun loadDataFromCacheAndNet(){
        SmDataProvider.getInstance()
                .getSocialPageList(null,loginUser.userId,defaultPageOne, object : ResultListUICallback<List<SocialJson>>(){
                    override fun onNext(t: List<SocialJson>) {
                        super.onNext(t)
                        if(onLoadCacheSuccess()){
                            initRecyclerViewOrListView(adapterListener)
                            // The adapter is cleared first so that these items replace earlier
                            // rows instead of being appended to them.
                            itemAdapter.value.clearData()
                            itemAdapter.value.addDataList(t)
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        refreshData()
                    }
                }.unShowDefaultMessage())
    }

    /**
     * When initRecyclerViewOrListView builds the layout adapter, this adds the shared item adapter
     * to it, creating the lazy value if needed.
     */
    val adapterListener:SimpleOnCreateListAdapterListener = object : SimpleOnCreateListAdapterListener(){
        override fun onBindVLayoutAdapter(vLayoutAdapter: RecyclerViewVLayoutAdapter<*>?, vLayoutSubAdapters: MutableList<BaseVLayoutAdapter<*>>?) {
            vLayoutSubAdapters?.add(itemAdapter.value)
        }
    }

    /**
     * For network paging, page defaultPageOne re-initialises the list and clears the adapter
     * before adding items; later pages only append. The -1 argument is passed through unchanged.
     */
    override fun loadData(page: Int) {
        HttpManager.getGetModeImpl().getSocialPageList(loginUser.userId,-1,page,object : ResultListUICallback<List<SocialJson>>(this@MySocialActivity){
            override fun onNext(t: List<SocialJson>) {
                super.onNext(t)
                if(page == defaultPageOne){
                    initRecyclerViewOrListView(adapterListener)
                    itemAdapter.value.clearData()
                }
                itemAdapter.value.addDataList(t)
            }
        }.unShowDefaultMessage())
    }
}
