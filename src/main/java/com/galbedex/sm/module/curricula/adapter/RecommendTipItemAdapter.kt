package com.galbedex.sm.module.curricula.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.live.R

/**
 * A section's title row ("推荐课堂", "推荐直播", ...) with a "more" mark; a tap on the row goes to
 * the item click listener. The row shows whether or not the section has data.
 */
class RecommendTipItemAdapter(private val mActivity: Activity?) : BaseVLayoutAdapter<String>() {

    var title: String? = null

    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper()
    }

    override fun getItemLayoutIds(viewType: Int): Int {
        return R.layout.item_recommend_tip
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, dataPosition: Int) {
        (holder as SparseArrayViewHolder).setText(R.id.recommend_tip_title, title ?: "")
    }

    override fun getItemCount(): Int {
        return 1
    }
}
