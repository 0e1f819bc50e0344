package com.galbedex.sm.module.quesnews.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.db.entity.SmFreeInfo;
import com.galbedex.sm.module.quesnews.ques.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended rows at the top of the free-test tab, which the tab scrolls up by one row height
 * every two seconds: the rows repeat without end while there is data, so the scrolling never runs
 * out. Every row has the same height (getItemHeight), which the tab also gives the list.
 * A row shows the info's content (the latest answer a user got).
 */
public class MainMasterRecommendedAdapter extends RecyclerView.Adapter<SparseArrayViewHolder> {

    private final List<SmFreeInfo> dataList = new ArrayList<>();
    private int itemHeight;

    public void setDataList(List<SmFreeInfo> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
    }

    /**
     * The height of one row in pixels, known once the adapter is attached to its list (0 before).
     */
    public int getItemHeight() {
        return itemHeight;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        itemHeight = recyclerView.getResources().getDimensionPixelSize(R.dimen.master_recommended_item_height);
    }

    @Override
    public SparseArrayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_master_recommended, parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SparseArrayViewHolder holder, int position) {
        SmFreeInfo info = dataList.get(position % dataList.size());
        holder.itemView.setTag(info);
        holder.setText(R.id.master_recommended_content, info.getContent());
    }

    @Override
    public int getItemCount() {
        return dataList.isEmpty() ? 0 : Integer.MAX_VALUE;
    }
}
