/*
 * Fills user review rows from UserAppraiseJson entries. Every bind writes the name, formatted
 * date, content, type and avatar into the holder and installs a click handler that opens
 * CommentDetailsActivity with the review's content, user name and mid. The Activity from the
 * constructor serves both the image loads and that navigation.
 */
package com.galbedex.sm.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.UserAppraiseJson;
import com.galbedex.sm.ui.views.home.CommentDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @des 用户评价
 */
public class CommentAdapter extends BaseRVAdapter {
    private Activity activity;

    public CommentAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View view = LayoutInflater.from(context).inflate(R.layout.item_user_info, parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int type) {
        bindCommentItem((SparseArrayViewHolder) holder, position, type);
    }

    protected void bindCommentItem(SparseArrayViewHolder holder, int position, int type) {
        ImageView imageView = (ImageView) holder.getView(R.id.user_info_header);

        // Final so the click listener below captures the entry bound at this moment, not whatever
        // a recycled holder shows later.
        final UserAppraiseJson userAppraise = (UserAppraiseJson) getData().get(position);
        String s = userAppraise.getCreatetime();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        // createtime holds epoch milliseconds as a string. Long.valueOf throws
        // NumberFormatException for a null or non-numeric value, and the result is printed as
        // year-month-day in the device's default time zone.
        String s1 = format.format(new Date(Long.valueOf(s).longValue()));
        // A missing user name falls back to 用户 and a missing type to an empty string.
        holder
                .setText(R.id.user_info_name, userAppraise.getUsername() == null ? "用户" : userAppraise.getUsername())
                .setText(R.id.user_info_time, s1)
                .setText(R.id.user_info_content, userAppraise.getContent())
                .setText(R.id.user_info_type, userAppraise.getType() == null ? "" : userAppraise.getType());

        ImageLoader.getInstance().load(activity, HttpStringUtil
                .getImageRealUrl(userAppraise.getUserhead()), imageView, R.drawable.userinfo);

        // Setting the listener on every bind replaces the one left by the previous entry of a
        // recycled holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CommentDetailsActivity.class);
                // Any screen reading these extras has to use these same keys.
                intent.putExtra("content", userAppraise.getContent());
                intent.putExtra("name", userAppraise.getUsername());
                intent.putExtra("mid", userAppraise.getMid());
                activity.startActivity(intent);
            }
        });
    }
}
