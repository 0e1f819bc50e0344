/*
 * Lists the replies to one course, page by page, in a RecyclerView fed by the inner DataAdapter.
 * The course id comes from the "scid" extra as an int or a string, and without it an empty view is
 * shown and the base list setup is skipped. loadDataFromCacheAndNet asks the presenter for the
 * cached page one. Its callback fills the adapter and then requests page one from the network.
 * Network pages return through onGetReplyResult, which resets the rows on page one and appends on
 * later pages.
 */
package com.galbedex.sm.module.curricula.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galbedex.base.config.ActivityRouterConfig
import com.galbedex.base.util.ExpressionUtil
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.annotation.Presenter
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.base.SimpleBaseListActivity
import com.galbedex.base.views.impl.IBaseAdapterImpl
import com.galbedex.base.views.impl.OnCreateListAdapterListener
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener
import com.galbedex.base.views.widget.rv.BaseRVAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.comment.util.StringUtil
import com.galbedex.live.R
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.db.entity.SmContextWrap
import com.galbedex.sm.db.entity.SmCourseReplyJson
import com.galbedex.sm.module.curricula.impl.SessionReplyListView
import com.galbedex.sm.module.curricula.presenter.SessionReplyListPresenter

@Presenter(SessionReplyListPresenter::class)
class SessionReplyListActivity : SimpleBaseListActivity<SessionReplyListPresenter>(), SessionReplyListView {

    private var mScid = 0// 课程id

    override fun initViewsAndEvents() {
        setToolBarTitle("课程评论")
        loadingViewManager!!.setEmptyMessage("没有相关评价", "发表评价")
        // The listener reads mScid when it is clicked, not now, so it sees the id set below.
        loadingViewManager!!.setOnEmptyClickListener { ActivityRouter.startActivity(this@SessionReplyListActivity, ActivityRouterConfig.ACTIVITY_SESSION_REPLY + "?scid=" + mScid, 0) }
        mScid = intent.getIntExtra("scid", 0)// 课程id
        // 0 means the int extra is absent. An unparsable string also gives 0.
        if (mScid == 0) {
            mScid = StringUtil.integerValueOf(intent.getStringExtra("scid"), 0)
        }
        if (mScid == 0) {
            loadingViewManager!!.showEmpty("课程错误")
            return
        }
        // This is reached only with a non-zero course id.
        super.initViewsAndEvents()
    }

    override fun loadDataFromCacheAndNet() {
        presenter.loadCache(mScid, getDefaultPageOne())
    }

    override fun loadData(page: Int) {
        presenter!!.getSessionReplyList(mScid, page)
    }

    /**
     * Lazy, so the adapter is built on first use by either callback or the list listener.
     */
    private val dataAdapter = lazy { DataAdapter() }

    private val onCreateListAdapterListener: OnCreateListAdapterListener = object : SimpleOnCreateListAdapterListener() {
        override fun onCreateRecyclerViewAdapter(): IBaseAdapterImpl<out IBaseAdapterImpl<*, *>, *> {
            return dataAdapter.value
        }

    }

    /**
     * On page one, rows already in the adapter (for example from cache) are cleared. An empty
     * adapter instead gets the list view set up first. Later pages only append, so page 2's rows
     * follow page 1's.
     */
    override fun onGetReplyResult(json: List<SmCourseReplyJson>, page: Int) {
        if (page == getDefaultPageOne()) {
            if (dataAdapter.value.data.isNotEmpty()) {
                dataAdapter.value.clearData()
            } else {
                initRecyclerViewOrListView(onCreateListAdapterListener)
            }
        }
        dataAdapter.value.addDataList(json)
    }

    /**
     * A null cache skips the setup and the rows. Either way page one is then fetched, and its
     * result replaces any cached rows through onGetReplyResult.
     */
    override fun onGetReplyResultFromCache(list: List<SmCourseReplyJson>?) {
        if (list != null) {
            initRecyclerViewOrListView(onCreateListAdapterListener)
            dataAdapter.value.clearData()
            dataAdapter.value.addDataList(list)
        }
        loadData(getDefaultPageOne())
    }


    inner class DataAdapter : BaseRVAdapter<SmCourseReplyJson>() {
        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, dataPosition: Int, viewType: Int) {
            bindReplyItem(holder as SparseArrayViewHolder, dataPosition, viewType)
        }

        protected fun bindReplyItem(holder: SparseArrayViewHolder, dataPosition: Int, viewType: Int) {
            // dataPosition indexes data directly.
            val json: SmCourseReplyJson = data[dataPosition]
            holder.setText(R.id.session_item_reply_time, json.getCreatetime())
                    .setText(R.id.session_item_reply_username, json.getUsername())
            ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(this@SessionReplyListActivity), holder.getView<View>(R.id.session_item_reply_content) as TextView, json.getContent())
            // The stored head path is turned into a full URL before loading, with a default round
            // head as the placeholder.
            ImageLoader.getInstance().loadCircle(this@SessionReplyListActivity, HttpStringUtil.getImageRealUrl(json.getUserhead()), holder.getView<View>(R.id.session_item_reply_header) as ImageView, R.drawable.icon_head_circle_default)
            var v: View = holder.getView<View>(R.id.session_item_reply_more_layout)
            // Visibility is set on every bind because holders are recycled and could keep another
            // row's state.
            v.visibility = View.GONE
            v = holder.getView<View>(R.id.session_item_reply_line)
            v.visibility = View.VISIBLE
        }


        /**
         * Every row uses this one layout, whatever the viewType.
         */
        override fun getItemLayoutIds(viewType: Int): Int {
            return R.layout.activity_session_detail_item_reply
        }

    }
}
