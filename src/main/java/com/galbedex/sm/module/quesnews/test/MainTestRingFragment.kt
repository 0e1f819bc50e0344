/*
 * Shows a paged list of ring items in a lazily loaded fragment, starting the first load only when
 * the fragment first becomes visible. The first page is read from the cache provider; whenever
 * that call completes, the same page is fetched over the network, and network results replace or
 * extend the list held by one vertical vlayout sub-adapter. adapterListener must go to
 * initRecyclerViewOrListView before data is added, because it plugs mAdapter in as the main data
 * adapter. Tapping an item opens RingDetailActivity with that item.
 */
package com.galbedex.sm.module.quesnews.test

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.LayoutHelper
import com.galbedex.base.bindView
import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.HttpManager
import com.galbedex.base.model.net.callback.ResultListUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.views.base.BaseListFragment
import com.galbedex.base.views.impl.IBaseListView
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.comment.util.AppUtil
import com.galbedex.comment.util.ScreenUtils
import com.galbedex.net.analyze.SmClickAgent
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.db.entity.SmAskQuestionJson
import com.galbedex.sm.module.quesnews.impl.IFragmentRefreshListener
import com.galbedex.sm.module.quesnews.ques.R

import `in`.srain.cube.views.ptr.PtrFrameLayout

/**
 * 主页 ring fragment
 */
class MainTestRingFragment : BaseListFragment<BaseListPresenter<IBaseListView>>(), IFragmentRefreshListener {

    val listRv by bindView<RecyclerView>(R.id.recycler_view)
    /**
     * Holds the list last delivered by the cache load; the network path does not update it.
     */
    var mData: MutableList<SmAskQuestionJson>? = null

    /**
     * 懒加载 分发适配器
     */
    val mAdapter = lazy { DataAdapter(this) }

    val ptrLayout by bindView<PtrFrameLayout>(R.id.refresh_layout)

    override fun onRefresh() {
        // Starts a refresh by making the PtrFrameLayout act as if the user had pulled it down.
        ptrLayout.autoRefresh()
    }

    override fun getRecyclerView(): RecyclerView {
        return listRv
    }

    override fun beforeSetContentView() {
        //开启懒加载模式
        setIsLazyFragmentMode(true)
    }

    override fun getLayoutID(): Int = R.layout.fragment_base_list

    override fun initViewsAndEvents(view: View?) {
        setPtrFrameLayout(ptrLayout)
    }

    override fun onFirstUserVisible() {
        //首次可见时加载数据
        loadDataFromCacheAndNet()
    }

    override fun loadData(pageNum: Int) {
        // A missing login user falls back to user id 0, so the request is still sent.
        HttpManager.getGetModeImpl().getMainRingList(loginUser?.userId
                ?: 0L, pageNum, object : ResultListUICallback<List<SmAskQuestionJson>>(this) {
            override fun onNext(t: List<SmAskQuestionJson>) {
                super.onNext(t)
                // On the first page the adapter is set up again and emptied, so if the cache
                // already showed 10 items and the network returns 10 more, the list holds 10
                // rather than 20.
                if (pageNum == startingPageNum) {
                    //不是加载更多 先初始化adapter 再进行数据填充
                    initRecyclerViewOrListView(adapterListener)
                    mAdapter.value.clearData()//防止缓存刷新时 数据重复 故在此进行清空数据操作
                }
                mAdapter.value.addDataList(t)
                //数据是十条一加载
                if (t.size < 10) {
                    // A page shorter than ten, such as 7 items, is taken as the last page, so
                    // load-more paging is switched off.
                    loadMoreScrollListener?.run { setDataHasBeanLoadOver(true) }
                    adapter.notifyFooterStateChanged(105)
                }
            }
        }.unShowDefaultMessage())
    }


    /**
     * 从缓存和网络中加载数据
     */
    private fun loadDataFromCacheAndNet() {
        // Only the starting page is read from the cache; later pages come from loadData alone.
        SmDataProvider.getInstance().getMainRingList(null, loginUser?.userId ?: 0L, startingPageNum, object : ResultListUICallback<MutableList<SmAskQuestionJson>>() {
            override fun onNext(t: MutableList<SmAskQuestionJson>) {
                super.onNext(t)
                // The cached list is shown only when onLoadCacheSuccess() returns true; otherwise
                // the network load below fills the list.
                if (onLoadCacheSuccess()) {
                    //从缓存中加载数据成功
                    initRecyclerViewOrListView(adapterListener)
                    mAdapter.value.clearData()
                    mAdapter.value.addDataList(t)
                    mData = t
                }
            }

            override fun onComplete() {
                super.onComplete()
                // Runs after the cache attempt has finished, so the network copy of the first page
                // always follows and replaces what the cache showed.
                loadData(startingPageNum)
            }
        }.unShowDefaultMessage())
    }

