/*
 * Shows a lazily loaded, pull-to-refresh list of SmAskQuestionJson items in three row layouts and
 * opens a detail screen when a row is tapped. The presenter is asked for cached and then network
 * data the first time the fragment becomes visible, and for network data on later pages. Both
 * requests pass the logged-in user's id, or 0 when nobody is logged in. Results arrive in
 * onInfoListResult, which builds the adapter on first use and replaces or appends rows depending
 * on the current page. DataAdapter chooses each row's layout from its video and photo URL fields,
 * then binds the text, images and click handlers.
 */
package com.galbedex.sm.ui.views.home

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.galbedex.base.bindView
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.annotation.Presenter
import com.galbedex.base.views.base.BaseListFragment
import com.galbedex.base.views.impl.IBaseAdapterImpl
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener
import com.galbedex.base.views.utils.CommentUISetUtil
import com.galbedex.base.views.widget.OutSideClickRecyclerView
import com.galbedex.base.views.widget.rv.BaseRVAdapter
import com.galbedex.base.views.widget.rv.RvAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.comment.util.AppUtil
import com.galbedex.comment.util.ScreenUtils
import com.galbedex.net.analyze.SmClickAgent
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.R
import com.galbedex.sm.presenter.MainRelaxInfoPresenter
import com.galbedex.sm.db.entity.SmAskQuestionJson
import com.galbedex.sm.db.entity.SmContextWrap
import com.galbedex.sm.db.entity.SmPhotoJson
import com.galbedex.sm.module.quesnews.impl.FragmentRefreshListener
import com.galbedex.sm.module.quesnews.news.InformationActivity
import com.galbedex.sm.module.quesnews.news.VideoDetailActivity
import com.galbedex.sm.ui.contract.IRelaxInformation
import `in`.srain.cube.views.ptr.PtrFrameLayout
import java.io.Serializable
import java.util.ArrayList
import java.util.Locale

/**
 * The fragment implements FragmentRefreshListener so an outer screen can call onRefresh, and
 * IRelaxInformation so it can receive list results through onInfoListResult.
 */
