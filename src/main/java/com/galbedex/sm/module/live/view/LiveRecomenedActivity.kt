/*
 * Shows a pull-to-refresh list of recommended live sessions in two sections, each a title row
 * followed by its items, plus two header buttons for live appointments and the user's own lives.
 * Setup reads the current user id, wires the refresh layout and app bar, and asks the presenter
 * for live data. When the presenter calls onLiveDataResult, the result is kept in mData and the
 * list is rebuilt through onCreateCacheListener. mData is the state those two share, so it must be
 * set before the list is built.
 */
package com.galbedex.sm.module.live.view

import android.support.design.widget.AppBarLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.android.vlayout.LayoutHelper
import com.galbedex.base.UserDataManager
import com.galbedex.base.config.ActivityRouterConfig
import com.galbedex.base.util.annotation.Presenter
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.base.BaseListActivity
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.comment.util.ScreenUtils
import com.galbedex.live.R
import com.galbedex.sm.db.entity.SmMainLiveJson
import com.galbedex.sm.module.curricula.adapter.RecommendTipItemAdapter
import com.galbedex.sm.module.live.adapter.RecommendedLiveItemAdapter
import com.galbedex.sm.module.live.impl.ILiveRecomenedView
import com.galbedex.sm.module.live.presenter.LiveRecomenedPresenter

import `in`.srain.cube.views.ptr.PtrFrameLayout

@Presenter(LiveRecomenedPresenter::class)
class LiveRecomenedActivity : BaseListActivity<LiveRecomenedPresenter>(), View.OnClickListener, ILiveRecomenedView {
    private var listRv: RecyclerView? = null
    /**
     * The tip and item adapters are created once on first use; each rebuild clears and refills
     * these same instances.
     */
    private val masterTipAdapter by lazy {
        RecommendTipItemAdapter(this)
    }
    private val masterAdapter by lazy {
        RecommendedLiveItemAdapter(this)
    }
    private val normalTipAdapter by lazy {
        RecommendTipItemAdapter(this)
    }
    private val normalAdapter by lazy {
        RecommendedLiveItemAdapter(this)
    }
    private val lineAdapter by lazy {
        LineAdapter()
    }

    /**
     * Set from the user system during setup and stays 0 when there is no user.
     */
    private var uid = 0L//自己id
    private var mData: SmMainLiveJson? = null
    override fun initViewsAndEvents() {

        setToolBarTitle("精品直播")
        val userSystem = UserDataManager.getInstance().userSystem
        userSystem?.let { uid = it.userId }

        listRv = findViewById(R.id.move_live_recycler_view)
        val move_live_refresh_layout = findViewById<PtrFrameLayout>(R.id.move_live_refresh_layout)
        val move_live_appbar_layout = findViewById<AppBarLayout>(R.id.move_live_appbar_layout)
        val move_live_live = findViewById<TextView>(R.id.move_live_live)
        val move_live_my_live = findViewById<TextView>(R.id.move_live_my_live)
        move_live_my_live.setOnClickListener(this)
        move_live_live.setOnClickListener(this)
        setPtrFrameLayout(move_live_refresh_layout, move_live_appbar_layout, 0)
        presenter.getLiveData()
    }


    /**
     * Only page one does real work, by asking the presenter to load its cache; any later page
     * reports completion at once with true, so paging adds no items here.
     */
    override fun loadData(page: Int) {
        if (page == defaultPageOne) {
            presenter.loadCache()
        } else {
            onLoadDataCompleted(true)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_recomened_live_list
    }


    override fun getRecyclerView(): RecyclerView {
        // Throws if called before initViewsAndEvents has assigned listRv.
        return listRv!!
    }

    /**
     * Appends adapters in a fixed order: master title and master items from first, then the
     * divider, normal title and normal items from second. A null or empty section adds nothing.
     * For example, an empty first and a second with 3 entries gives divider, title, then 3 items.
     * The footer view is hidden once the list is built.
     */
    private val onCreateCacheListener = object : SimpleOnCreateListAdapterListener() {
        override fun onBindVLayoutAdapter(adapter: RecyclerViewVLayoutAdapter<*>?, list: MutableList<BaseVLayoutAdapter<*>>?) {
            mData?.let {
                it.first?.let {
                    if (it.isNotEmpty()) {
                        masterTipAdapter.clearData()
                        masterTipAdapter.setTitle("大师精品直播")
                        masterTipAdapter.setItemClickListener(object : BaseVLayoutAdapter.OnRvItemClickListener {
                            override fun onClick(holder: RecyclerView.ViewHolder, i: Int) {
                                // Tapping the master title opens the more-lives screen with
                                // type=1, while the normal title below uses type=0.
                                ActivityRouter.startActivity(this@LiveRecomenedActivity, ActivityRouterConfig.ACTIVITY_LIVE_MORE + "?type=1", 0)
                            }
                        })
                        list?.add(masterTipAdapter)
                        masterAdapter.clearData()
                        masterAdapter.setData(mData?.first)
                        list?.add(masterAdapter)
                    }
                }
            }
            mData?.let {
                it.second?.let {
                    if (it.isNotEmpty()) {
                        // The divider depends only on second, so it still leads the list when the
                        // master section was skipped.
                        list?.add(lineAdapter)
                        normalTipAdapter.clearData()
                        normalTipAdapter.setTitle("推荐直播")
                        normalTipAdapter.setItemClickListener(object : BaseVLayoutAdapter.OnRvItemClickListener {
                            override fun onClick(holder: RecyclerView.ViewHolder, i: Int) {
                                ActivityRouter.startActivity(this@LiveRecomenedActivity, ActivityRouterConfig.ACTIVITY_LIVE_MORE + "?type=0", 0)
                            }
                        })
                        list?.add(normalTipAdapter)
                        normalAdapter.clearData()
                        normalAdapter.setData(mData?.second)
                        list?.add(normalAdapter)
                    }
                }
            }
            adapter?.unShowFooterView()
        }

    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.move_live_live -> {//直播预约
                ActivityRouter.startActivity(this, ActivityRouterConfig.ACTIVITY_LIVE_APPOINTMENT, 0)
            }
            R.id.move_live_my_live -> {//我的直播
                // With no logged-in user this opens login and returns, so the !! below only runs
                // when a user is present.
                if (loginUser == null) {
                    ActivityRouter.goToLoginActivity(this)
                    return
                }
                ActivityRouter.startActivity(this, ActivityRouterConfig.ACTIVITY_USER_LIVE_INFO + "?user_id=" + loginUser!!.userId, 0)
            }
        }
    }

    /**
     * Supplies exactly one full-width row that is 10dp tall with the line color as its background,
     * laid out linearly, with no data to bind.
     */
    class LineAdapter : BaseVLayoutAdapter<String>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = View(parent.context)
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(parent.context, 10F))
            view.setBackgroundResource(R.color.line_f2)
            view.id = R.id.line1
            return SparseArrayViewHolder(view)
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, dataPosition: Int) {

        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return com.alibaba.android.vlayout.layout.LinearLayoutHelper()
        }

        override fun getItemCount(): Int {

            return 1
        }
    }

    /**
     * 加载直播数据
     */
    override fun onLiveDataResult(myLiveData: SmMainLiveJson) {
        // Stored first because initRecyclerViewOrListView calls back into onCreateCacheListener,
        // which reads mData to decide which sections to add.
        mData = myLiveData
        initRecyclerViewOrListView(onCreateCacheListener)
    }
}