    override fun onGetDataListFailed(e: Throwable?) {
        super.onGetDataListFailed(e)
        // Switches to the empty view only while the loading view is still showing and the error
        // message contains the text checked below; any other failure is left to the base handling.
        if (loadingViewManager.isLoadingViewShow()) {
            //错误信息包含“没有”时 显示空页面
            if (e != null && e.localizedMessage != null && e.localizedMessage.contains("没有")) {
                loadingViewManager.showEmpty(ScreenUtils.getDrawable(context, R.drawable.bg_integral_mall_dev), "小知正在准备擂台，敬请期待...")
            }
        }
    }

    override fun onCurrentItemChanged(index: Int) {

    }


    /**
     * Registers mAdapter as the only sub-adapter and as the main data adapter, and hides the
     * footer for this list.
     */
    val adapterListener: SimpleOnCreateListAdapterListener = object : SimpleOnCreateListAdapterListener() {
        override fun onBindVLayoutAdapter(vLayoutAdapter: RecyclerViewVLayoutAdapter<*>, vLayoutSubAdapters: MutableList<BaseVLayoutAdapter<*>>) {
            //添加一个子分割Adapter
            vLayoutSubAdapters.add(mAdapter.value)
            //该页面不需要FooterView
            vLayoutAdapter.unShowFooterView()//进行隐藏 FooterView 操作
            //设置主要数据 的分割 Adapter
            vLayoutAdapter.setMainDataAdapter(mAdapter.value)
        }
    }


    /**
     * 列表适配器
     */
    class DataAdapter(val mFragment: Fragment) : BaseVLayoutAdapter<SmAskQuestionJson>() {
        /**
         * Lays the items out as a plain vertical list.
         */
        override fun onCreateLayoutHelper(): LayoutHelper = com.alibaba.android.vlayout.layout.LinearLayoutHelper()

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val holder1 = holder as SparseArrayViewHolder
            // Indexes the adapter's data by the bound position, so data and item count must stay
            // in step.
            var itemData: SmAskQuestionJson = data.get(position)
            //加载背景图片
            ImageLoader.getInstance().load(mFragment, HttpStringUtil.getImageRealUrl(itemData.photoUrl), holder1.getView(R.id.fragment_ring_bg) as ImageView)
            holder1.setText(R.id.fragment_ring_title, itemData.askTitle)
                    .setText(R.id.fragment_ring_people_count, "${itemData.lookCount ?: 0}参与")
            var ingTv = holder1.getView(R.id.fragment_ring_ing) as TextView

            //判断状态 状态为 3 时显示往期回顾
            if ((itemData.status?.toInt() ?: 0) == 3) {
                ingTv.text = "往期回顾"
                ingTv.isEnabled = false
            } else {
                ingTv.text = "正在进行"
                ingTv.isEnabled = true
            }


            // The listener is replaced on every bind, so it always uses the itemData of the
            // current position rather than a recycled one.
            holder1.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    SmClickAgent.onEvent(mFragment.context, AppUtil.getResourceNameFromResId(mFragment.context, view.id))
                    var intent: Intent = Intent(mFragment.context, RingDetailActivity::class.java)
                    var bundle: Bundle = Bundle()
                    // The id and the whole serializable item are nested in a Bundle stored under
                    // "sm_bundle", so the detail screen must read them from that bundle.
                    bundle.putInt("smAskQuestionId", itemData.smAskQuestionId)
                    bundle.putSerializable("data", itemData)
                    intent.putExtra("sm_bundle", bundle)
                    mFragment.startActivity(intent)
                }
            })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Passes attachToRoot as false because the RecyclerView attaches the row view itself.
            var inflate = LayoutInflater.from(parent.context).inflate(R.layout.fragment_main_ring, parent, false)
            return SparseArrayViewHolder(inflate)
        }

    }

}
