/*
 * Shows all banner entries as one horizontal row of equal image tiles, built as a single list
 * item. onCreateViewHolder makes the white row container, and onBindItemViewHolder fills it with
 * one clickable ImageView per entry in data. Each tile loads its picture and sets its click
 * handler through the fragment when the wrapper has one, otherwise through the activity. topscale,
 * set from outside, shrinks the tile height.
 */
package com.galbedex.sm.module.curricula.adapter

import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.views.impl.BannerClickListener
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.comment.util.ScreenUtils
import com.galbedex.live.R
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.db.entity.SmContextWrap
import com.galbedex.sm.db.entity.Smmaintip

/**
 * Wraps either a fragment or an activity; every image load and click handler prefers the fragment
 * when it is non-null.
 */
class MainViewNaviItemAdapter(private val mContextWrap: SmContextWrap) :
        BaseVLayoutAdapter<Smmaintip>() {

    /**
     * Divisor for tile height: 2f halves it, and values below 1 enlarge it.
     */
    var topscale = 1f

    constructor(fragment: Fragment) : this(SmContextWrap.obtain(fragment))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LinearLayout(parent.context)
        view.orientation = LinearLayout.HORIZONTAL
        view.layoutParams = VirtualLayoutManager.LayoutParams(VirtualLayoutManager.LayoutParams.MATCH_PARENT, VirtualLayoutManager.LayoutParams.WRAP_CONTENT)
        // This id lets the bind step find the row again through the holder's getView.
        view.id = R.id.layout_bottom

        val bgColor = ContextCompat.getColor(mContextWrap.context, android.R.color.white)
        view.setBackgroundColor(bgColor)
        return SparseArrayViewHolder(view)
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper()
    }

    /**
     * Rebuilds every tile on each bind, so changes to data show up at the next bind.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, dataPosition: Int) {
        val viewHolder = holder as SparseArrayViewHolder
        val bottomLayout = viewHolder.getView<LinearLayout>(R.id.layout_bottom)
        // Old tiles are removed only when dataPosition is 0, before new ones are added.
        if (dataPosition == 0) {
            bottomLayout.removeAllViews()
        }
        val totalWidth = ScreenUtils.getWidth(mContextWrap.context)
        // Height is screen width divided by entry count, then by topscale: 1080 px with 4 entries
        // and topscale 1 gives 270 px, with topscale 2 gives 135 px. An empty list gives 0 and
        // skips the division.
        val width = if (data.size == 0) 0f else totalWidth / data.size / topscale
        for (it in data) {
            val imageView = ImageView(holder.itemView.context)
            // Width 0 with weight 1 splits the row evenly, so tiles stay roughly square when
            // topscale is 1.
            val layoutParams = LinearLayout.LayoutParams(0, width.toInt())
            layoutParams.weight = 1f
            layoutParams.topMargin = ScreenUtils.dp2px(holder.itemView?.context, 5f)
            layoutParams.bottomMargin = ScreenUtils.dp2px(holder.itemView?.context, 5f)
            layoutParams.leftMargin = ScreenUtils.dp2px(holder.itemView?.context, 5f)
            layoutParams.rightMargin = ScreenUtils.dp2px(holder.itemView?.context, 5f)
            imageView.layoutParams = layoutParams
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.id = R.id.imageView
            // The default drawable stays visible until the remote image arrives or if it fails.
            imageView.setImageResource(R.drawable.icon_default_vertical)
            if (mContextWrap.fragment != null) {
                ImageLoader.getInstance().load(mContextWrap.fragment, HttpStringUtil.getImageRealUrl(it.imgurl), imageView)
            } else {
                ImageLoader.getInstance().load(mContextWrap.activity, HttpStringUtil.getImageRealUrl(it.imgurl), imageView)
            }
            val clickListener = if (mContextWrap.fragment != null) {
                BannerClickListener(mContextWrap.fragment, it)
            } else {
                BannerClickListener(mContextWrap.activity, it)
            }
            // The tracking name ends with the entry's index from indexOf.
            clickListener.setClickAgentName("main_home_server_icon_btn_" + data.indexOf(it))
            imageView.setOnClickListener(clickListener)
            bottomLayout.addView(imageView)
        }

    }

    override fun getItemCount(): Int {
        // The whole row is one item, whatever the size of data.
        return 1
    }
}
