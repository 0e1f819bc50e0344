/*
 * Home tab for the fun tests, built from one SessionHomeJson per load. onFirstUserVisible asks the
 * presenter for cached and then network data, and loadData requests only the starting page. Each
 * result arrives in onDataResult, which stores it in mHomeFunTestData and rebuilds the list
 * through OnCreateAdapterListener. The nested adapters each draw one section on vlayout helpers,
 * and their taps start activities through the fragment they hold. onRefresh, from
 * FragmentRefreshListener, scrolls to the top and starts the pull-to-refresh.
 */
package com.galbedex.sm.ui.views.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.annotation.Presenter
import com.galbedex.base.views.base.BaseListFragment
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.comment.util.ScreenUtils
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.R
import com.galbedex.sm.db.entity.SessionHomeJson
import com.galbedex.sm.db.entity.SmAskQuestionJson
import com.galbedex.sm.module.curricula.adapter.LiveItemAdapter
import com.galbedex.sm.module.curricula.adapter.MainViewNaviItemAdapter
import com.galbedex.sm.module.curricula.adapter.RecommendItemAdapter
import com.galbedex.sm.module.curricula.adapter.RecommendTipItemAdapter
import com.galbedex.sm.module.quesnews.impl.FragmentRefreshListener
import com.galbedex.sm.module.quesnews.news.InformationActivity
import com.galbedex.sm.presenter.NewMainRelaxFunTestPresenter
import com.galbedex.sm.ui.contract.INewRelaxFunTestView
import `in`.srain.cube.views.ptr.PtrFrameLayout

/**
 * 趣味测试：the home's navigation icons, recommended lives, the chapter tip, recommended courses
 * (three at a time, "换一批" draws others) and the fun tests. The sections are refilled from
 * mHomeFunTestData by OnCreateAdapterListener on every result.
 */
