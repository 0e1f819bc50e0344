/*
 * Shows a user's live profile: a header with avatar, name and three counts, plus a menu of links
 * to that user's pages. initViewsAndEvents drives the setup in order: it injects j, resolves tuid,
 * closes the screen if no id is found, decides isMe, builds the menu, and then asks the presenter
 * to load. The presenter answers through onOtherUserData, which fills the header. The refresh
 * button repeats the same load. The menu adapter is an inner class, so it reads tuid directly and
 * appends it to every route it opens.
 */
package com.galbedex.sm.module.live.view

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chenenyu.router.Router
import com.chenenyu.router.annotation.InjectParam
import com.galbedex.base.bindView
import com.galbedex.base.config.ActivityRouterConfig
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.annotation.Presenter
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.base.BaseActivity
import com.galbedex.base.views.widget.rv.BaseRVAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.comment.util.StringUtil
import com.galbedex.comment.view.SmToast
import com.galbedex.live.R
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.db.entity.MyInfoMenuBean
import com.galbedex.sm.db.entity.Smliveotheruserjson
import com.galbedex.sm.module.curricula.view.SessionListFragment
import com.galbedex.sm.module.live.impl.IMyLiveInfoView
import com.galbedex.sm.module.live.presenter.MyLiveInfoPresenter

/**
 *我的主页
 */
@Presenter(MyLiveInfoPresenter::class)
open class MyLiveInfoActivity : BaseActivity<MyLiveInfoPresenter>() ,IMyLiveInfoView{

    var mData: Smliveotheruserjson? = null

    //用户头像
    var user_head : ImageView? = null

    //用户昵称
    var user_name : TextView? = null
    //看过数量
    var look_count : TextView? = null
    //关注数量
    var follow_count : TextView? = null
    //看课数量
    var live_count : TextView? = null
    //路由传入的用户id，参数注入按字段名查找
    @InjectParam(key = "user_id")
    var j: String = ""
    /**
     * Numeric id of the profile shown. It stays 0 when unresolved, which finishes the activity,
     * and is sent to the presenter and to every menu URL.
     */
    var tuid: Long = 0
    /**
     * 判断是否是自己
     */
    var isMe = false

    /**
     * Presenter callback. It hides the loading view first, then fills the header; safe calls skip
     * any view field still null. The avatar URL goes through HttpStringUtil.getImageRealUrl and
     * falls back to the default circle head drawable.
     */
    override fun onOtherUserData(json: Smliveotheruserjson) {
        loadingViewManager?.dismiss()
        json.let {
            user_name?.text = it.username
            look_count?.text = it.lookcount
            follow_count?.text = it.gzcount
            live_count?.text = it.livecount
            ImageLoader.getInstance().loadCircle(this, HttpStringUtil.getImageRealUrl(it.userhead), user_head, R.drawable.icon_head_circle_default)

        }
    }

    override fun getLayoutId(): Int {

        return R.layout.activity_my_live_info
    }

    val menuRv: RecyclerView by bindView(R.id.my_live_info_rv)
    private val menuAdapter: MenuAdapter by lazy { MenuAdapter() }

    override fun initViewsAndEvents() {
        // Must run before j is read below, otherwise j is still "" and only the long extra can
        // supply the id.
        Router.injectParams(this)
        user_head= findViewById(R.id.acitvity_my_userhead)
        user_name= findViewById(R.id.acitvity_my_name)
        live_count= findViewById(R.id.activity_my_live_count)
        look_count= findViewById(R.id.activity_my_look_count)
        follow_count= findViewById(R.id.activity_my_follow_count)
        // For example, j = "42" gives tuid 42; if conversion yields the 0L default, the same key
        // is tried as a long extra for callers that pass a Long.
        tuid = StringUtil.longValueOf(j, 0L)
        if (tuid == 0L) {
            tuid = intent.getLongExtra("user_id", 0)

        }
        // Neither source gave an id. Returning right after finish prevents the menu setup and the
        // network request.
        if (tuid == 0L) {
            SmToast.showToast(this, "用户信息错误")
            finish()
            return
        }
        // With no logged-in user the right side is null, so isMe is false and the "TA" labels are
        // used.
        isMe = tuid == getLoginUser()?.userId
        if (isMe) {
            setToolBarTitle("我的")
        } else {
            setToolBarTitle("TA的")
        }

        // Must follow the isMe assignment because the menu labels depend on it.
        initMenu()//设置菜单
        loadingViewManager?.setOnRefreshClickListener(View.OnClickListener {
            loadData()
        })
        loadData()
    }

