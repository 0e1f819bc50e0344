/*
 * Shows a home-page list of product groups, where each row is a horizontal grid of products and
 * tapping a product opens its page in a web view. When the arguments carry a ready-made list, it
 * is shown directly with no cache or network call. Otherwise the cached list is shown first, and
 * when that cache call completes the current page is requested from the network. All three paths
 * fill the same lazily created DataAdapter by clearing it and adding the new list.
 */
package com.galbedex.sm.ui.views.home

import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.HttpManager
import com.galbedex.base.model.net.callback.ResultListUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.base.SimpleListFragment
import com.galbedex.base.views.impl.IBaseAdapterImpl
import com.galbedex.base.views.impl.IBaseListView
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener
import com.galbedex.base.views.widget.rv.BaseRVAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.net.analyze.SmClickAgent
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.R
import com.galbedex.sm.db.entity.SmProduceList
import com.galbedex.sm.db.exception.ReturnJsonCodeException
import java.util.LinkedHashMap

/**
 * 首页精品专区集合列表
 */
class MainProductionFragment : SimpleListFragment<BaseListPresenter<IBaseListView>>() {

    var mAdatper:DataAdapter?=null
    //tid
    var tid: Int = 0
    //备用-数据
    var list: List<SmProduceList>? = null

    override fun initViewsAndEvents(view: View?) {
        // getInt yields null here only when there are no arguments, and a missing key gives 0
        // anyway, so tid is 0 in both cases.
        tid = if (arguments?.getInt("tid") == null) 0 else arguments?.getInt("tid")!!
        list = arguments?.getParcelableArrayList<SmProduceList>("data")
        super.initViewsAndEvents(view)
        // 设置下拉刷新为不可用
        setPtrFrameLayoutEnable(false)
    }

    override fun loadDataFromCacheAndNet() {
        // A passed list skips both cache and network: it is shown as if cached, then the load is
        // ended through the failure callback and the footer is set to state 105.
        if (list != null) {
            initRecyclerViewOrListView(onCreateAdapterListener)
            mAdatper?.clearData()
            mAdatper?.addDataList(list)
            onLoadCacheSuccess()
            onLoadDataFailed(ReturnJsonCodeException("没有数据"))
            mAdatper?.notifyFooterStateChanged(105)
        } else {
            getProductionListCache(loginUser?.userId ?: 0L, tid)
        }
    }

    override fun loadData(page: Int) {
        // With no logged-in user the request is sent with uid 0.
        val uid = loginUser?.userId ?: 0L
        getProductionList(uid, page, tid)
    }

    /**
     * 加载产品列表
     */

    private fun getProductionList(uid: Long, page: Int, tid: Int) {
        HttpManager.getGetModeImpl().getProductionList(uid, page, tid, object : ResultListUICallback<List<SmProduceList>>(this) {
            override fun onNext(smProduceTypeJsons: List<SmProduceList>) {
                super.onNext(smProduceTypeJsons)
                // The view is only re-initialised for the first page, but every response clears
                // the adapter, so each page replaces the rows rather than adding to them.
                if (page == startingPageNum) {
                    initRecyclerViewOrListView(onCreateAdapterListener)
                }
                mAdatper?.clearData()
                mAdatper?.addDataList(smProduceTypeJsons)
            }
        }.unShowDefaultMessage())
    }

    /**
     * 加载产品列表--数据缓存
     */

    private fun getProductionListCache(uid: Long, tid: Int) {
        // Always reads page 0 from the cache; tid selects the same collection as the network call.
        SmDataProvider.getInstance().getProductionList(null, uid, 0, tid, object : ResultListUICallback<List<SmProduceList>>() {
            override fun onNext(smProduceTypeJsons: List<SmProduceList>) {
                super.onNext(smProduceTypeJsons)
                // Rows are only filled when the base class accepts the cache result.
                if (onLoadCacheSuccess()) {
                    initRecyclerViewOrListView(onCreateAdapterListener)
                    mAdatper?.clearData()
                    mAdatper?.addDataList(smProduceTypeJsons as List<SmProduceList>?)

                }
            }

            override fun onComplete() {
                super.onComplete()
                // The network request follows every completed cache read, so cached rows are shown
                // first and then replaced by fresh data.
                getProductionList(uid, getNowPage(), tid)
            }
        }.unShowDefaultMessage())
    }

