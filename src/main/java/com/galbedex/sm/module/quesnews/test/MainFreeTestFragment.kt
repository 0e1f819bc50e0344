/*
 * Shows a lazily loaded, pull-to-refresh list made of a one-row header adapter above a four-column
 * grid of free tests, both fed by the presenter's MainTestViewJson result. The first load runs
 * when the fragment first becomes visible, and later pages or refreshes go through loadData. Each
 * first-page result is stored in mData, rebuilds the list through adapterListener and replaces the
 * grid's items, while other pages only append to the grid. The header binds a recommended list
 * that a two-second timer scrolls, plus an ad banner. The timer's Disposable is shared with the
 * fragment, which disposes it on detach and view destruction and sets isFramgnetDestroy so ticks
 * already queued stop.
 */
package com.galbedex.sm.module.quesnews.test

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.galbedex.base.bindView
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.annotation.Presenter
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.base.BaseListFragment
import com.galbedex.base.views.impl.BannerClickListener
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.base.config.ActivityRouterConfig
import com.galbedex.base.model.net.callback.SimpleSubscriber
import com.galbedex.comment.util.AppUtil
import com.galbedex.net.analyze.SmClickAgent
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.db.entity.MainTestViewJson
import com.galbedex.sm.db.entity.SmFreeInfo
import com.galbedex.sm.db.entity.SmTestType
import com.galbedex.sm.db.entity.Smmaintip
import com.galbedex.sm.module.quesnews.adapter.MainMasterRecommendedAdapter
import com.galbedex.sm.module.quesnews.impl.IFragmentRefreshListener
import com.galbedex.sm.module.quesnews.impl.IFreeTestView
import com.galbedex.sm.module.quesnews.presenter.FreeTestPresenter
import com.galbedex.sm.module.quesnews.ques.R
import com.youth.banner.Banner
import com.youth.banner.Transformer

import `in`.srain.cube.views.ptr.PtrFrameLayout

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

@Presenter(FreeTestPresenter::class)
class MainFreeTestFragment : BaseListFragment<FreeTestPresenter>(), IFreeTestView, IFragmentRefreshListener {

    /**
     * Set false in initViewsAndEvents and true in onDestroyView; the header timer checks it on
     * every tick and disposes itself once it is true.
     */
    private var isFramgnetDestroy = false

    val listRv: RecyclerView by bindView(R.id.recycler_view)
    /**
     * Replaced only when a first-page result arrives, so header data from later pages is ignored.
     * While it is null, the header binds only the right card's click listener.
     */
    var mData:MainTestViewJson? = null
    //免费测试适配器
    val mFreeTestAdapter = lazy { FreeTestAdapter(this) }
    val topAdapter = lazy { TopDataAdapter(this) }
    val ptrLayout:PtrFrameLayout by bindView(R.id.refresh_layout)

    /**
     * Sub-adapters are added in display order, so the header row sits above the grid; the grid is
     * also registered as the main data adapter and the footer is hidden.
     */
    val adapterListener: SimpleOnCreateListAdapterListener = object : SimpleOnCreateListAdapterListener(){
        override fun onBindVLayoutAdapter(vLayoutAdapter: RecyclerViewVLayoutAdapter<*>, vLayoutSubAdapters: MutableList<BaseVLayoutAdapter<*>>) {
            vLayoutSubAdapters.add(topAdapter.value)
            vLayoutSubAdapters.add(mFreeTestAdapter.value)
            vLayoutAdapter.unShowFooterView()
            vLayoutAdapter.mainDataAdapter = mFreeTestAdapter.value
        }
    }

    /**
     * Starts the refresh layout's refresh from code, as if the user had pulled it.
     */
    override fun onRefresh() {
        this.ptrLayout.autoRefresh()
    }

    override fun getLayoutID(): Int {
       return R.layout.fragment_base_list
    }

    override fun getRecyclerView(): RecyclerView {
        return listRv
    }

    /**
     * Turns on lazy mode before the content view exists, so the first load waits for
     * onFirstUserVisible instead of view creation.
     */
    override fun beforeSetContentView() {
        this.setIsLazyFragmentMode(true)
    }