    private fun initMenu() {
        val menuBean1 = MyInfoMenuBean()
        menuBean1.iconRes = R.drawable.my_icon_zhuye
        menuBean1.message = if (isMe) "我的主页" else "TA的主页"
        menuAdapter.addData(menuBean1)
        val menuBean3 = MyInfoMenuBean()
        menuBean3.iconRes = R.drawable.my_icon_zhibo
        menuBean3.message = if (isMe) "我的直播" else "TA的直播"
        menuAdapter.addData(menuBean3)
        val menuBean4 = MyInfoMenuBean()
        menuBean4.iconRes = R.drawable.my_icon_guanzhu
        menuBean4.message = "关注的直播"
        menuAdapter.addData(menuBean4)
        // Hides the footer, so the list holds only the menu rows.
        menuAdapter.unShowFooterView()
        menuRv.layoutManager = LinearLayoutManager(this)
        menuRv.adapter = menuAdapter
    }

    //加载数据
    private fun loadData() {
        // The viewer id falls back to 0 when nobody is logged in; the presenter gets both the
        // viewer and the target id.
        presenter.loadCacheAndNet(getLoginUser()?.userId ?: 0L, tuid)
    }

    inner class MenuAdapter : BaseRVAdapter<MyInfoMenuBean>() {


        override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): SparseArrayViewHolder {
            // Inflated against parent for layout params but not attached, since RecyclerView
            // attaches item views itself.
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_live_info_menu, parent, false)
            return SparseArrayViewHolder(view)
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
            bindMenuItem(holder as SparseArrayViewHolder, position, viewType)
        }

        protected fun bindMenuItem(holder: SparseArrayViewHolder, position: Int, viewType: Int) {
            // Rows are exactly the MyInfoMenuBean objects added in initMenu, so the cast matches.
            val menuBean = data[position] as MyInfoMenuBean
            val imageView = holder.getView(R.id.my_live_info_iv) as ImageView
            imageView.setImageResource(menuBean.iconRes)
            holder.setText(R.id.my_live_info_tv, menuBean.message)
            holder.itemView.setOnClickListener {
                var url = ""
                // Routing is keyed by position, not by the bean, so positions must follow
                // initMenu's add order. Reordering the rows means changing these branches too. For
                // example, tapping row 1 with tuid 42 opens ACTIVITY_LIVE_MY_APPOINTMENT +
                // "?user_id=42".
                when (position) {
                    0 -> {
                        url = ActivityRouterConfig.ACTIVITY_LIVE_BROAD + "?user_id=" +tuid
                        ActivityRouter.startActivity(this@MyLiveInfoActivity, url, 0)
                    }
                    1 -> {
                        url = ActivityRouterConfig.ACTIVITY_LIVE_MY_APPOINTMENT + "?user_id=" +tuid
                        ActivityRouter.startActivity(this@MyLiveInfoActivity, url, 0)
                    }
                    2 -> {
                        url = ActivityRouterConfig.ACTIVITY_LIVE_My_FOLLOW + "?user_id="+tuid
                        ActivityRouter.startActivity(this@MyLiveInfoActivity, url, 0)
                    }
                    3 -> {
                        url = ActivityRouterConfig.ACTIVITY_SESSION_MY_COLLECT + "?user_id=" + tuid+"&kind=" + SessionListFragment.getMyCollectedType()
                        ActivityRouter.startActivity(this@MyLiveInfoActivity, url, 0)
                    }
                    4 -> {
                        url = ActivityRouterConfig.ACTIVITY_SESSION_MY_COLLECT + "?user_id=" + tuid+"&kind=" + SessionListFragment.getMoreListType()
                        ActivityRouter.startActivity(this@MyLiveInfoActivity, url, 0)
                    }


                    else -> {
                    }
                }
            }
        }
    }
}
