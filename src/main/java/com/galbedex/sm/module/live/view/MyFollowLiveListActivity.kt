/*
 * Shows the live rooms that one user follows, as a paged list. initViewsAndEvents works out the
 * user id from the injected route parameter or from the intent, then sets the toolbar title.
 * loadDataFromCacheAndNet fills the list from SmDataProvider and then calls refreshData, while
 * loadData fetches each page through LiveAppointmentManager. Both paths share one lazily created
 * DataAdapter, which adapterListener hands to the list and which is reset whenever a full result
 * replaces the contents. Each row shows the streamer's name, the room title, a head image, a
 * colored status label and a follower count, and tapping the row opens the broadcast screen for
 * that user.
 */
package com.galbedex.sm.module.live.view

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chenenyu.router.Router
import com.chenenyu.router.annotation.InjectParam
import com.galbedex.base.config.ActivityRouterConfig
import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.callback.ResultListUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.base.SimpleBaseListActivity
import com.galbedex.base.views.impl.IBaseAdapterImpl
import com.galbedex.base.views.impl.IBaseListView
import com.galbedex.base.views.impl.OnCreateListAdapterListener
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener
import com.galbedex.base.views.widget.rv.BaseRVAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.comment.util.StringUtil
import com.galbedex.live.R
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.db.entity.Smliveroomjson
import com.galbedex.sm.module.live.LiveAppointmentManager

class MyFollowLiveListActivity : SimpleBaseListActivity<BaseListPresenter<IBaseListView>>() {
    /**
     * Stays 0 until initViewsAndEvents resolves it, and 0 means there is no user to show, so the
     * activity finishes.
     */
    private var userId: Long = 0
    private var isMe = false

    // The Router param injector looks this field up by its name.
    @InjectParam(key = "user_id")
    var b: String = ""

    /**
     * Router.injectParams must run before b is parsed, or b is still empty. If b yields 0, the
     * Long extra "user_id" is tried next. If that is also 0, the activity finishes and skips both
     * the title and the empty-message setup.
     */
    override fun initViewsAndEvents() {
        Router.injectParams(this)
        super.initViewsAndEvents()
        userId = StringUtil.longValueOf(b, 0L)
        if (0L == userId) userId = intent.getLongExtra("user_id", 0)
        if (userId == 0L) {
            finish()
            return
        }
        // With no logged-in user the id is compared with 0, which cannot match at this point, so
        // the other-user title is shown and isMe stays false.
        if (!(userId == loginUser?.userId ?: 0)) {
            setToolBarTitle("TA的直播关注")
        } else {
            isMe = true
            setToolBarTitle("我的直播关注")
        }
        loadingViewManager?.setEmptyMessage("没有关注的直播", "")
    }

    /**
     * Each cached result replaces the adapter contents before onLoadCacheSuccess is called.
     * refreshData runs only from onComplete, so it always follows the cached load.
     */
    override fun loadDataFromCacheAndNet() {
        SmDataProvider.getInstance().getUserFollowLiveList(
            null,
            userId,
            object : ResultListUICallback<List<Smliveroomjson>>() {
                override fun onNext(t: List<Smliveroomjson>) {
                    super.onNext(t)
                    initRecyclerViewOrListView(adapterListener)
                    dataAdapter.clearData()
                    dataAdapter.addDataList(t)
                    onLoadCacheSuccess()
                }

                override fun onComplete() {
                    super.onComplete()
                    refreshData()
                }
            }.unShowDefaultMessage()
        )
    }

    /**
     * Only the page equal to defaultPageOne rebuilds the view and clears the adapter. Any other
     * page appends, so loading page 2 after page 1 shows the rooms from both pages.
     */
    override fun loadData(page: Int) {
        LiveAppointmentManager.getInstance().loadFollowedLives(
            userId,
            page,
            object : ResultListUICallback<List<Smliveroomjson>>(this as IBaseListView) {
                override fun onNext(t: List<Smliveroomjson>) {
                    super.onNext(t)
                    if (page == defaultPageOne) {
                        initRecyclerViewOrListView(adapterListener)
                        dataAdapter.clearData()
                    }
                    dataAdapter.addDataList(t)
                }

            }.unShowDefaultMessage()
        )
    }

    /**
     * Hides the adapter's footer each time the adapter is handed to the list.
     */
    private val adapterListener: OnCreateListAdapterListener =
        object : SimpleOnCreateListAdapterListener() {
            override fun onCreateRecyclerViewAdapter(): IBaseAdapterImpl<*, *> {
                dataAdapter.unShowFooterView()
                return dataAdapter
            }
        }