    override fun initViewsAndEvents(v: View?) {
        this.setPtrFrameLayout(ptrLayout)
        isFramgnetDestroy = false
    }

    /**
     * Loads the starting page with loadFreeTestList, passing user id 0 when nobody is logged in.
     */
    override fun onFirstUserVisible() {
        presenter.loadFreeTestList(startingPageNum,loginUser?.userId ?: 0)
    }

    /**
     * Later pages and refreshes use the network variant of the load, with the same 0 fallback for
     * the user id.
     */
    override fun loadData(page: Int) {
        presenter.loadFreeTestListFromNet(page,loginUser ?.userId ?: 0)
    }

    /**
     * Example: a page-1 result with 8 types replaces mData, rebuilds the adapters and leaves 8
     * grid items; a page-2 result with 4 types then makes 12, with the header untouched.
     */
    override fun onMainFreeTestListResult(data: MainTestViewJson?) {
        if (nowPage == startingPageNum) {
            // Set before initRecyclerViewOrListView, whose new adapter binds topAdapter, which reads
            // mData when it binds.
            this.mData =  data
            this.initRecyclerViewOrListView(adapterListener)
            // Clears items from an earlier refresh so the new first page is not appended after
            // them.
            mFreeTestAdapter.value.clearData()

        }
        mFreeTestAdapter.value.addDataList(data?.smTestTypes)
    }

    override fun onDetach() {
        // Reading .value creates the header adapter if it did not exist yet; the timer is stopped
        // before the fragment leaves its activity.
        topAdapter.value.commentRunningSb?.dispose()
        super.onDetach()
    }

    override fun onDestroyView() {
        topAdapter.value.commentRunningSb?.dispose()
        // A tick already queued on the main thread sees this flag, skips scrolling and disposes
        // the timer.
        isFramgnetDestroy = true
        super.onDestroyView()
    }

    override fun onCurrentItemChanged(page2: Int) {
    }

    /**
     * A nested class, not inner, so it reaches the fragment only through mFragment, which it uses
     * for image loading, context and analytics.
     */
    class FreeTestAdapter(val mFragment: Fragment) : BaseVLayoutAdapter<SmTestType>() {

        override fun onCreateLayoutHelper(): LayoutHelper {
            val helper = GridLayoutHelper(4)
            // -1 is the ARGB int 0xFFFFFFFF, opaque white.
            helper.setBgColor(-1)
            helper.setAutoExpand(false)//设置自动expand
            return helper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.activity_main_relax_tools_item, parent, false)
            return SparseArrayViewHolder(view)

        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, dataPosition: Int) {
            val viewHolder = holder as SparseArrayViewHolder
            val type = data[dataPosition] as SmTestType
            val iv = viewHolder.getView<ImageView>(R.id.relax_item_iv)
            viewHolder.setText(R.id.relax_item_tv, type.selfTestingName)
            val tv = viewHolder.getView<TextView>(R.id.relax_item_tv)
            // Replaces the inflated layout params so the label spans the item's full width.
            tv.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            viewHolder.itemView.setBackgroundResource(R.drawable.layout_bg_selector)
            tv.setBackgroundResource(android.R.color.transparent)
            ImageLoader.getInstance().load(mFragment, HttpStringUtil.getImageRealUrl(type.imgUrl), iv)
            viewHolder.itemView.setOnClickListener {
                // The event name is the clicked view's resource name, "_" and the position, e.g.
                // "name_3" for the fourth item. A non-empty linkurl opens a web view titled with
                // the test name; otherwise routing falls to startActivity.
                SmClickAgent.onEvent(mFragment.context, AppUtil.getResourceNameFromResId(mFragment.context, it.id) +
                        "_" + dataPosition)
                if (!TextUtils.isEmpty(type.linkurl)) {
                    ActivityRouter.startWebViewActivity(mFragment.context, type.selfTestingName, type.linkurl, null, 3)
                } else {
                    startActivity(mFragment.context, type)
                }
            }

        }

