package com.galbedex.sm.module.curricula.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.live.R;

/**
 * A section's title row ("推荐课堂", "推荐直播", ...) with a "more" mark; a tap on the row goes to
 * the item click listener. The row shows whether or not the section has data.
 */
public class RecommendTipItemAdapter extends BaseVLayoutAdapter<String> {
    private final Activity mActivity;
    private String title;

    public RecommendTipItemAdapter(Activity activity) {
        this.mActivity = activity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        notifyDataSetChanged();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    protected int getItemLayoutIds(int viewType) {
        return R.layout.item_recommend_tip;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SparseArrayViewHolder) holder).setText(R.id.recommend_tip_title, title == null ? "" : title);
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
