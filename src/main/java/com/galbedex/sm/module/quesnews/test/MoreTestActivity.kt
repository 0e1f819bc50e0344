/*
 * Shows a paged list of paid tests whose banners open a page chosen by each item's link.
 * loadDataFromCacheAndNet fills the list from SmDataProvider's cached first page, then calls
 * refreshData once that read completes. loadData fetches a page over HttpManager, replacing the
 * rows on the first page and appending on later pages. Both paths fill the one adapter that
 * onCreateAdapter builds lazily, so they never hold separate row sets.
 */
package com.galbedex.sm.module.quesnews.test

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.HttpManager
import com.galbedex.base.model.net.callback.ResultListUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.base.SimpleBaseListActivity
import com.galbedex.base.views.impl.IBaseAdapterImpl
import com.galbedex.base.views.impl.IBaseListView
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener
import com.galbedex.base.views.widget.rv.BaseRVAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.db.entity.SmPayTest
import com.galbedex.sm.module.quesnews.ques.R

class MoreTestActivity : SimpleBaseListActivity<BaseListPresenter<IBaseListView>>() {


    /**
     * Stays null until onCreateAdapter runs, which is why the loaders use safe calls on it.
     */
    var mAdatper: MorePayTestAdapter? = null
    val onCreateAdapter: SimpleOnCreateListAdapterListener = object : SimpleOnCreateListAdapterListener() {

        override fun onCreateRecyclerViewAdapter(): IBaseAdapterImpl<*, *> {
            // Building the adapter only once lets initRecyclerViewOrListView run on both cache and
            // network results without losing rows already added, and the footer is hidden just
            // once, at creation.
            if (mAdatper == null) {
                mAdatper = MorePayTestAdapter(this@MoreTestActivity)
                mAdatper?.unShowFooterView()
            }
            return mAdatper!!
        }
    }

    override fun initViewsAndEvents() {
        super.initViewsAndEvents()
        setToolBarTitle("更多测算")
    }


    override fun loadDataFromCacheAndNet() {
        SmDataProvider.getInstance().getMorePayTest(null, defaultPageOne, object : ResultListUICallback<List<SmPayTest>>() {

            public override fun onNext(t: List<SmPayTest>) {
                super.onNext(t)
                // Cached rows are shown only when onLoadCacheSuccess returns true; clearing before
                // adding keeps the list from doubling if onNext is delivered again.
                if (onLoadCacheSuccess()) {
                    initRecyclerViewOrListView(onCreateAdapter)
                    mAdatper?.clearData()
                    mAdatper?.addDataList(t)
                }
            }

            override fun onComplete() {
                super.onComplete()
                // The refresh starts only after the cache read has finished, so cached rows appear
                // first.
                refreshData()
            }
        }.unShowDefaultMessage())
    }

    override fun loadData(page: Int) {
        HttpManager.getGetModeImpl().getMorePayTest(page, object : ResultListUICallback<List<SmPayTest>>(this@MoreTestActivity) {

            public override fun onNext(t: List<SmPayTest>) {
                super.onNext(t)
                // The first page resets the list, and later pages add to the end; for example,
                // page two's items follow page one's.
                if (page == defaultPageOne) {
                    mAdatper?.clearData()
                    initRecyclerViewOrListView(onCreateAdapter)
                }
                mAdatper?.addDataList(t)
            }
        }.unShowDefaultMessage())
    }

    class MorePayTestAdapter(val mActivity: Activity) : BaseRVAdapter<SmPayTest>() {

        override
        fun getItemLayoutIds(viewType: Int): Int {
            return R.layout.fragment_main_test_more_item
        }

        override
        fun onBindItemViewHolder(holder: SparseArrayViewHolder?, dataPosition: Int, viewType: Int) {
            holder as SparseArrayViewHolder
            // Kept for the click listener, which reads link and title from it at click time.
            val payTest = data[dataPosition]
            ImageLoader.getInstance().load(mActivity, HttpStringUtil.getImageRealUrl(data[dataPosition].banner),
                    holder.getView<View>(R.id.main_test_more_item_iv) as ImageView, R.drawable.icon_default_vertical)
            (holder.getView<View>(R.id.main_test_more_item_iv) as ImageView).setOnClickListener {
                // In-app links are routed directly, other links open in a web view, no link opens the input page
                if (payTest.link?.contains("app-links.example") == true) {
                    ActivityRouter.startActivity(mActivity, payTest.link, 0)
                } else {
                    if (!TextUtils.isEmpty(payTest.link)) {
                        ActivityRouter.startWebViewActivity(mActivity, payTest.title, payTest.link, null, 3)
                    } else {
                        // The whole item goes to the input page under the key "data", inside a
                        // bundle stored under "sm_bundle", so that page must read both keys.
                        val intent = Intent(mActivity, PayTestInputActivity::class.java)
                        val bundle = Bundle()
                        bundle.putSerializable("data", payTest)
                        intent.putExtra("sm_bundle", bundle)
                        mActivity.startActivity(intent)
                    }
                }
            }
        }
    }

}