        /**
         * Routes by smSelfTestingId. Ids 1, 11, 24, 25 and 26 open their own activity with the id
         * as an extra, and 7 opens a web page and returns early. Any other id, such as 3, leaves
         * intent null and opens CommentFreeTestInputActivity with the whole SmTestType parcelled
         * under "data" inside the "sm_bundle" extra. With a null context nothing is started.
         */
        companion object {
        /**
         * 跳转页面（也是更多测试的每一项打开测试的方式）
         */
        @JvmStatic
        fun startActivity(context: Context?, type: SmTestType) {
            var intent:Intent? = null
            val smSelfTestingId = type.smSelfTestingId
            when(smSelfTestingId) {
                1 -> {
                    intent = Intent(context, ShakeSignActivityTwo::class.java)
                    intent.putExtra("smSelfTestingId", smSelfTestingId)
                }

                7 -> {
                    // The id is appended as the last query value, so this URL ends with
                    // smSelfTestingId=7.
                    val url = "http://testing.example/sm/and_clt_testing.html?doAction=getPage&smSelfTestingId=" +
                            smSelfTestingId
                    ActivityRouter.startWebViewActivity(context, "周公解梦", url, null, 3)
                    return
                }

                11 -> {
                    intent = Intent(context, StarsignTarotDivinationActivity::class.java)
                    intent.putExtra("smSelfTestingId", smSelfTestingId)
                }

                24 -> {
                    intent = Intent(context, AvalokitesvaraActivityTwo::class.java)
                    intent.putExtra("smSelfTestingId", smSelfTestingId)
                }

                25 -> {
                    intent = Intent(context, HuangWaveActivityTwo::class.java)
                    intent.putExtra("smSelfTestingId", smSelfTestingId)
                }

                26 -> {
                    intent = Intent(context, MazuWaveActivityTwo::class.java)
                    intent.putExtra("smSelfTestingId", smSelfTestingId)
                }

            }
            // Non-null only when one of the activity cases above matched.
            if (intent != null) {
                context?.startActivity(intent)
            }else{
                intent = Intent(context, CommentFreeTestInputActivity::class.java)
                val bundle = Bundle()
                bundle.putParcelable("data", type)
                intent.putExtra("sm_bundle", bundle)
                context?.startActivity(intent)
            }
        }
        }
    }

    /**
     * Inner, so each bind reads the fragment's latest mData and the timer its isFramgnetDestroy.
     */
    inner class TopDataAdapter(val mFragment: Fragment) : BaseVLayoutAdapter<SmFreeInfo>() {
        /**
         * Captured from the first parent in onCreateViewHolder and never reset.
         */
        var mContext: Context? = null
        val mRecommendedAdapter = lazy { MainMasterRecommendedAdapter() }
        /**
         * Both this and recommenedRv are replaced on every bind, and the timer reads them on each
         * tick, so it always scrolls the latest bound list.
         */
        var mRecommendedLayoutManager:LinearLayoutManager? = null
        var recommenedRv:RecyclerView? = null
        /**
         * Set in onSubscribe. It is disposed before a new timer starts, on detach from the
         * RecyclerView or window, by the fragment's onDetach and onDestroyView, and by the timer
         * itself.
         */
        var commentRunningSb: Disposable? = null

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            super.onDetachedFromRecyclerView(recyclerView)
            commentRunningSb?.dispose()
        }

        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            super.onViewDetachedFromWindow(holder)
            // Scrolling the header off screen stops the timer; it restarts only when the header is
            // bound again, because setupTimer is called only from the bind's posted runnable.
            commentRunningSb?.dispose()
        }

        override fun getItemCount(): Int {
            // The header is always a single row, whatever data it holds.
            return 1
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return LinearLayoutHelper()
        }

        /**
         * 创建视图VH
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (mContext == null)
                mContext = parent.context

            val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_main_free_test_top_item, parent, false)
            return SparseArrayViewHolder(view)
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, dataPosition: Int) {
            val viewHolder = holder as SparseArrayViewHolder
            // Copies the fragment's current mData into a local so the null check smart-casts it.
            val mData = mData
            if (mData != null) {
                this.recommenedRv = viewHolder.getView<RecyclerView>(R.id.relax_master_recommended)
                this.recommenedRv?.visibility = View.VISIBLE
                mRecommendedLayoutManager = LinearLayoutManager(mFragment.context)
                this.recommenedRv?.layoutManager = mRecommendedLayoutManager
                this.recommenedRv?.adapter = mRecommendedAdapter.value
                // Posted so it runs after the pending layout: it sets the list height to
                // getItemHeight() and only then starts the timer.
                this.recommenedRv?.post(Runnable {
                    this.recommenedRv?.layoutParams ?. height = mRecommendedAdapter.value.getItemHeight()
                    this.recommenedRv?.requestLayout()
                    setupTimer()
                })
                // Set right away, so the data is in place before the posted runnable runs.
                mRecommendedAdapter.value.setDataList(mData.smFreeInfos)
                mRecommendedAdapter.value.notifyDataSetChanged()
                val leftIv = viewHolder.getView<CardView>(R.id.main_free_top_image_left)
                initADBanner(mData.smMainTips, leftIv)
            }

            // Bound on every pass, even when mData is null.
            viewHolder.getView<CardView>(R.id.main_free_top_image_right).setOnClickListener {
                SmClickAgent.onEvent(mFragment.context, AppUtil.getResourceNameFromResId(mFragment.context, it.id))
                com.galbedex.base.views.ActivityRouter.startActivity(mFragment.context, ActivityRouterConfig.SIGN_IN_ACTIVITY, 0)
            }


        }

        /**
         * 设置定时器
         */
        private fun setupTimer(){
            // Disposes the previous timer so rebinding never stacks several timers.
            this.commentRunningSb?.dispose()
            //按照每2000毫秒一次的频率发射数据
            Observable.interval(0,2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(object :SimpleSubscriber<Long>(){
                override fun onSubscribe(d: Disposable) {
                    commentRunningSb = d
                }

                // With an item height of 100, it first scrolls by 99. If the first visible item
                // then sits at y=-5, it scrolls by -5; if it sits at y=-40 with height 100, it
                // scrolls by 60.
                override fun onNext(t: Long) {
                    if (recommenedRv != null && !isFramgnetDestroy) {
                        val height = mRecommendedAdapter.value.getItemHeight() - 1
                        recommenedRv?.smoothScrollBy(0,height)
                        val view = mRecommendedLayoutManager?.findViewByPosition(mRecommendedLayoutManager?.findFirstVisibleItemPosition() ?: 0)
                        val distance = view?.y?.toInt() ?: 0
                        if (distance < 0 && distance > -10){
                            recommenedRv?.smoothScrollBy(0,distance)
                        }else{
                            recommenedRv?.smoothScrollBy(0,(view?.measuredHeight ?: 0) + distance)
                        }
                    }else{
                        // The timer stops itself once the list is gone or the fragment's view is
                        // destroyed.
                        commentRunningSb?.dispose()
                    }
                }
            })
        }

        /**
         * 初始化轮播图
         */
        private fun initADBanner(data: List<Smmaintip>?, parent: View) {
            // The banner is looked up inside the left card passed in.
            val ad = parent.findViewById<Banner>(R.id.main_free_top_image_ad_banner)
            // A null or empty tip list hides the banner.
            if (data != null && !data.isEmpty()) {
                ad.visibility = View.VISIBLE
                // Image URLs keep the tips' order, and the same data list goes to
                // BannerClickListener.
                val urls = data.map { it.imgurl }
                ad.setBannerStyle(1).setImageLoader(object : com.youth.banner.loader.ImageLoader() {
                    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
                        // Each path is one of the imgurl values from above, loaded through the
                        // fragment-bound image loader.
                        ImageLoader.getInstance().load(mFragment, path as String, imageView)
                    }
                }).setImages(urls).setOnBannerListener(BannerClickListener(mFragment,data)).setBannerAnimation(Transformer.Default).isAutoPlay(true).setDelayTime(3000).setIndicatorGravity(6).start()
            } else {
                ad.visibility = View.GONE
            }
        }

    }
}
