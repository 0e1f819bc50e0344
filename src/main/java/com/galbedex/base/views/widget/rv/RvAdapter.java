/*
 * Maps RecyclerView positions onto three regions, using counts the subclass supplies: headers
 * first, then data items, then one optional footer. getItemViewType tags each region with its own
 * type range, and onCreateViewHolder routes on that type. onBindViewHolder converts adapter
 * positions to data positions before calling the subclass. With 2 headers, 5 items and a footer,
 * positions 0 to 1 are headers, positions 2 to 6 are data 0 to 4, and position 7 is the footer.
 */
package com.galbedex.base.views.widget.rv;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 带头部和底部控件的 RecyclerView adapter。位置依次是：头部、数据条目、底部控件（显示时）。
 * 数据条目由 {@link #onCreateItemViewHolder(ViewGroup, int)} 创建，由 onBindItemViewHolder 绑定，
 * 其中的位置是数据里的位置，类型由 {@link #getRealItemType(int)} 决定。
 * 点击条目回调 {@link OnRvItemClickListener}（同样是数据里的位置）。
 */
public abstract class RvAdapter extends RecyclerView.Adapter<SparseArrayViewHolder> {

    /** 头部的类型从这里开始依次加 1 */
    private static final int TYPE_HEADER_BASE = 0x7f100000;
    /** 底部控件的类型 */
    private static final int TYPE_FOOTER = 0x7f200000;

    /**
     * Read both when binding and when a row is clicked, so clearing it later stops clicks on rows
     * that are already bound.
     */
    private OnRvItemClickListener onItemClickListener;

    /**
     * 条目被点击
     */
    public interface OnRvItemClickListener {
        /**
         * @param position 数据里的位置
         */
        void onClick(RecyclerView.ViewHolder holder, int position);
    }

    public void setOnItemClickListener(OnRvItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 数据条数
     */
    protected abstract int getDataCount();

    /**
     * 头部的个数
     */
    public abstract int getHeadViewCount();

    /**
     * 当前是否有底部控件
     */
    protected abstract boolean hasFooterItem();

    protected abstract SparseArrayViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerIndex);

    protected abstract SparseArrayViewHolder onCreateFooterViewHolder(ViewGroup parent);

    protected abstract void onBindFooterItem(SparseArrayViewHolder holder);

    /**
     * 创建数据条目的 ViewHolder
     */
    protected abstract SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    /**
     * 绑定数据条目。子类覆写这个方法或参数为 RecyclerView.ViewHolder 的那个，默认转给后者。
     *
     * @param position 数据里的位置
     * @param viewType 条目类型（getRealItemType 的值）
     */
    protected void onBindItemViewHolder(SparseArrayViewHolder holder, int position, int viewType) {
        // The cast only selects the other overload; a subclass may override either one.
        onBindItemViewHolder((RecyclerView.ViewHolder) holder, position, viewType);
    }

    /**
     * 绑定数据条目（见 {@link #onBindItemViewHolder(SparseArrayViewHolder, int, int)}）
     */
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
    }

    /**
     * 绑定第 position 个头部
     */
    protected void onBindHeadViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * 数据条目的类型，默认都是 0
     *
     * @param position 数据里的位置
     */
    public int getRealItemType(int position) {
        // Subclass types must stay outside the header range that starts at TYPE_HEADER_BASE and
        // away from the TYPE_FOOTER value. Otherwise onCreateViewHolder routes them as headers or
        // as the footer.
        return 0;
    }

    @Override
    public int getItemCount() {
        return getHeadViewCount() + getDataCount() + (hasFooterItem() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int headCount = getHeadViewCount();
        if (position < headCount) {
            return TYPE_HEADER_BASE + position;
        }
        // Every position past the headers and data is the footer. It is reached only when
        // hasFooterItem has added that extra row to getItemCount.
        if (position >= headCount + getDataCount()) {
            return TYPE_FOOTER;
        }
        return getRealItemType(position - headCount);
    }

    @Override
    public SparseArrayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent);
        }
        // Header types are checked against the current header count, so a type above that range
        // falls through to item creation.
        if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + getHeadViewCount()) {
            return onCreateHeaderViewHolder(parent, viewType - TYPE_HEADER_BASE);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final SparseArrayViewHolder holder, int position) {
        int headCount = getHeadViewCount();
        if (position < headCount) {
            onBindHeadViewHolder(holder, position);
            return;
        }
        if (position >= headCount + getDataCount()) {
            onBindFooterItem(holder);
            return;
        }
        int dataPosition = position - headCount;
        onBindItemViewHolder(holder, dataPosition, getRealItemType(dataPosition));
        // The click handler is attached only if a listener exists at bind time; rows bound earlier
        // get one on their next bind.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at bind time, so inserts
                    // and removals since binding still give the right data index. NO_POSITION,
                    // header positions and footer positions are dropped.
                    int adapterPosition = holder.getAdapterPosition();
                    int index = adapterPosition == RecyclerView.NO_POSITION ? -1 : adapterPosition - getHeadViewCount();
                    if (onItemClickListener != null && index >= 0 && index < getDataCount()) {
                        onItemClickListener.onClick(holder, index);
                    }
                }
            });
        }
    }
}
