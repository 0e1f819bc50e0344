/*
 * Shows the signed-in user's browsing history as a list whose rows link back to the original
 * content. The activity first fills the list from the cache provider, then calls refreshData()
 * once that request completes; network pages arrive through loadData(page). Both paths feed one
 * lazily built DataAdapter, which the adapter listener hands to the vlayout list. Each row's label
 * and its click target are both chosen from the record's kind.
 */
package com.galbedex.sm.ui.views.myinfo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.LayoutHelper
import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.HttpManager
import com.galbedex.base.model.net.callback.ResultListUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.views.base.SimpleBaseListActivity
import com.galbedex.base.views.impl.IBaseListView
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.R
import com.galbedex.sm.db.entity.SmAskQuestionJson
import com.galbedex.sm.module.quesnews.news.InformationActivity
import com.galbedex.sm.module.quesnews.news.VideoDetailActivity
import com.galbedex.sm.module.quesnews.ques.QuestionDetailActivity
import com.galbedex.sm.module.quesnews.test.FunTestDetailActivity
import com.galbedex.sm.module.quesnews.test.RingDetailActivity

import java.io.Serializable

class MyFootActivity : SimpleBaseListActivity<BaseListPresenter<IBaseListView>>() {
    /**
     * Built on first access and then kept, so cache and network results all land in the same
     * adapter instance.
     */
    val dataAdapter: Lazy<DataAdapter> = lazy { DataAdapter(this) }

    /**
     * Hands the shared dataAdapter to the vlayout adapter as a sub-adapter whenever
     * initRecyclerViewOrListView is given this listener.
     */
    val onCreatAdapterListener: SimpleOnCreateListAdapterListener = object : SimpleOnCreateListAdapterListener() {
        override fun onBindVLayoutAdapter(vLayoutAdapter: RecyclerViewVLayoutAdapter<*>, vLayoutSubAdapters: MutableList<BaseVLayoutAdapter<*>>) {
            vLayoutSubAdapters.add(dataAdapter.value)
        }
    }

    override fun initViewsAndEvents() {
        setToolBarBack(View.OnClickListener { finish() })
        setToolBarTitle("浏览记录")
        super.initViewsAndEvents()
    }

    protected override fun loadDataFromCacheAndNet() {
        // A user id of 0 is sent when no one is logged in. Only the first page is read from the
        // cache.
        SmDataProvider.getInstance().getFootList(null, loginUser?.userId ?: 0L, defaultPageOne, object : ResultListUICallback<List<SmAskQuestionJson>>() {
            override fun onNext(data: List<SmAskQuestionJson>) {
                super.onNext(data)
                // Cached rows replace the list only when onLoadCacheSuccess() returns true.
                if (onLoadCacheSuccess()) {
                    initRecyclerViewOrListView(onCreatAdapterListener)
                    dataAdapter.value.clearData()
                    dataAdapter.value.addDataList(data)
                }
            }

            override fun onComplete() {
                super.onComplete()
                // Runs after the cache request completes, whether or not cached rows were shown.
                refreshData()
            }
        }.unShowDefaultMessage())
    }

    protected override fun loadData(page: Int) {
        HttpManager.getGetModeImpl().getFootList(loginUser?.userId ?: 0L, page, object : ResultListUICallback<List<SmAskQuestionJson>>(this) {
            override fun onNext(data: List<SmAskQuestionJson>) {
                super.onNext(data)
                // Page one rebuilds the list and drops old rows, while later pages append. For
                // example, page 1 with 10 items leaves 10 rows, and page 2 with 10 more gives 20.
                if (page == defaultPageOne) {
                    initRecyclerViewOrListView(onCreatAdapterListener)
                    dataAdapter.value.clearData()
                }
                dataAdapter.value.addDataList(data)
            }
        }.unShowDefaultMessage())
    }

    class DataAdapter(val activity: Activity) : BaseVLayoutAdapter<SmAskQuestionJson>() {

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, i: Int) {
            val context = activity
            (holder as SparseArrayViewHolder)
            val item = data[i]
            // A null count shows as "0".
            holder.setText(R.id.sub_test_look, "" + (item.lookCount ?: 0))
                    .setText(R.id.sub_test_comment, "" + (item.replyCount ?: 0))
            val subTestType = holder.getView<TextView>(R.id.sub_test_type)
            // Kinds 10, 11 and 12 share one label. Kinds without a branch, such as 2 and 4, get a
            // single space.
            when (item.kind) {
                1 -> subTestType.text = "悬赏提问"
                3 -> subTestType.text = "资讯"
                13 -> subTestType.text = "视频资讯"
                10, 11, 12 -> subTestType.text = "趣味测试"
                14 -> subTestType.text = "擂台"
                else -> subTestType.text = " "
            }
            val title = holder.getView<TextView>(R.id.sub_test_title)
            // askTitle wins when it is non-null and non-empty. Otherwise queDes is shown.
            if (TextUtils.isEmpty(item.askTitle)) {
                title.text = item.queDes
            } else {
                title.text = item.askTitle
            }
            val subTestPic = holder.getView<ImageView>(R.id.sub_test_pic)
            // photoUrl is first turned into a full address by HttpStringUtil, and the default
            // drawable is passed as the placeholder.
            ImageLoader.getInstance().load(context, HttpStringUtil.getImageRealUrl(item.photoUrl),
                    subTestPic, R.drawable.icon_default_vertical)
            // Opens the detail screen that matches the record's kind
            holder.itemView.setOnClickListener {
                // Every target gets its extras inside a Bundle under "sm_bundle". Only kind 1
                // stores the record under "SmAskQuestionJson"; the other branches store it under
                // "data". A kind with no branch here does nothing on click.
                if (item.kind == 1) {
                    val intent = Intent(context, QuestionDetailActivity::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable("SmAskQuestionJson", item as Serializable)
                    intent.putExtra("sm_bundle", bundle)
                    context.startActivity(intent)
                } else if (item.kind == 3 || item.kind == 2 || item.kind == 4) {
                    val intent = Intent(context, InformationActivity::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable("data", item as Serializable)
                    intent.putExtra("sm_bundle", bundle)
                    context.startActivity(intent)
                } else if (item.kind == 13) {
                    val intent = Intent(context, VideoDetailActivity::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable("data", item as Serializable)
                    intent.putExtra("sm_bundle", bundle)
                    context.startActivity(intent)
                } else if (item.kind == 10 || item.kind == 11 || item.kind == 12) {
                    val intent = Intent(context, FunTestDetailActivity::class.java)
                    val bundle = Bundle()
                    // The fun test screen also receives the record id as "stId". The branches
                    // below put the record's own kind (10, 11 or 12) as "kind".
                    bundle.putInt("stId", item.smAskQuestionId)
                    if (item.kind == 10) {
                        bundle.putInt("kind", 10)
                    } else if (item.kind == 11) {
                        bundle.putInt("kind", 11)
                    } else if (item.kind == 12) {
                        bundle.putInt("kind", 12)
                    }
                    bundle.putSerializable("data", item as Serializable)
                    intent.putExtra("sm_bundle", bundle)
                    context.startActivity(intent)
                }else if (item.kind == 14) {
                    val intent = Intent(context, RingDetailActivity::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable("data", item as Serializable)
                    intent.putExtra("sm_bundle", bundle)
                    context.startActivity(intent)
                }
            }
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            // Rows stack in a single vertical column.
            return com.alibaba.android.vlayout.layout.LinearLayoutHelper()
        }

        override fun getItemLayoutIds(viewType: Int): Int {
            // Every row uses the same layout, whatever the view type.
            return R.layout.activity_footer_item
        }
    }
}
