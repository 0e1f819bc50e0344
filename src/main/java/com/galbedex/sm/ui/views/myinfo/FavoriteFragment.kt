/*
 * Shows one user's favorites as a list, drawing cached rows first and then the network copy, and
 * opens the matching detail screen when a row is tapped. newInstance packs the type and user id
 * into the arguments, and initViewsAndEvents reads them back. The lazily built DataAdapter copies
 * both values the first time it is used, so the arguments must be read before any load callback or
 * the adapter listener touches mAdapter. Each successful load replaces the adapter's rows
 * wholesale. Rows for the viewer's own favorites show a menu button that removes the entry on the
 * server and then from the list.
 */
package com.galbedex.sm.ui.views.myinfo

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.galbedex.base.UserDataManager
import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.HttpManager
import com.galbedex.base.model.net.callback.OkHttpUICallBack
import com.galbedex.base.model.net.callback.ResultListUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.base.util.Formater
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.SMTextUtils
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.base.SimpleListFragment
import com.galbedex.base.views.impl.IBaseListView
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener
import com.galbedex.base.views.widget.dialog.SmProgressDialog
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.comment.util.StringUtil
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.R
import com.galbedex.sm.db.entity.SmAskQuestionJson
import com.galbedex.sm.db.exception.ReturnJsonCodeException
import com.galbedex.sm.module.quesnews.news.InformationActivity
import com.galbedex.sm.module.quesnews.ques.QuestionDetailActivity
import com.galbedex.sm.module.quesnews.test.FunTestDetailActivity
import com.trello.rxlifecycle2.components.support.RxFragment

import com.alibaba.android.vlayout.LayoutHelper

import java.io.IOException
import java.util.Date

import okhttp3.Call

/**
 *  我的收藏（问卜，问咨询）
 */
class FavoriteFragment : SimpleListFragment<BaseListPresenter<IBaseListView>>() {


    var uid = 0L
    /**
     * Selects both the server query and how rows are drawn and opened: the click handler handles
     * 1, 2 and 3, the adapter has a separate layout for 0, and a missing argument leaves it at 0.
     */
    private var favoriteType = 1 //1：问卜
    //2：咨询

    var mAdapter: Lazy<DataAdapter> = lazy {
        // Built on first access, so uid and favoriteType are copied at that moment and later
        // changes to the fragment's fields do not reach the adapter; the menu button appears only
        // when the listed user is the logged-in user.
        DataAdapter(this, uid, favoriteType).apply {
            showMoreBtn = uid == loginUser.userId
        }
    }

    override fun initViewsAndEvents(view: View?) {
        super.initViewsAndEvents(view)
        // Both values fall back to 0 when arguments is null, and getLong and getInt also return 0
        // for a missing key.
        uid = arguments?.getLong("uid") ?: 0L
        favoriteType = arguments?.getInt("favoriteType") ?: 0

        loadingViewManager?.setEmptyMessage("没有相关收藏", null)
    }

    override fun loadDataFromCacheAndNet() {
        // Reads cached favorites for the first page, and when that stream completes, onComplete
        // starts the network load for the same page, so a successful network result replaces
        // whatever the cache drew.
        SmDataProvider.getInstance().getMyFavorites(null, this.uid, startingPageNum, favoriteType, object : ResultListUICallback<List<SmAskQuestionJson>>() {
            override fun onNext(smAskQuestionJsons: List<SmAskQuestionJson>) {
                super.onNext(smAskQuestionJsons)
                // Cached rows are applied only when onLoadCacheSuccess() returns true; otherwise
                // they are dropped and the screen waits for the network.
                if (onLoadCacheSuccess()) {
                    initRecyclerViewOrListView(adapterListener)
                    mAdapter.value.clearData()
                    mAdapter.value.addDataList(smAskQuestionJsons)
                }
            }

            override fun onComplete() {
                super.onComplete()
                loadData(startingPageNum)
            }
        }.unShowDefaultMessage())
    }

    /**
     * On success the adapter is cleared and refilled with this page's list alone, so the list
     * shows only the rows from the latest response.
     */
    override fun loadData(page: Int) {
        HttpManager.getPostModelImpl().getMyFavorites(uid, favoriteType, page, object : ResultListUICallback<List<SmAskQuestionJson>>(this) {
            override fun onNext(json: List<SmAskQuestionJson>) {
                super.onNext(json)
                // Runs on every result; the adapterListener it receives registers the click
                // handler and adds mAdapter to the layout's adapter list.
                initRecyclerViewOrListView(adapterListener)
                mAdapter.value.clearData()
                mAdapter.value.addDataList(json)

            }

        }.unShowDefaultMessage())
    }


