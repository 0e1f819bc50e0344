/*
 * Lists recommended courses one per row. Each row shows the course icon, title, description and
 * learner count, plus a progress button. The button style depends on progresss, and a tap on the
 * row or the button opens the session detail screen for that course. The divider is hidden on the
 * last row.
 */
package com.galbedex.sm.module.curricula.adapter

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.galbedex.base.config.ActivityRouterConfig
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.live.R
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.db.entity.SmCourseJson

class RecommendItemAdapter(private val mActivity: Activity) : BaseVLayoutAdapter<SmCourseJson>() {

    override fun onCreateLayoutHelper(): LayoutHelper {
        return LinearLayoutHelper()
    }

    override fun getItemLayoutIds(viewType: Int): Int {
        return R.layout.activity_session_detail_item_recommend
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, dataPosition: Int) {
        val json = data[dataPosition]
        val helper = holder as SparseArrayViewHolder
        // The trailing 0 is passed through to the image loader as given.
        ImageLoader.getInstance().load(mActivity, HttpStringUtil.getImageRealUrl(json.iconurl), helper.getView<ImageView>(R.id.session_item_recommend_header), 0)
        helper.setText(R.id.session_item_recommend_title, json.title)
                .setText(R.id.session_item_recommend_content, json.content)
                .setText(R.id.session_item_catalogue_study_count, "${json.count}人已学习")
                .setText(R.id.session_item_recommend_btn, json.progressstr)
        val textView = helper.getView<TextView>(R.id.session_item_recommend_btn)
        if (json.progresss != null) {
            // Red style means progresss is null or 0; any other value, positive or negative, gets
            // the blue style.
            when (json.progresss) {
                0 -> {
                    textView.setBackgroundResource(R.drawable.button_round_stroke_red)
                    textView.setTextColor(ContextCompat.getColor(mActivity, R.color.text_red))
                }
                else -> {
                    textView.setBackgroundResource(R.drawable.button_round_stroke_blue)
                    textView.setTextColor(ContextCompat.getColor(mActivity, R.color.sms_bg_1))
                }
            }
        } else {
            textView.setBackgroundResource(R.drawable.button_round_stroke_red)
            textView.setTextColor(ContextCompat.getColor(mActivity, R.color.text_red))
        }
        // The detail route gets the course sid as its scid query value, e.g. sid 42 gives
        // "?scid=42". The row and the button share this one listener.
        val onClickListener = View.OnClickListener { ActivityRouter.startActivity(mActivity, ActivityRouterConfig.ACTIVITY_SESSION_DETAIL + "?" + "scid" + "=" + json?.sid, 0) }
        helper.itemView.setOnClickListener(onClickListener)
        textView.setOnClickListener(onClickListener)
        // Toggled on every bind because views are reused: a row that was last before more items
        // arrived must show its divider again.
        helper.getView<View>(R.id.session_item_recommend_line).visibility = if (dataPosition == (itemCount - 1)) View.INVISIBLE else View.VISIBLE
    }
}
