/*
 * Shows a paged list of courses of one of three kinds: the full list, bought or collected. The
 * kind and a user id come from the fragment arguments. initViewsAndEvents checks them and requires
 * a logged-in user before handing off to the base list fragment. The base class then calls
 * loadDataFromCacheAndNet or loadData, which pass user id, page and kind to the presenter. The
 * presenter answers through onGetListResult, which fills the lazily created DataAdapter. The
 * adapter binds each course row and opens the session detail screen on click.
 */
package com.galbedex.sm.module.curricula.view

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.galbedex.base.config.ActivityRouterConfig
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.annotation.Presenter
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.base.SimpleListFragment
import com.galbedex.base.views.impl.IBaseAdapterImpl
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener
import com.galbedex.base.views.widget.rv.BaseRVAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.live.R
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.db.entity.SmCourseJson
import com.galbedex.sm.module.curricula.impl.ISessionListView
import com.galbedex.sm.module.curricula.presenter.SessionListViewPresenter

/**
 * 课程列表
 */
@Presenter(value = SessionListViewPresenter::class)
class SessionListFragment : SimpleListFragment<SessionListViewPresenter>(), ISessionListView {

    /**
     * Kind codes stored under the "kind" argument; initViewsAndEvents accepts only these three
     * values.
     */
    companion object {
        private const val MORE_LIST = 0
        private const val MY_BOUGHT = 1
        private const val MY_COLLECTED = 2
        /**
         * Arguments are attached here, so initViewsAndEvents can read "kind" and "user_id" once
         * the view is set up.
         */
        fun obtain(type: Int, userId: Long): SessionListFragment =
            SessionListFragment().apply {
                arguments = Bundle().apply {
                    putInt("kind", type)
                    putLong("user_id", userId)
                }
            }
        fun getMoreListType():Int = MORE_LIST
        fun getMyBoughtType():Int = MY_BOUGHT
        fun getMyCollectedType():Int = MY_COLLECTED
        // "More" on the recommended courses opens the full course list.
        fun getRecommendKind():Int = MORE_LIST
    }

    /**
     * Stays -1 when the fragment has no arguments, which sends initViewsAndEvents into its else
     * branch and finishes the activity.
     */
    private var type = -1
    private var userId: Long = 0

    override fun beforeSetContentView() {
        super.setIsLazyFragmentMode(true)
        super.setAnalyze(true)
    }

    /**
     * Checks run in order: kind, then passed user id, then login. super.initViewsAndEvents runs
     * only when all pass, so the list is never set up for a rejected fragment.
     */
    override fun initViewsAndEvents(view: View?) {
        this.userId = getArguments()?.getLong("user_id", 0) ?: 0
        // If arguments exist but lack "kind", getInt returns 0, which matches MORE_LIST; only
        // missing arguments give -1.
        this.type = arguments?.getInt("kind",0) ?: -1
        when (this.type){
            getMoreListType() -> loadingViewManager?.setEmptyMessage("没有更多的课程","")
            getMyBoughtType() -> loadingViewManager?.setEmptyMessage("没有收藏的课程","")
            getMyCollectedType() -> loadingViewManager?.setEmptyMessage("没有已购买课程","")
            else -> {
                activity?.finish()
                return
            }
        }
        // Bought and collected lists need a nonzero passed user id, so obtain(1, 0) finishes the
        // activity, while obtain(0, 0) continues.
        if (this.type != getMoreListType() && this.userId == 0L) {
            activity?.finish()
            return
        }
        // The passed id is replaced by the logged-in user's id, or 0 with no login; the passed
        // value only served the check above.
        this.userId = getLoginUser()?.userId ?: 0L
        if (getLoginUser() == null) {
            ActivityRouter.goToLoginActivity(context)
            activity?.finish()
            return
        }
        super.initViewsAndEvents(view)
    }

    /**
     * The first load asks the presenter for cache and network data at startingPageNum.
     */
    override fun loadDataFromCacheAndNet() {
        presenter.loadCache(this.userId, startingPageNum,this.type)
    }

