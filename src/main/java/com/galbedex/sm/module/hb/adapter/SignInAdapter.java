/*
 * Drives a seven-cell sign-in row in which position 6 uses SpecialDayViewHolder, which adds a gold
 * icon, and every other position uses DayViewHolder. getItemViewType picks the type and
 * onCreateViewHolder builds the matching holder. setToday stores the day modulo seven and a mode,
 * and onBindViewHolder uses both to choose each cell's icon, background and today label. Clicks go
 * to an optional listener along with the holder's current layout position.
 */
package com.galbedex.sm.module.hb.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galbedex.sm.module.hb.R;
import com.galbedex.sm.module.hb.holder.DayViewHolder;
import com.galbedex.sm.module.hb.holder.SpecialDayViewHolder;

public class SignInAdapter extends RecyclerView.Adapter {
    private int todayPosition;
    private int todayMode;
    private OnItemClickListener listener;
    /**
     * View type values returned by getItemViewType and checked in onCreateViewHolder.
     */
    public static final int VIEW_TYPE_DAY = 0;
    public static final int VIEW_TYPE_SPECIAL = 1;
    public interface OnItemClickListener {
        void onItemClick(View view,int position);
    }

    public void setToday(int today,int todayMode){
        // Reduces the day modulo 7. For example, today 13 gives 6, so cells 0 to 5 are drawn as
        // signed.
        this.todayPosition = today%getItemCount();
        this.todayMode = todayMode;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than VIEW_TYPE_DAY, which in practice is only position 6, gets the
        // special holder.
        if (viewType==VIEW_TYPE_DAY)
            return new DayViewHolder(parent);
        else
            return new SpecialDayViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, which matches getItemViewType because only position 6
        // is special.
        if(holder instanceof DayViewHolder){
            DayViewHolder viewHolder = (DayViewHolder) holder;
            // Icon and background are both set in each branch, so a recycled holder never keeps
            // the signed look from an earlier position.
            if(position<todayPosition){
                //证明是签到的天
                viewHolder.icon.setImageResource(R.drawable.club_signed);
                viewHolder.container.setBackgroundResource(R.drawable.club_sign_bg);
            }else{
                viewHolder.icon.setImageResource(R.drawable.club_no_sign);
                viewHolder.container.setBackgroundResource(R.drawable.club_sign_white_bg);
            }

            // When todayPosition is 0, mode 0 would point at position -1, so cell 0 is labelled
            // today in either mode.
            if(todayPosition==0&&position==0){
                viewHolder.dayText.setText("今天");
            }else if((todayPosition==position+1) && todayMode == 0){
                viewHolder.dayText.setText("今天");
            }else if((todayPosition==position) && todayMode == 1){
                viewHolder.dayText.setText("今天");
            }else{
                viewHolder.dayText.setText("第"+(position+1)+"天");
            }
        }else{
            SpecialDayViewHolder viewHolder = (SpecialDayViewHolder) holder;
            // Same signed rule as the day cells, but the gold icon also switches between its
            // selected and plain drawables.
            if(position<todayPosition){
                //证明是签到的天
                viewHolder.icon.setImageResource(R.drawable.club_signed);
                viewHolder.goldIcon.setImageResource(R.drawable.club_sign_gold_selected);
                viewHolder.container.setBackgroundResource(R.drawable.club_sign_bg);
            }else{
                viewHolder.icon.setImageResource(R.drawable.club_no_sign);
                viewHolder.goldIcon.setImageResource(R.drawable.club_sign_gold);
                viewHolder.container.setBackgroundResource(R.drawable.club_sign_white_bg);
            }
            // For position 6, mode 0 would need todayPosition 7, which the modulo never produces.
            // So this cell reads today only in mode 1 with todayPosition 6.
            if((todayPosition==position+1) && todayMode == 0){
                viewHolder.dayText.setText("今天");
            }else if((todayPosition==position) && todayMode == 1){
                viewHolder.dayText.setText("今天");
            }else{
                viewHolder.dayText.setText("第"+(position+1)+"天");
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    // The layout position is read when the click happens, so a reused holder
                    // reports its current place.
                    int pos = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView,pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the seventh cell, index 6, gets the special layout.
        return position == 6 ? VIEW_TYPE_SPECIAL : VIEW_TYPE_DAY;
    }
}
