package com.galbedex.base.views.widget.rv;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class RvAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);
    protected abstract void onBindItemViewHolder(VH holder, int position, int viewType);
    public interface OnRvItemClickListener {
        void onClick(RecyclerView.ViewHolder holder, int position);
    }
}
