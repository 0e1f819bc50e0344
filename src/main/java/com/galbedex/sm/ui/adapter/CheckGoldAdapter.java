/*
 * Binds CheckGoldAdJson rows into the check-gold ad layout and picks one accent color per row for
 * the tip, the count and the title background. The color starts as the btn_red resource. It is
 * replaced by the item's own color string when it has one, and replaced again by line_dd when gold
 * display is off or the item's open flag is not 1. setShowGold changes that switch for every row
 * at once by forcing a full rebind.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.CheckGoldAdJson;

/**
 * 广告adapter
 */
public class CheckGoldAdapter extends BaseRVAdapter {
    /**
     * Taken from the first parent seen in onCreateItemViewHolder, so it is set before any bind
     * reads colors from it.
     */
    private Context context;
    private boolean showGold = true;

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int itemViewType) {
        bindGoldAd((SparseArrayViewHolder) holder, position, itemViewType);
    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (context == null){
            context = parent.getContext();
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_include_check_gold_ad,parent,false);
        return new SparseArrayViewHolder(view);
    }

    protected void bindGoldAd(SparseArrayViewHolder holder, int position, int viewType){
        CheckGoldAdJson goldAdJson = (CheckGoldAdJson) getData().get(position);
        String color = goldAdJson.getColor();
        int colorInt;
        // Context.getColor exists only from API 23, so older versions use the Resources lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            colorInt = context.getColor(R.color.btn_red);
        }else {
            colorInt = context.getResources().getColor(R.color.btn_red);
        }
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a
        // malformed color makes the bind fail.
        if (!TextUtils.isEmpty(color)){
            colorInt = Color.parseColor(color);
        }
        TextView title = (TextView) holder.getView(R.id.item_check_gold_title);
        TextView tips1 = (TextView) holder.getView(R.id.item_check_gold_tips1);
        TextView tips2 = (TextView) holder.getView(R.id.item_check_gold_tips2);
        TextView count = (TextView) holder.getView(R.id.item_check_gold_count);
        ImageView icon = (ImageView) holder.getView(R.id.item_check_gold_iv);

        // Example: with showGold true, open 1 and color "#3366CC", the icon stays visible and the
        // texts and title background take that color. With open 0, the icon is hidden and line_dd
        // is used instead.
        if (showGold && goldAdJson.getOpen() == 1){
            icon.setVisibility(View.VISIBLE);
            if (colorInt != 0){
                tips1.setTextColor(colorInt);
                tips2.setTextColor(colorInt);
                count.setTextColor(colorInt);
                holder.getView(R.id.item_check_gold_title_bg).setBackgroundColor(colorInt);
            }
        }else {
            icon.setVisibility(View.GONE);
            colorInt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?context.getColor(R.color.line_dd):context.getResources().getColor(R.color.line_dd);
        }
        if (colorInt != 0){
            tips1.setTextColor(colorInt);
            tips2.setTextColor(colorInt);
            count.setTextColor(colorInt);
            holder.getView(R.id.item_check_gold_title_bg).setBackgroundColor(colorInt);
        }
        title.setText(goldAdJson.getTitle());
        tips1.setText(goldAdJson.getMessage());
        count.setText(goldAdJson.getTime());
    }

    public void setShowGold(boolean showGold) {
        this.showGold = showGold;
        notifyDataSetChanged();
    }
}