    private val adapterListener: SimpleOnCreateListAdapterListener = object : SimpleOnCreateListAdapterListener() {
        override fun onBindVLayoutAdapter(vLayoutAdapter: RecyclerViewVLayoutAdapter<*>, adapters: MutableList<BaseVLayoutAdapter<*>>) {
            mAdapter.value.setItemClickListener(object : BaseVLayoutAdapter.OnRvItemClickListener {
                override fun onClick(holder: RecyclerView.ViewHolder?, position: Int) {
                    // The position comes straight from the click and indexes the adapter's current
                    // data.
                    val json = mAdapter.value.data.get(position) as SmAskQuestionJson
                    var intent: Intent? = null
                    // Routes by favoriteType: 1 opens the question detail, 2 the information page,
                    // 3 the test detail; any other value leaves intent null, and the tap does
                    // nothing.
                    if (favoriteType == 1) {
                        //问卜
                        intent = Intent(context, QuestionDetailActivity::class.java)
                        val bundle = Bundle()
                        bundle.putInt("smAskQuestionId", json.smAskQuestionId)
                        intent.putExtra("sm_bundle", bundle)
                    } else if (favoriteType == 2) {
                        //资讯
                        intent = Intent(context, InformationActivity::class.java)
                        val bundle = Bundle()
                        // Same id and key as type 1, but stored through putSerializable as a boxed
                        // Int.
                        bundle.putSerializable("smAskQuestionId", json.smAskQuestionId)
                        intent.putExtra("sm_bundle", bundle)
                    } else if (favoriteType == 3) {
                        //开始测试
                        intent = Intent(context, FunTestDetailActivity::class.java)
                        val bundle = Bundle()
                        // For tests, the row's smAskQuestionId is passed as the test id.
                        bundle.putInt("stId", json.smAskQuestionId)
                        // Kinds 10, 11, 12 and every other value except 15 all put json.kind into
                        // the bundle; kind 15 opens a web view with the row's title, content,
                        // share URL and share image, with nulls replaced by empty strings, and
                        // returns before any activity starts.
                        if (json.kind == 10) {
                            //普通测试跳转
                            bundle.putInt("kind", 10)
                        } else if (json.kind == 11) {
                            bundle.putInt("kind", 11)
                        } else if (json.kind == 12) {
                            bundle.putInt("kind", 12)
                        } else if (json.kind == 15) {
                            //外链网址
                            ActivityRouter.startWebViewActivity(context, json.askTitle, json.content
                                    ?: "", json.shareurl
                                    ?: "", json.shareimg
                                    ?: "", 3,
                                    -1, 0)
                            return
                        } else {
                            bundle.putInt("kind", json.kind)
                        }
                        intent.putExtra("sm_bundle", bundle)
                    }
                    intent?.let {
                        // Nothing starts if the fragment has no context at tap time.
                        context?.startActivity(it)
                    }

                }
            })
            adapters.add(mAdapter.value)
        }

    }



