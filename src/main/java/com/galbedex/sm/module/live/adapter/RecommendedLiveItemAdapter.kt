/*
 * Binds live-room entries into a two-column vlayout grid, and each cell shows a cover, title, user
 * name, count and a status label with a coloured icon. Rows whose status is 0 get a countdown
 * observer from LiveAppointmentManager. The observers are kept in a map keyed by view holder, so
 * rebinding a recycled holder first stops its old countdown. When the countdown text reports the
 * start, the row's data is switched to status 1 and the row is redrawn. Tapping a row opens the
 * chat room with the entry as JSON.
 */
package com.galbedex.sm.module.live.adapter

import android.app.Activity
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.util.ArrayMap
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.galbedex.base.config.ActivityRouterConfig
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.common.GsonSingleton
import com.galbedex.live.R
import com.galbedex.sm.db.entity.Smliveroomjson
import com.galbedex.sm.module.live.LiveAppointmentManager

class RecommendedLiveItemAdapter(private val mActivity: Activity) : BaseVLayoutAdapter<Smliveroomjson>() {
    var waitDrawble: Drawable? = null
    var ingDrawble: Drawable? = null
    var endDrawble: Drawable? = null
    /**
     * Holds at most one running countdown per holder. An entry is removed and stopped on every
     * bind, and also when its countdown ends.
     */
    var observers: MutableMap<RecyclerView.ViewHolder, LiveAppointmentManager.CountdownObserver> = ArrayMap()
    /** set by a list of the user's own lives: a long press on a row hands on its live */
    var onItemLongClick: ((Smliveroomjson) -> Unit)? = null

    init {
        waitDrawble = ContextCompat.getDrawable(mActivity, R.drawable.zhibo_orange)
        // Bounds are set once here because setCompoundDrawables only draws a drawable whose bounds
        // are already set.
        waitDrawble?.setBounds(0, 0, waitDrawble!!.intrinsicWidth, waitDrawble!!.intrinsicHeight)

        ingDrawble = ContextCompat.getDrawable(mActivity, R.drawable.zhibogreen)
        ingDrawble?.setBounds(0, 0, ingDrawble!!.intrinsicWidth, ingDrawble!!.intrinsicHeight)

        endDrawble = ContextCompat.getDrawable(mActivity, R.drawable.zhibowhite)
        endDrawble?.setBounds(0, 0, endDrawble!!.intrinsicWidth, endDrawble!!.intrinsicHeight)

    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return GridLayoutHelper(2)
    }

    override fun getItemLayoutIds(viewType: Int): Int {
        return R.layout.item_live
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, dataPosition: Int) {
        (holder as SparseArrayViewHolder).let {
            var data = data[dataPosition]
            (it.getView(R.id.test_touxiang1) as ImageView).let {
                com.galbedex.net.loader.ImageLoader.getInstance().load(mActivity, HttpStringUtil.getImageRealUrl(data.imgurl), it, R.drawable.icon_default_vertical)
            }
            (it.getView(R.id.zhibo1) as TextView).let { tv ->
                it.setText(R.id.test_title1, data.title)
                        .setText(R.id.test_name1, data.username)
                        .setText(R.id.test_count1, data.totalnum!!.toString())
                        .setText(R.id.zhibo1, data.statusstr1)
                // 0: waiting, 1: live, 2: ended
                LiveAppointmentManager.stopCountdown(observers.remove(holder))
                // A missing status counts as 2, so the row gets the ended icon. Any value outside
                // 0..2 sets no icon and keeps whatever the recycled TextView showed before.
                when (data.status ?: 2) {
                    0 -> {
                        val countdown = object : LiveAppointmentManager.CountdownObserver(LiveAppointmentManager.parseDateTime(data.time)) {
                            override fun onCountdown(day: Int, hour: Int, min: Int) {
                                (it.getView(R.id.zhibo2) as TextView?)?.let {
                                    // post moves the text update and any redraw onto the view's UI
                                    // thread.
                                    it.post(object : Runnable {
                                        override fun run() {
                                            // A true result means the start time has been reached.
                                            // The data is changed in place to status 1, the
                                            // countdown is stopped and dropped, and
                                            // notifyItemChanged rebinds the row through the status
                                            // 1 branch.
                                            if (LiveAppointmentManager.setCountdownText(it, day, hour, min)) {
                                                data.status = 1
                                                data.statusstr = "正在直播"
                                                data.statusstr1 = "正在直播"
                                                LiveAppointmentManager.stopCountdown(observers.remove(holder))
                                                notifyItemChanged(dataPosition)
                                            }
                                        }
                                    })

                                }
                            }
                        }
                        LiveAppointmentManager.stopCountdown(observers.remove(holder))
                        // The observer is started before it is stored, and it stays under this
                        // holder until the next bind or until it fires.
                        LiveAppointmentManager.startCountdown(countdown)
                        observers[holder] = countdown
                        tv.setCompoundDrawables(waitDrawble, null, null, null)
                    }
                    1 -> {
                        tv.setCompoundDrawables(ingDrawble, null, null, null)
                    }
                    2 -> {
                        tv.setCompoundDrawables(endDrawble, null, null, null)
                    }
                }
            }

            it.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val data1 = ArrayMap<String, String>()
                    // The whole entry is sent on as JSON, including any status the countdown
                    // changed.
                    data1["data"] = GsonSingleton.getInstance().toJson(data)
                    ActivityRouter.startActivity(mActivity, ActivityRouterConfig.ACTIVITY_LIVE_CHARROOM + "?targetId=" + data.id, data1, false, 0)
                }

            })
            // When onItemLongClick is null the listener is set to null, which clears one left from
            // an earlier bind. Returning true consumes the long press, so no click follows it.
            it.itemView.setOnLongClickListener(onItemLongClick?.let { longClick -> View.OnLongClickListener { longClick(data); true } })
        }
    }
}
