/*
 * Shows the logged-in user's earnings history as a paged list, with an income and a time on each
 * row. Each page arrives through loadData. The first page rebuilds the list view with
 * adapterListener and empties the shared DataAdapter, and later pages are appended to it.
 * adapterListener hands out that same adapter, so cleared and appended rows all land in one list.
 */
package com.galbedex.sm.module.me.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.galbedex.base.model.net.callback.ResultListUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.base.views.base.SimpleBaseListActivity
import com.galbedex.base.views.impl.IBaseAdapterImpl
import com.galbedex.base.views.impl.IBaseListView
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener
import com.galbedex.base.views.widget.rv.BaseRVAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.sm.module.me.MeClient
import com.galbedex.sm.module.me.R
import com.galbedex.sm.module.me.entity.EarnHistoryJson

class EarnMoneyHistoryListActivity : SimpleBaseListActivity<BaseListPresenter<IBaseListView>>() {


    override fun initViewsAndEvents() {
        // This is set before the base initialisation runs, so that code already sees page
        // numbering start at 1. loadData compares against this value to spot a first-page load.
        defaultPageOne = 1
        super.initViewsAndEvents()
        //设置标题
        setToolBarTitle("账单记录")
    }

    override fun loadDataFromCacheAndNet() {
        super.loadDataFromCacheAndNet()
        refreshData()
    }

    override fun loadData(page: Int) {
        val httpModel = MeClient.getHttpModel()
        // This throws if no user is logged in. The user id limits the request to that user's
        // records.
        val loginUser = getLoginUser()!!
        httpModel.getEarnHistoryPage(loginUser.userId, page, object : ResultListUICallback<List<EarnHistoryJson>>(this) {
            override fun onNext(t: List<EarnHistoryJson>) {
                // For example, page 1 reinitialises the list and clears old rows before adding new
                // ones, while page 2 only appends.
                if (page == defaultPageOne) {
                    //加载首页时重置列表
                    initRecyclerViewOrListView(adapterListener)
                    mAdapter.value.clearData()
                }
                mAdapter.value.addDataList(t)
            }

        }.unShowDefaultMessage())
    }

    /**
     * The adapter is created on first use and then reused, so loadData and adapterListener work on
     * one instance.
     */
    val mAdapter: Lazy<DataAdapter> = lazy {
        DataAdapter(this)
    }


    val adapterListener: SimpleOnCreateListAdapterListener = object : SimpleOnCreateListAdapterListener() {
        override fun onCreateRecyclerViewAdapter(): IBaseAdapterImpl<out IBaseAdapterImpl<*, *>, *> {
            return mAdapter.value
        }
    }


    class DataAdapter(val mActivity: Activity) : BaseRVAdapter<EarnHistoryJson>() {

        override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): SparseArrayViewHolder {
            val view = LayoutInflater.from(mActivity).inflate(R.layout.activity_earn_money_history_record, parent, false)
            return SparseArrayViewHolder(view)
        }

        override fun onBindItemViewHolder(holder: SparseArrayViewHolder, dataPosition: Int, viewType: Int) {
            // Rows are bound straight from the item at dataPosition, and income and time are shown
            // as given, with no formatting.
            val json = data[dataPosition] as EarnHistoryJson
            holder.setText(R.id.activity_earn_money_item_income_tv, json.income)
                    .setText(R.id.activity_earn_money_item_rank_time, json.time)
        }
    }

}