    /**
     * Its uid and favoriteType constructor values shadow the fragment's fields of the same names,
     * so code inside the adapter sees the copies passed at construction.
     */
    inner class DataAdapter(val mFragment: Fragment, val uid: Long, val favoriteType: Int) : BaseVLayoutAdapter<SmAskQuestionJson>() {
        var showMoreBtn = false

        override fun getItemLayoutIds(viewType: Int): Int = R.layout.item_favorite_list

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val _holder = holder as SparseArrayViewHolder
            val json = getData().get(position)
            if (json != null) {
                // An empty user name gets a placeholder; the favorite time goes through Date(long)
                // and is formatted as a date.
                _holder.setText(R.id.tv_user_name, if (TextUtils.isEmpty(json.userName)) "未闻名" else json.userName).setText(R.id.tv_favorite_date, "" + Formater.formatAsDate(Date(json.myFavoritesDate)))
                ImageLoader.getInstance().load(mFragment, HttpStringUtil.getImageRealUrl(json.photoUrl), _holder.getView<ImageView>(R.id.sriv_photo))
                // Type 0 rows build a description that begins with highlighted joined-user names;
                // all other types show a bracketed column title plus a plain description.
                if (favoriteType == 0) {
                    var des = json.queDes
                    if (TextUtils.isEmpty(des)) {
                        // Two full-width spaces indent each description; an empty description gets
                        // fixed fallback text.
                        des = "　　" + "诚心求解"
                    }
                    var joinUsers = json.joinUsers
                    if (joinUsers != null && joinUsers.isNotEmpty()) {
                        var str = ""
                        // joinUsers holds '#'-separated entries whose first '='-separated part is
                        // taken as a name. Example: "amy=3#bob=5#" splits to "amy=3" and "bob=5"
                        // once the trailing empty part is dropped, giving str "amy bob " and,
                        // after trim, nameLength 7.
                        for (us in joinUsers.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                            var username = us.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            str += username[0] + " "
                        }
                        var hintStr = "　　"
                        val nameLength = str.trim().length
                        // Continuing the example, str becomes the two indent spaces, then "amy bob
                        // ", then the description, and the span covers offsets 2 to 9, which is
                        // exactly "amy bob".
                        str = hintStr + str + des.trim()
                        // The span offsets are computed before ToDBC, so they line up only while
                        // ToDBC keeps each character at its index.
                        str = StringUtil.ToDBC(str)
                        val spa = SpannableStringBuilder(str)
                        val color = Color.parseColor("#D53D50")
                        val foregroundColorSpan = ForegroundColorSpan(color)
                        // the names follow the indent, so the span ends after them
                        spa.setSpan(foregroundColorSpan, hintStr.length, hintStr.length + nameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        _holder.getView<TextView>(R.id.tv_favorite_des).setText(spa)
                    } else {
                        _holder.getView<TextView>(R.id.tv_favorite_des).setText("　　" + des.trim())
                    }
                } else {
                    // Example: typeName "Tarot" and askTitle "Love" give "[Tarot]Love"; an empty
                    // part is left out, and both empty give an empty title.
                    val columnNameJson = json.typeName
                    val askTitle = json.askTitle
                    var hintStr = ""
                    if (!TextUtils.isEmpty(columnNameJson)) {
                        hintStr = "[" + columnNameJson + "]"
                    }
                    if (!TextUtils.isEmpty(askTitle)) {
                        hintStr += askTitle
                    }
                    _holder.setText(R.id.tv_favorite_title, SMTextUtils.ToDBC(hintStr))
                    if (TextUtils.isEmpty(json.queDes)) {
                        _holder.setText(R.id.tv_favorite_des, "　　" + "内容请点击查看详情")
                    } else {
                        // Non-empty descriptions are indented, then passed through replaceAllHtml
                        // before display.
                        _holder.setText(R.id.tv_favorite_des, StringUtil.replaceAllHtml("　　" + json.queDes))
                    }
                }


                // Rows are recycled, so visibility is set in both branches on each bind.
                if (showMoreBtn) {
                    _holder.getView<ImageButton>(R.id.favorite_more).visibility = View.VISIBLE
                } else {
                    _holder.getView<ImageButton>(R.id.favorite_more).visibility = View.GONE
                }
                // The listener is attached even when the button is hidden and captures this row's
                // json and its bind-time position; mFragment.context!! throws if the fragment is
                // detached when tapped.
                _holder.getView<ImageButton>(R.id.favorite_more)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                val builder = AlertDialog.Builder(mFragment.context!!)
                                builder.setItems(arrayOf("取消收藏", "取消")) { dialog, which ->
                                    dialog.dismiss()
                                    // Item 0 removes the favorite; item 1 only dismisses the
                                    // dialog.
                                    when (which) {
                                        0 -> {
                                            delFavorite(json.smAskQuestionId, position)
                                        }
                                    }
                                }.show()
                            }
                        })
            }
        }

        /**
         * Shows a progress dialog that _onFinished dismisses, asks the server to drop favorite qid
         * for uid, and removes the row locally on success. The callback casts mFragment to
         * RxFragment, so the adapter must be built with one.
         */
        private fun delFavorite(qid: Int, dataPosition: Int) {
            val dialog = SmProgressDialog.Builder(mFragment.context).setMessage("正在删除...").show()
            HttpManager.getMyFavoriteManager().delStarsignTarotFavorite(mFragment.context, uid, qid.toString(), 0, object : OkHttpUICallBack<String>(mFragment as RxFragment) {
                override fun _onFinished() {
                    super._onFinished()
                    dialog?.dismiss()
                }

                @Throws(IOException::class)
                override fun _onResponse(call: Call, response: String) {
                    // Only the exact body "1" counts as success; any other reply, empty included,
                    // is reported through _onFailure with a ReturnJsonCodeException.
                    if (!TextUtils.isEmpty(response) && "1" == response) {
                        // The removal is announced before the row leaves data; for a later row,
                        // the previous row is rebound with itemCount as its payload, while
                        // removing the first row or a position past the end redraws the whole
                        // list.
                        if (dataPosition < data.size) {
                            notifyItemRemoved(dataPosition)
                            data.removeAt(dataPosition)
                            if (dataPosition > 0) {
                                notifyItemChanged(dataPosition - 1, itemCount)
                            } else {
                                notifyDataSetChanged()
                            }
                        } else {
                            notifyDataSetChanged()
                        }
                        // The logged-in user's favorite count drops by one, and a broadcast tells
                        // other screens the user info changed.
                        loginUser.collectionCount -= 1
                        UserDataManager.sendUserInfoChangeBroadcast(mFragment.context, false)
                    } else {
                        _onFailure(null, ReturnJsonCodeException("删除失败"))
                    }
                }

            })

        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            // A linear helper lays the rows out one after another.
            return com.alibaba.android.vlayout.layout.LinearLayoutHelper()
        }

    }

    companion object {
        /**
         * @param favoriteType 收藏类型 1：问卜 2：资讯 3：测试
         */
        fun newInstance(favoriteType: Int, uid: Long): FavoriteFragment {
            // Stores favoriteType and uid under the keys that initViewsAndEvents reads back.
            val fragment = FavoriteFragment()
            val args = Bundle()
            args.putInt("favoriteType", favoriteType)
            args.putLong("uid", uid)
            fragment.arguments = args
            return fragment
        }
    }


}
