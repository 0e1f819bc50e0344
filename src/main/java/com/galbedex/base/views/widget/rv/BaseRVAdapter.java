package com.galbedex.base.views.widget.rv;

public abstract class BaseRVAdapter<T> extends RvAdapter<SparseArrayViewHolder, T> {
}