@Presenter(value = MainRelaxInfoPresenter::class)
class MainRelaxInformationFragment : BaseListFragment<MainRelaxInfoPresenter>(),
        FragmentRefreshListener, IRelaxInformation {


    /**
     * Resolved through the bindView delegate from R.id.recycler_view, which must exist in the
     * layout returned by getLayoutID.
     */
    val list_Rv: RecyclerView  by bindView(R.id.recycler_view)


    /**
     * Scrolls to the first item, then triggers the refresh layout's automatic refresh. If rootView
     * or the layout is missing, the safe calls skip the refresh but the scroll still happens.
     */
    override fun onRefresh() {
        list_Rv.scrollToPosition(0)
        rootView?.findViewById<PtrFrameLayout>(R.id.refresh_layout)?.autoRefresh()
    }

    override fun beforeSetContentView() {
        // Lazy mode is set before the content view; in this class, the first load starts in
        // onFirstUserVisible.
        setIsLazyFragmentMode(true);
    }

    override fun getRecyclerView(): RecyclerView? {
        return list_Rv
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_base_list;
    }

    override fun initViewsAndEvents(view: View?) {
        // Passes the pull-to-refresh layout to the base class; a null view passes null.
        setPtrFrameLayout(view?.findViewById(R.id.refresh_layout))
    }

    override fun onFirstUserVisible() {
        // The first load reads the cache and then the network from startingPageNum, using user id
        // 0 when no user is logged in.
        getPresenter().loadDataFromCacheAndNet(
                if (loginUser == null) 0 else loginUser.userId, startingPageNum)
    }

    override fun loadData(nowPage: Int) {
        // Later pages go only to the network, with the page number supplied by the base list
        // logic.
        getPresenter().loadDataFromNet(if (loginUser == null) 0 else loginUser.userId, nowPage)
    }

    override fun onInfoListResult(list: List<SmAskQuestionJson>?) {
        // The adapter is created on the first result through adapterListener, not during view
        // setup.
        if (adapter == null) {
            initRecyclerViewOrListView(adapterListener)
        }
        // A page at or before the starting page is a fresh load, so old rows are cleared first.
        // With startingPageNum 1, a result for nowPage 1 replaces the list, while one for nowPage
        // 2 is appended.
        if (nowPage <= startingPageNum) {
            adapter?.clearData()
        }
        adapter?.addDataList(list)
    }

    override fun onCurrentItemChanged(position: Int) {
    }

    /**
     * Factory handed to initRecyclerViewOrListView; it builds a DataAdapter that holds this
     * fragment.
     */
    val adapterListener = object : SimpleOnCreateListAdapterListener() {
        override fun onCreateRecyclerViewAdapter(): IBaseAdapterImpl<out IBaseAdapterImpl<*, *>, *> {
            val adapter = DataAdapter(this@MainRelaxInformationFragment)
            return adapter
        }
    }


    /**
     * The fragment is used to load images, read string resources and start the detail activities.
     */
    class DataAdapter(var mFragment: Fragment) : BaseRVAdapter<SmAskQuestionJson>() {

        /**
         * View type ids returned by getRealItemType and matched when creating and binding holders.
         */
        companion object {
            val TYPE_VIDEO = 2
            val TYPE_TEXT = 1
            val TYPE_TEXT_2 = 3
        }

        /**
         * A non-empty videoUrl gives TYPE_VIDEO. Otherwise photoUrls is used if non-empty, else
         * photoUrl or "", and the text is split on "#". For example, "a.jpg#b.jpg" gives two
         * pieces and TYPE_TEXT, while "a.jpg" or "" gives one piece and TYPE_TEXT_2.
         */
        override fun getRealItemType(position: Int): Int {
            if (TextUtils.isEmpty(data[position]?.videoUrl)) {
                val urls = if (!TextUtils.isEmpty(data[position]?.photoUrls))
                    data[position]?.photoUrls else data[position]?.photoUrl ?: ""
                val photos = urls?.split("#")
                if ((photos?.size ?: 0) <= 1 ) {
                    return TYPE_TEXT_2
                }
                return TYPE_TEXT
            } else {
                return TYPE_VIDEO
            }
        }

        override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): SparseArrayViewHolder {
            val view: View
            if (viewType == TYPE_VIDEO) {
                view = LayoutInflater.from(parent?.context)
                        .inflate(R.layout.fragment_relax_video_item, parent, false)
            } else if (viewType == TYPE_TEXT_2) {
                view = LayoutInflater.from(parent?.context)
                        .inflate(R.layout.fragment_relax_text_item_type2, parent, false)
            } else {

                // TYPE_TEXT, and any other type value, use the multi-photo layout.
                view = LayoutInflater.from(parent?.context)
                        .inflate(R.layout.fragment_relax_video_text_item, parent, false)
            }
            return SparseArrayViewHolder(view)
        }

        override fun onBindItemViewHolder(holder: SparseArrayViewHolder, position: Int, viewType: Int) {
            val data = data[position]
            // Logs a click event named after the clicked view's resource name. It then starts the
            // chosen activity with the item and its smAskQuestionId in a Bundle stored under the
            // extra "sm_bundle".
            val listener = View.OnClickListener {
                SmClickAgent.onEvent(mFragment.context, AppUtil.getResourceNameFromResId(mFragment.context, it.id))
                val intent: Intent
                val bundle = Bundle()
                // kind 13 items open the video detail page
                if (data.kind == 13) {
                    intent = Intent(mFragment.context, VideoDetailActivity::class.java)
                    bundle.putSerializable("data", data as Serializable?)
                    bundle.putInt("smAskQuestionId", data.smAskQuestionId)
                } else {
                    intent = Intent(mFragment.context, InformationActivity::class.java)
                    bundle.putSerializable("data", data as Serializable?)
                    bundle.putInt("smAskQuestionId", data.smAskQuestionId)
                }
                intent.putExtra("sm_bundle", bundle)
                mFragment.startActivity(intent)
            }
            if (viewType == TYPE_VIDEO) {

                // The cover image is the first "#"-separated piece of photoUrl; a null photoUrl
                // gives "".
                val video_head_url = data.photoUrl
                        ?.split("#")?.get(0) ?: ""
                ImageLoader.getInstance().load(mFragment, HttpStringUtil.getImageRealUrl(video_head_url),
                        holder.getView(R.id.relax_video_img) as ImageView, R.drawable.icon_default_vertical)
                // Loads the user's head image as a circle, passing R.color.line_dd and 1dp
                // converted to pixels.
                ImageLoader.getInstance().loadCircleHead(mFragment,
                        HttpStringUtil.getImageRealUrl(data.userHeadUrl),
                        holder.getView(R.id.relax_video_head) as ImageView,
                        R.color.line_dd, ScreenUtils.dp2px(mFragment.context, 1f))
                // Null look, reply and share counts are shown as 0, and the look count is
                // formatted into the relax_video_play string.
                holder.setText(R.id.relax_video_title, data.askTitle)
                        .setText(R.id.relax_video_name, data.userName)
                        .setText(R.id.relax_video_time, data.videoLength)
                        .setText(R.id.relax_video_play_count, String.format(Locale.CHINESE,
                                mFragment.resources.getString(R.string.relax_video_play), (data.lookCount ?: 0)))
                        .setText(R.id.relax_video_comment_count, "${data.replyCount ?: 0}")
                        .setText(R.id.relax_video_share_count, "${data.shareCount ?: 0}")
                holder.itemView.setOnClickListener(listener)

            } else if (viewType == TYPE_TEXT) {
                // The listener set on the nested photo list returns false for every
                // onTouchInvalidPosition call.
                val rv = holder.getView(R.id.relax_video_text_rv) as OutSideClickRecyclerView
                rv.setOnTouchInvalidPositionListener(object : OutSideClickRecyclerView.OnTouchInvalidPositionListener {

                    override fun onTouchInvalidPosition(motionEvent: Int): Boolean {
                        return false
                    }
                })

                // The photo list is built once and kept on the item, so later binds of the same
                // item reuse it. Trailing empty pieces are dropped, so "a.jpg#b.jpg#" gives two
                // photos.
                if (data.photoJsons == null) {
                    data.photoJsons = ArrayList<SmPhotoJson>()
                    val photos = if (!TextUtils.isEmpty(data.photoUrls))
                        data.photoUrls else data.photoUrl ?: ""

                    for (url in photos.split("#").dropLastWhile { it.isEmpty() }) {
                        val json = SmPhotoJson()
                        json.image = url
                        data.photoJsons.add(json)
                    }
                }

                // Tapping any photo runs the shared row handler with that photo's item view. It
                // opens the same screen as tapping the row, but the event name comes from the
                // photo view's id.
                CommentUISetUtil.initPhotoItemAdapter(SmContextWrap.obtain(mFragment), rv, data.photoJsons, object : RvAdapter.OnRvItemClickListener {
                    override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
                        listener.onClick(holder.itemView)
                    }
                })

                holder.setText(R.id.relax_video_text_title, data.askTitle)
                        .setText(R.id.relax_video_text_tip, data.typeName)
                        .setText(R.id.relax_video_text_read_count, String.format(Locale.CHINA, mFragment.resources.getString(R.string.relax_video_text_read), (data.lookCount ?: 0)))

                holder.itemView.setOnClickListener(listener)

            } else if (viewType == TYPE_TEXT_2) {
                // Look and reply counts are shown as plain numbers, with 0 when null.
                holder.setText(R.id.sub_test_look, (data.lookCount ?: 0).toString() + "")
                        .setText(R.id.sub_test_comment, (data.replyCount ?: 0).toString() + "")
                val title = holder.getView(R.id.sub_test_title) as TextView
                // Falls back to queDes when askTitle is empty.
                if (TextUtils.isEmpty(data.askTitle)) {
                    title.setText(data.queDes)
                } else {
                    title.setText(data.askTitle)
                }
                val subimg = holder.getView(R.id.sub_test_pic) as ImageView
                // The thumbnail is the first "#" piece of photoUrls or photoUrl. When both are
                // empty, the split yields a single "", which is passed to getImageRealUrl.
                val urls = if (!TextUtils.isEmpty(data.photoUrls))
                    data.photoUrls else data.photoUrl ?: ""
                val photos = urls?.split("#")
                ImageLoader.getInstance().load(mFragment,
                        HttpStringUtil.getImageRealUrl(photos?.get(0))
                        , subimg, R.drawable.icon_default_vertical)


                // This row opens InformationActivity whatever the item's kind and sends no
                // SmClickAgent event. Its bundle carries the same two entries as the shared
                // handler.
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {

                        var intent: Intent = Intent(mFragment.context, InformationActivity::class.java)

                        var bundle: Bundle = Bundle()
                        bundle.putInt("smAskQuestionId", data.smAskQuestionId)
                        bundle.putSerializable("data", data)
                        intent.putExtra("sm_bundle", bundle)
                        mFragment.startActivity(intent)
                    }
                })

            }

        }

    }
}
