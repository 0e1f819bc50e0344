/*
 * Shows a paged ranking of users by total earnings, with an avatar, a name and a total on each
 * row. loadData fetches a page without any user id. On the first page it rebuilds the list view
 * through adapterListener and clears the lazily created DataAdapter, and then each page's items
 * are appended. adapterListener hides the adapter's footer before supplying it. The rank label is
 * derived from list position, so it depends on rows being appended in the order they arrive.
 */
package com.galbedex.sm.module.me.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.galbedex.base.model.net.callback.ResultListUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.views.base.SimpleBaseListActivity
import com.galbedex.base.views.impl.IBaseAdapterImpl
import com.galbedex.base.views.impl.IBaseListView
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener
import com.galbedex.base.views.widget.rv.BaseRVAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.module.me.MeClient
import com.galbedex.sm.module.me.R
import com.galbedex.sm.module.me.entity.EarnHistoryJson

/**
 * 赚币列表
 */
class EarnMoneyRankListActivity : SimpleBaseListActivity<BaseListPresenter<IBaseListView>>() {


    override fun initViewsAndEvents() {
        // This must come before the base initialisation, and loadData treats this page number as
        // the point where the list resets.
        defaultPageOne = 1
        super.initViewsAndEvents()
        //设置标题
        setToolBarTitle("排行榜")
    }

    override fun loadDataFromCacheAndNet() {
        super.loadDataFromCacheAndNet()
        refreshData()
    }

    override fun loadData(page: Int) {
        val httpModel = MeClient.getHttpModel()
        // Unlike the history list, this request carries only the page number, so it is not tied to
        // the logged-in user here.
        httpModel.getEarnHistory(page, object : ResultListUICallback<List<EarnHistoryJson>>(this) {
            override fun onNext(t: List<EarnHistoryJson>) {
                if (page == defaultPageOne) {
                    //加载首页时重置列表
                    initRecyclerViewOrListView(adapterListener)
                    mAdapter.value.clearData()
                }
                mAdapter.value.addDataList(t)
            }

        }.unShowDefaultMessage())
    }

    val mAdapter: Lazy<DataAdapter> = lazy {
        DataAdapter(this)
    }


    val adapterListener: SimpleOnCreateListAdapterListener = object : SimpleOnCreateListAdapterListener() {
        override fun onCreateRecyclerViewAdapter(): IBaseAdapterImpl<out IBaseAdapterImpl<*, *>, *> {
            // The footer is hidden on the same adapter instance before it is handed over.
            mAdapter.value.unShowFooterView()
            return mAdapter.value
        }
    }


    class DataAdapter(val mActivity: Activity) : BaseRVAdapter<EarnHistoryJson>() {

        override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): SparseArrayViewHolder {
            val view = LayoutInflater.from(mActivity).inflate(R.layout.activity_earn_money_history_item, parent, false)
            return SparseArrayViewHolder(view)
        }

        override fun onBindItemViewHolder(holder: SparseArrayViewHolder, dataPosition: Int, viewType: Int) {
            val json = data[dataPosition] as EarnHistoryJson
            // The stored head path is first turned into a full URL, and the default circle head
            // drawable is passed along with it.
            ImageLoader.getInstance().load(mActivity, HttpStringUtil.getImageRealUrl(json.userHead),
                    holder.getView(R.id.activity_earn_money_item_header) as ImageView?,
                    R.drawable.icon_head_circle_default)
            // The rank comes from position, not from the data: dataPosition 0 shows "No.1" and
            // dataPosition 9 shows "No.10".
            holder.setText(R.id.activity_earn_money_item_rank_tv, "No.${dataPosition + 1}")
                    .setText(R.id.activity_earn_money_item_name_tv, json.username)
                    .setText(R.id.activity_earn_money_item_content_tv, json.incomeTotal)
        }
    }

}