    /**
     * lazy keeps a single adapter across both loading paths, so clearData and addDataList always
     * act on the adapter the list shows.
     */
    private val dataAdapter: DataAdapter by lazy {
        DataAdapter()
    }


    inner class DataAdapter : BaseRVAdapter<Smliveroomjson>() {
        /**
         * Each drawable is created once, on first use. setBounds is needed because
         * setCompoundDrawables draws nothing for a drawable that has no bounds.
         */
        var waitDrawable = lazy {
            val waitDrawable =
                ContextCompat.getDrawable(this@MyFollowLiveListActivity, R.drawable.zhibo_orange)
            waitDrawable?.setBounds(0, 0, waitDrawable.intrinsicWidth, waitDrawable.intrinsicHeight)
            return@lazy waitDrawable
        }
        var ingDrawable = lazy {
            val ingDrawable =
                ContextCompat.getDrawable(this@MyFollowLiveListActivity, R.drawable.zhibogreen)
            ingDrawable?.setBounds(0, 0, ingDrawable.intrinsicWidth, ingDrawable.intrinsicHeight)
            return@lazy ingDrawable
        }
        var endDrawable = lazy {
            val endDrawable =
                ContextCompat.getDrawable(this@MyFollowLiveListActivity, R.drawable.zhibowhite)
            endDrawable?.setBounds(0, 0, endDrawable.intrinsicWidth, endDrawable.intrinsicHeight)
            return@lazy endDrawable
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int, viewType: Int) {
            fillItemView(holder as SparseArrayViewHolder, position, viewType)

        }

        override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): SparseArrayViewHolder {
            val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.activity_live_my_follow_item, parent, false)
            val holder = SparseArrayViewHolder(itemView)
            return holder
        }

        protected fun fillItemView(holder: SparseArrayViewHolder, position: Int, viewType: Int) {
            val bean = getData()[position] as Smliveroomjson
            val img = holder.getView<ImageView>(R.id.activity_live_img)
            holder.setText(R.id.activity_live_title, bean.username).setText(R.id.activity_live_content, bean.title)
            if (!TextUtils.isEmpty(bean.userhead)) {
                // Only the text before the first '#' is used, so "a.png#b" loads "a.png". An empty
                // userhead loads nothing into img.
                val userhead = bean.userhead.split("#")[0]
                ImageLoader.getInstance().load(this@MyFollowLiveListActivity, HttpStringUtil.getImageRealUrl(userhead), img, R.drawable.icon_default_vertical)
            }
            val tvStatus = holder.getView<TextView>(R.id.activity_live_status)
            tvStatus?.setText(bean.statusstr)
            val status = bean.status
            // Status 1 uses ingDrawable, status 0 uses waitDrawable, and status 2 or -1 uses
            // endDrawable. A null status, or any other value, leaves both the text color and the
            // drawable unchanged.
            if (null != status && status == 1) {
                tvStatus?.setTextColor(Color.parseColor("#0fc853"))
                tvStatus?.setCompoundDrawables(ingDrawable.value, null, null, null)
            } else if (null != status && status == 0) {
                tvStatus?.setTextColor(Color.parseColor("#FF7400"))
                tvStatus?.setCompoundDrawables(waitDrawable.value, null, null, null)
            } else if (null != status && status == 2 || null != status && status == -1) {
                tvStatus?.setTextColor(Color.parseColor("#969696"))
                tvStatus?.setCompoundDrawables(endDrawable.value, null, null, null)
            }
            // The text is cleared first, then the count and the suffix are appended as separately
            // colored spans. For example, a gzcount of 12 gives "12" in text_red followed by the
            // suffix in text_33.
            val tvCount = holder.getView<TextView>(R.id.activity_live_count).apply {
                this?.text = ""
                val spannableString = SpannableString(bean.gzcount.toString() + "")
                spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@MyFollowLiveListActivity, R.color.text_red)), 0, spannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                this?.append(spannableString)
                val tips = SpannableString("人关注")
                tips.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@MyFollowLiveListActivity, R.color.text_33)), 0, tips.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                this?.append(tips)
            }

            // For a uid of 42 the route becomes ACTIVITY_LIVE_BROAD + "?user_id=42", which uses
            // the same key this screen reads.
            holder.itemView.setOnClickListener {
                var url: String = ActivityRouterConfig.ACTIVITY_LIVE_BROAD
                url += "?user_id=" + bean.uid
                ActivityRouter.startActivity(this@MyFollowLiveListActivity, url, 0)
            }
        }
    }
}