    /**
     * 列表适配器
     */
    inner class DataAdapter : BaseRVAdapter<SmProduceList>() {

        /**
         * Each row is one GridView sized to full width and content height, so the whole row
         * scrolls as a single item.
         */
        override fun onCreateItemViewHolder(group: ViewGroup?, i: Int): SparseArrayViewHolder {
            val item = GridView(group?.context)
            //必须加id
            item.id = R.id.imageView
            item.setLayoutParams(VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            return SparseArrayViewHolder(item)
        }

        override fun onBindItemViewHolder(holder: SparseArrayViewHolder?, dataPosition: Int, i1: Int) {
            val list = data[dataPosition]
            // SparseArrayViewHolder finds views by id, which is why the GridView root was given
            // R.id.imageView when it was created.
            val gv = (holder as SparseArrayViewHolder).getView<GridView>(R.id.imageView)
            // Column count equals the number of products in the group, so all of them fit in one
            // line; for example, three products give three columns.
            if (list.getList() != null && !list.getList()!!.isEmpty()){
                gv.numColumns = list.getList()?.size as Int
            }else{
                // A group with a null or empty product list returns before an adapter or click
                // listener is set.
                return
            }

            gv.adapter = object : BaseAdapter() {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    var convertView = convertView
                    if (null == convertView) {
                        convertView = LayoutInflater.from(parent?.context).inflate(R.layout.fragment_main_test_item_produce_large, parent, false)

                    }
                    //数据
                    val smProduceJson = list.getList()!![position]
                    //图片
                    val ivPic = convertView!!.findViewById<ImageView>(R.id.main_test_produce_img)
                    ImageLoader.getInstance().load(this@MainProductionFragment, HttpStringUtil.getImageRealUrl(smProduceJson.img), ivPic, R.drawable.icon_default_vertical)

                    val tvTitle = convertView!!.findViewById<TextView>(R.id.main_test_produce_title)
                    tvTitle.text = smProduceJson.title

                    val tvPrice = convertView!!.findViewById<TextView>(R.id.main_test_produce_price)
                    tvPrice.text = smProduceJson.price

                    val tvPayCount = convertView!!.findViewById<TextView>(R.id.main_test_produce_pay_count)
                    tvPayCount.text = smProduceJson.orderstr

                    // count is this grid adapter's item count. With a single product line1 is
                    // hidden; otherwise line2 loses the margin on its inner side, e.g. with two
                    // products the first has no right margin and the second no left margin.
                    if (count == 1) {
                        val linev1 = convertView!!.findViewById<View>(R.id.main_test_produce_pay_line1) as ImageView
                        linev1.visibility = View.GONE
                    } else {
                        val linev2 = convertView!!.findViewById<ImageView>(R.id.main_test_produce_pay_line2)
                        val params = linev2.layoutParams as ConstraintLayout.LayoutParams
                        if (position == 0) {
                            params.rightMargin = 0
                        } else {
                            params.leftMargin = 0
                        }

                        linev2.layoutParams = params
                    }

                    return convertView
                }

                override fun getItem(position: Int): Any {
                    return list.getList()!![position]
                }

                override fun getItemId(position: Int): Long {
                    return position.toLong()
                }

                override fun getCount(): Int {
                    return if (list.getList() != null) list.getList()!!.size else 0
                }
            }
            // Logs the click event, then opens the web view with the product's title and url in
            // insertion order.
            gv.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                SmClickAgent.onEvent(view.context,"main_selection_production_item")
                val smProduceJson = list.getList()!!.get(position)
                val mParamMap = LinkedHashMap<String,Any>()
                mParamMap.put("title",smProduceJson.title)
                mParamMap.put("url",smProduceJson.url)
                ActivityRouter.startWebViewActivity(view.getContext(),mParamMap,0)
            }
        }

    }

    /**
     * 适配器ListView回调
     */
    val onCreateAdapterListener: SimpleOnCreateListAdapterListener = object : SimpleOnCreateListAdapterListener() {

        // Only one DataAdapter is ever created, so repeated initRecyclerViewOrListView calls reuse
        // it and the clear-and-add calls always reach the adapter that is on screen.
        override fun onCreateRecyclerViewAdapter(): IBaseAdapterImpl<out IBaseAdapterImpl<*, *>, *> {
            if (mAdatper == null) {
                mAdatper = DataAdapter()
            }
            return mAdatper!!
        }
    }

}
