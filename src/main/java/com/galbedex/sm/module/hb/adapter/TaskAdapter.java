/*
 * Renders task rows for a vlayout list. BaseVLayoutAdapter supplies getData() and calls
 * onBindItemViewHolder, and onCreateLayoutHelper places the rows in a single linear column. Each
 * row shows a title, content and a remote icon. It also shows a reward amount whose unit depends
 * on the task kind, and an action label whose text, style and enabled state depend on the task
 * status.
 */
package com.galbedex.sm.module.hb.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.SmTaskJson;
import com.galbedex.sm.module.hb.R;

public class TaskAdapter extends BaseVLayoutAdapter<SmTaskJson>{
    private Activity activity;
    private LayoutInflater inflater;

    public TaskAdapter(Activity activity){
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same row layout and uses TaskViewHolder.
        View view = inflater.inflate(R.layout.item_club_item,parent,false);
        return new TaskViewHolder(view);
    }

    class TaskViewHolder extends RecyclerView.ViewHolder{
        TextView goldText;
        ImageView goldIcon;
        TextView titleText;
        TextView subtitleText;
        TextView contentText;
        ImageView icon;

        public TaskViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_club_iv);
            titleText = (TextView) itemView.findViewById(R.id.item_club_explain);
            contentText = (TextView) itemView.findViewById(R.id.item_club_content);
            subtitleText = (TextView) itemView.findViewById(R.id.item_club_sub);
            goldText = (TextView) itemView.findViewById(R.id.item_club_gold);
            goldIcon = (ImageView) itemView.findViewById(R.id.item_club_gold_icon);
        }
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder vh, int position) {
        TaskViewHolder holder = (TaskViewHolder) vh;
        SmTaskJson taskJson = getData().get(position);
        // A null entry returns early, so the holder keeps whatever an earlier binding put there.
        if(taskJson==null)return;
        holder.titleText.setText(taskJson.getTitle());
        // The stored image path is turned into a full URL by HttpStringUtil before it is passed to
        // the loader, along with the item_sign drawable.
        ImageLoader.getInstance().load(activity,HttpStringUtil.getImageRealUrl(taskJson.getImg()),holder.icon,R.drawable.item_sign);
        holder.contentText.setText(taskJson.getContent());
        // Kind 0 shows points with the points icon, and any other kind shows gold with the gold
        // icon. Appending "" turns the number into text, because setText(int) would treat it as a
        // string resource id.
        if(taskJson.getKind()==0){
            holder.goldText.setText(taskJson.getPoint()+"");
            holder.goldIcon.setImageResource(R.drawable.club_icon_jifen);
        }else{
            holder.goldText.setText(taskJson.getGold()+"");
            holder.goldIcon.setImageResource(R.drawable.club_icon_jinbi);
        }
        // Status 1 reads 领取 and status 0 reads 去完成, both enabled with the selector background. Any
        // other status reads 已完成 and is disabled.
        if(taskJson.getStatus()==0||taskJson.getStatus()==1){
            if(taskJson.getStatus()==1){
                holder.subtitleText.setText("领取");
            }else{
                holder.subtitleText.setText("去完成");
            }
            // Background, enabled state and colour are set in both branches, so a recycled row
            // never keeps the style of a different status.
            holder.subtitleText.setBackgroundResource(R.drawable.bg_club_sign_selector);
            holder.subtitleText.setEnabled(true);
            holder.subtitleText.setTextColor(ScreenUtils.getColorFromRes(activity,R.color.text_color));
        }else{
            holder.subtitleText.setText("已完成");
            holder.subtitleText.setBackgroundResource(R.drawable.club_task_bg);
            holder.subtitleText.setTextColor(ScreenUtils.getColorFromRes(activity,R.color.tv_af));
            holder.subtitleText.setEnabled(false);
        }
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Returns a new single-column LinearLayoutHelper on each call.
        return new LinearLayoutHelper();
    }
}
