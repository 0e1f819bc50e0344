/*
 * Renders a fixed strip of seven check-in cells, each showing a signed or unsigned icon and either
 * a red "today" label or a grey "day N" label. setToday stores the caller's day count reduced
 * modulo seven, plus a mode flag. onBindViewHolder reads both values, so cells that are already
 * bound keep their old look until RecyclerView binds them again after setToday. Clicks go to an
 * optional listener along with the cell's current layout position.
 */
package com.galbedex.sm.module.hb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.sm.module.hb.R;

public class CheckInAdapter extends RecyclerView.Adapter<CheckInAdapter.CheckInViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Day count modulo 7, set by setToday. Cells at lower positions are drawn as signed.
     */
    private int todayIndex;
    /**
     * Chooses which cell gets the today label: 0 picks position todayIndex-1, and 1 picks position
     * todayIndex itself.
     */
    private int todayMode;
    public interface OnItemClickListener {
        void onItemClick(View view,int position);
    }

    public static class CheckInViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView dayText;

        public CheckInViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_qd_iv);
            dayText = (TextView) itemView.findViewById(R.id.item_qd_time);
        }
    }

    public CheckInAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public CheckInViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_hb_qd, viewGroup, false);
        return new CheckInViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CheckInViewHolder holder, int position) {
        // Positions below todayIndex count as signed. For example, todayIndex 3 marks cells 0, 1
        // and 2.
        if(position<todayIndex){
            //证明是签到的天
            holder.icon.setImageResource(R.drawable.qiandao_icon_signed);
        }else{
            holder.icon.setImageResource(R.drawable.qiandao_icon_no_sign);
        }

        // When todayIndex is 0, mode 0 would point at position -1, so cell 0 is labelled today in
        // either mode. For example, setToday(7,0) gives 7%7=0: cell 0 shows today and no cell is
        // signed.
        if(todayIndex == 0&&position==0){
            holder.dayText.setText("今天");
            holder.dayText.setTextColor(ScreenUtils.getColorFromRes(context,R.color.text_red));
        }else if((todayIndex==position+1) && todayMode == 0){
            holder.dayText.setText("今天");
            holder.dayText.setTextColor(ScreenUtils.getColorFromRes(context,R.color.text_red));
        }else if((todayIndex==position) && todayMode == 1){
            holder.dayText.setText("今天");
            holder.dayText.setTextColor(ScreenUtils.getColorFromRes(context,R.color.text_red));
        }else{
            // Every other cell gets a 1-based day number, so position 4 reads 第5天.
            holder.dayText.setText("第"+(position+1)+"天");
            holder.dayText.setTextColor(ScreenUtils.getColorFromRes(context, R.color.text_44));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    // The position is read when the click happens, not captured at bind time, so
                    // it stays correct after the holder is reused or moved.
                    int pos = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView,pos);
                }
            }
        });
    }

    public void setToday(int today,int mode){
        this.todayMode= mode;
        // Reduces the day modulo the fixed count of 7, so today 9 becomes 2. Java's % keeps the
        // sign, so a negative day gives a negative index and every cell is drawn unsigned.
        this.todayIndex = today%getItemCount();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return 7;
    }
}
