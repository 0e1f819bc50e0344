/*
 * Binds a list of Smliveroomjson into one vlayout section. The base adapter keeps the data list,
 * and this class supplies only the grid helper, the row layout and the per-item binding.
 */
package com.galbedex.sm.module.curricula.adapter

import android.app.Activity
import android.support.v4.util.ArrayMap
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.galbedex.base.config.ActivityRouterConfig
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.common.GsonSingleton
import com.galbedex.live.R
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.db.entity.Smliveroomjson

/**
 * The home's recommended live rooms, two to a row: picture, title, master, audience and state. A
 * tap opens the room's chat, with the room as JSON, as the live list does.
 */
class LiveItemAdapter(private val mActivity: Activity?) : BaseVLayoutAdapter<Smliveroomjson>() {

    override fun onCreateLayoutHelper(): LayoutHelper {
        return GridLayoutHelper(2)
    }

    override fun getItemLayoutIds(viewType: Int): Int {
        return R.layout.item_live
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, dataPosition: Int) {
        val room = data[dataPosition]
        val helper = holder as SparseArrayViewHolder
        // The image is loaded only when an activity was given; with a null activity, a recycled
        // row keeps whatever image it showed before.
        if (mActivity != null) {
            ImageLoader.getInstance().load(mActivity, HttpStringUtil.getImageRealUrl(room.imgurl),
                    helper.getView<ImageView>(R.id.test_touxiang1), R.drawable.icon_default_vertical)
        }
        helper.setText(R.id.test_title1, room.title)
                .setText(R.id.test_name1, room.username)
                .setText(R.id.test_count1, (room.totalnum ?: 0).toString())
                .setText(R.id.zhibo1, room.statusstr1)
        // A new listener is set on every bind and replaces the old one, so a recycled row always
        // opens the room it was bound to last.
        helper.itemView.setOnClickListener {
            val extras = ArrayMap<String, String>()
            extras["data"] = GsonSingleton.getInstance().toJson(room)
            // room.id is added to the route as targetId; for example, id 42 gives the chat route
            // followed by "?targetId=42".
            ActivityRouter.startActivity(mActivity, ActivityRouterConfig.ACTIVITY_LIVE_CHARROOM + "?targetId=" + room.id, extras, false, 0)
        }
    }
}