@Presenter(NewMainRelaxFunTestPresenter::class)
class NewMainFunTestListFragment : BaseListFragment<NewMainRelaxFunTestPresenter>(),
        INewRelaxFunTestView, FragmentRefreshListener {

    /**
     * Latest result from the presenter. It is null until the first onDataResult, and each later
     * result replaces it whole.
     */
    var mHomeFunTestData: SessionHomeJson? = null
    /**
     * Found in initViewsAndEvents and handed to the base class through getRecyclerView, so it is
     * null before the views exist.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Each section adapter is built on the first read of its value, and the same instance is
     * returned after that for the fragment's life.
     */
    val firstItemAdapter: Lazy<BaseVLayoutAdapter<*>> = lazy { MainViewNaviItemAdapter(this) }
    val recommendLiveAdapter: Lazy<BaseVLayoutAdapter<*>> = lazy { LiveItemAdapter(activity) }
    val secondedItemAdapter: Lazy<BaseVLayoutAdapter<*>> = lazy { SecondedItemAdapter(this) }
    val recommendSessionTipAdapter: Lazy<BaseVLayoutAdapter<*>> = lazy { RecommendTipItemAdapter(activity) }
    /**
     * Unlike the others, this one asserts the activity. Its first read must happen while the
     * fragment is attached, or activity!! throws a NullPointerException.
     */
    val recommendSessionItemAdapter: Lazy<BaseVLayoutAdapter<*>> = lazy { RecommendItemAdapter(activity!!) }
    val sixItemAdapter: Lazy<BaseVLayoutAdapter<*>> = lazy { SixItemAdapter(this) }
    val funTestTipAdapter: Lazy<BaseVLayoutAdapter<*>> = lazy(FunTestTipAdapterFactory)
    val funTestItemAdapter: Lazy<BaseVLayoutAdapter<*>> = lazy { FourItemAdapter(this) }

    override fun beforeSetContentView() {
        setIsLazyFragmentMode(true)
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_base_list
    }

    override fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    override fun initViewsAndEvents(view: View?) {
        // Both lookups use the view passed in, so a null view leaves the list and the refresh
        // layout unset.
        recyclerView = view?.findViewById(R.id.recycler_view)
        setPtrFrameLayout(view?.findViewById(R.id.refresh_layout))
    }

    /**
     * With no login user the id sent is 0, here and in loadData.
     */
    override fun onFirstUserVisible() {
        // The cached page shows first, then the network's.
        presenter.loadDataFromCacheAndNet(loginUser?.userId ?: 0, startingPageNum)
    }

    override fun loadData(page: Int) {
        // One page holds everything; later pages end the load at once.
        if (page == startingPageNum) {
            // Requests from the network only, unlike onFirstUserVisible, which also reads the
            // cache.
            presenter.loadDataFromNet(loginUser?.userId ?: 0, page)
        } else {
            // Any page past the starting one reports the load as completed (true) without a
            // request, so the list never holds more than one page.
            onLoadDataCompleted(true)
        }
    }

    override fun onDataResult(page: Int, homeFunTestData: SessionHomeJson) {
        mHomeFunTestData = homeFunTestData
        // The listener is given only the fragment, so the data it builds from is whatever the
        // fragment holds at that moment. Storing the result first is what makes the new data show.
        initRecyclerViewOrListView(OnCreateAdapterListener(this))
        // The loading view manager may be absent, hence the ?. call.
        loadingViewManager?.dismiss()
    }

    override fun onRefresh() {
        // Jumps to the first item, then autoRefresh opens the refresh header and starts a refresh
        // as if the user had pulled.
        recyclerView?.scrollToPosition(0)
        rootView?.findViewById<PtrFrameLayout>(R.id.refresh_layout)?.autoRefresh()
    }

    override fun onCurrentItemChanged(position: Int) {
    }

    /**
     * The chapter tip: picture, tip and chapter title; a tap opens the chapter's course.
     */
    class SecondedItemAdapter(val fragment: NewMainFunTestListFragment) : BaseVLayoutAdapter<SessionHomeJson>() {
        /**
         * A SingleLayoutHelper lays the section out as one cell.
         */
        override fun onCreateLayoutHelper(): LayoutHelper = SingleLayoutHelper()

        override fun getItemLayoutIds(viewType: Int): Int = R.layout.item_fun_test_chapter

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            // Each bind reads its own SessionHomeJson from the adapter's data. The tip image URL
            // goes through HttpStringUtil.getImageRealUrl before loading, with
            // icon_default_vertical passed as the default image.
            val json = data[position]
            val helper = holder as SparseArrayViewHolder
            helper.setText(R.id.fun_test_chapter_tip, json.tipstr)
                    .setText(R.id.fun_test_chapter_title, json.chapterstr)
            ImageLoader.getInstance().load(fragment, HttpStringUtil.getImageRealUrl(json.tipimg),
                    helper.getView<ImageView>(R.id.fun_test_chapter_img), R.drawable.icon_default_vertical)
            // A new listener is made on each bind and carries the bound json, so a tap acts on
            // that row's current data.
            helper.itemView.setOnClickListener(SecondedItemClickListener(this, json))
        }
    }

    /**
     * The fun tests' title row.
     */
    class ThirdItemAdapter : BaseVLayoutAdapter<String>() {
        /**
         * The title text and the hidden "more" view are fixed, so no data is read.
         */
        override fun onCreateLayoutHelper(): LayoutHelper = SingleLayoutHelper()

        override fun getItemLayoutIds(viewType: Int): Int = R.layout.item_recommend_tip

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val helper = holder as SparseArrayViewHolder
            helper.setText(R.id.recommend_tip_title, helper.itemView.context.getString(R.string.fun_test_tip))
            helper.getView<View>(R.id.recommend_tip_more).visibility = View.GONE
        }

        /**
         * Always one row, whatever data holds, since the title comes from a string resource.
         */
        override fun getItemCount(): Int = 1
    }

    /**
     * The fun tests; a tap opens the test's page.
     */
    class FourItemAdapter(val fragment: NewMainFunTestListFragment) : BaseVLayoutAdapter<SmAskQuestionJson>() {
        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

        override fun getItemLayoutIds(viewType: Int): Int = R.layout.item_selftesting_result

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val item = data[position]
            val helper = holder as SparseArrayViewHolder
            // A null typeName gives an empty label; otherwise it is wrapped as ＊【name】. The title
            // keeps only what follows the first 】, so "【A】B" shows "B". With no 】, indexOf gives
            // -1, +1 makes 0, and the whole title is kept. A null title shows empty.
            helper.setText(R.id.item_self_type_txt, if (item.typeName == null) "" else "＊【" + item.typeName + "】")
                    .setText(R.id.item_self_title_txt, item.askTitle?.substring(item.askTitle.indexOf("】") + 1) ?: "")
            helper.itemView.setOnClickListener {
                val intent = Intent(fragment.context, InformationActivity::class.java)
                val bundle = Bundle()
                // A null id is sent as 0. The id travels inside a Bundle stored under "sm_bundle",
                // so the receiver must unwrap that bundle before reading smAskQuestionId.
                bundle.putInt("smAskQuestionId", item.smAskQuestionId ?: 0)
                intent.putExtra("sm_bundle", bundle)
                // Started from the held fragment rather than from the adapter, which has no
                // context of its own.
                fragment.startActivity(intent)
            }
        }
    }

    /**
     * "换一批" under the recommended courses; shown only when there are more than three.
     */
    class SixItemAdapter(val fragment: NewMainFunTestListFragment) : BaseVLayoutAdapter<String>() {
        /**
         * Hidden until setShow(true) is called from outside the adapter.
         */
        private var show = false

        fun setShow(show: Boolean) {
            this.show = show
            // Needed because the item count depends on show, and RecyclerView cannot see that
            // change on its own.
            notifyDataSetChanged()
        }

        override fun onCreateLayoutHelper(): LayoutHelper = SingleLayoutHelper()

        /**
         * The row is built in code rather than from a layout id: a full-width TextView 40dp tall,
         * centred, with the fun_test_change string. Its params are
         * VirtualLayoutManager.LayoutParams, matching the vlayout manager that lays out these
         * views.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val textView = TextView(parent.context)
            textView.layoutParams = VirtualLayoutManager.LayoutParams(VirtualLayoutManager.LayoutParams.MATCH_PARENT,
                    ScreenUtils.dp2px(parent.context, 40f))
            textView.gravity = Gravity.CENTER
            textView.setText(R.string.fun_test_change)
            return SparseArrayViewHolder(textView)
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            // Each bind attaches a fresh SixItemClickListener holding this adapter. The holder may
            // be null, hence the ?. calls.
            holder?.itemView?.setOnClickListener(SixItemClickListener(this))
        }

        /**
         * Zero or one row, so with show false the section takes no space at all.
         */
        override fun getItemCount(): Int = if (show) 1 else 0
    }
}
