package com.galbedex.base.views.widget.rv;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SparseArrayViewHolder extends RecyclerView.ViewHolder {
    public SparseArrayViewHolder(View itemView) {
        super(itemView);
    }
}