    override fun loadData(nowIndex: Int) {
        presenter.loadData(this.userId, nowIndex,this.type)
    }

    /**
     * initRecyclerViewOrListView runs whenever the adapter holds no rows, including on every
     * result while earlier pages were empty.
     */
    override fun onGetListResult(nowIndex: Int, datas: List<SmCourseJson>) {
        if (mAdapter.value.data.isEmpty()) {
            initRecyclerViewOrListView(adapterListener)
        }
        // A result for the starting page replaces the old rows, so a refresh does not append
        // duplicates.
        if (nowPage == startingPageNum) {
            mAdapter.value.clearData()
        }
        mAdapter.value.addDataList(datas)
    }

    /**
     * Created on first access of value, from onGetListResult or adapterListener.
     */
    var mAdapter: Lazy<DataAdapter> = lazy { DataAdapter() }

    val adapterListener = object : SimpleOnCreateListAdapterListener() {
        override fun onCreateRecyclerViewAdapter(): IBaseAdapterImpl<*, *> {
            return mAdapter.value
        }
    }

    inner class DataAdapter : BaseRVAdapter<SmCourseJson>() {
        /**
         * The cast holds because onCreateItemViewHolder always returns a SparseArrayViewHolder.
         */
        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int, type: Int) {
            bindItem(holder as SparseArrayViewHolder, position, type)
        }

        override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): SparseArrayViewHolder {
            val view =
                LayoutInflater.from(parent?.getContext()).inflate(R.layout.activity_collect_item, parent, false)
            return SparseArrayViewHolder(view)
        }

        protected fun bindItem(holder: SparseArrayViewHolder, position: Int, viewType: Int) {
            val course = data[position]
            val mCollectIconIv: ImageView = holder.getView(R.id.mCollectIconIv) as ImageView
            val mCollectStudyTv: TextView = holder.getView(R.id.mCollectStudyTv) as TextView
            ImageLoader.getInstance().load(
                this@SessionListFragment,
                HttpStringUtil.getImageRealUrl(course.iconurl),
                mCollectIconIv,
                R.drawable.icon_default_vertical
            )
            // A null count is shown as 0 before the 人次 suffix.
            holder.setText(R.id.mCollectContentTv, course.content)
                .setText(R.id.mCollectTitleTv, course.title)
                .setText(R.id.mCollectCreateTimeTv, course.createtime)
                .setText(R.id.mCollectManTv, "${course.count ?: 0}人次")
            // Both branches need a context for ContextCompat. When the fragment has none, the
            // colours are left as they were, but the text is still set below.
            when {
                TextUtils.equals(course.buy, "0") && this@SessionListFragment.context != null -> {
                    mCollectStudyTv.setTextColor(ContextCompat.getColor(this@SessionListFragment.context!!, R.color.text_red))
                    mCollectStudyTv.setBackgroundResource(R.drawable.button_round_stroke_red)
                }
                this@SessionListFragment.context != null -> {
                    val progress = course.progresss
                    // Null or nonzero progress gives the blue style; exactly 0 gives red. For
                    // example, progresss 0 is red and 35 is blue.
                    if (progress == null || progress != 0) {
                        mCollectStudyTv.setTextColor(ContextCompat.getColor(this@SessionListFragment.context!!, R.color.sms_bg_1))
                        mCollectStudyTv.setBackgroundResource(R.drawable.button_round_stroke_blue)
                    } else {
                        mCollectStudyTv.setTextColor(ContextCompat.getColor(this@SessionListFragment.context!!, R.color.text_red))
                        mCollectStudyTv.setBackgroundResource(R.drawable.button_round_stroke_red)
                    }

                }
            }
            mCollectStudyTv.text = course.progressstr
            // The listener is set again on each bind, so a recycled row opens its current course,
            // passing sid as the scid query value.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    ActivityRouter.startActivity(
                        this@SessionListFragment.context,
                        "${ActivityRouterConfig.ACTIVITY_SESSION_DETAIL}?scid=${course?.sid}",
                        0
                    )
                }

            })
        }
    }

}
