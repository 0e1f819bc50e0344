/*
 * Generic RecyclerView adapter that keeps its items of type T in one internal list and issues the
 * matching change notifications in setData, addDataList and clearData. Binding is left to a
 * subclass's onBindItemViewHolder, and rows are inflated from getItemLayoutIds into a
 * SparseArrayViewHolder. The footer members are empty or constant here. The only footer link is
 * that an append bringing no items reports a status to an optionally attached outer
 * IBaseAdapterImpl.
 */
package com.galbedex.base.views.widget.rv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbedex.base.views.impl.IBaseAdapterImpl;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class BaseVLayoutAdapter<T> extends RecyclerViewVLayoutAdapter.Adapter<RecyclerView.ViewHolder> implements IBaseAdapterImpl<BaseVLayoutAdapter, T> {
    /**
     * Optional outer adapter whose footer state addDataList updates when an append brings no
     * items; it may stay null.
     */
    IBaseAdapterImpl recyclerViewAdapter;

    @NotNull
    private final List<T> data = new ArrayList<>();

    /**
     * 完成子Item数据的交互实现
     */
    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);
    /**
     * Gives the layout resource that onCreateViewHolder inflates for a view type; subclasses
     * override it, and the default returns 0.
     */
    protected int getItemLayoutIds(int viewType) {
        return 0;
    }

    @Override
    public IBaseAdapterImpl getRecyclerViewAdapter() {
        return recyclerViewAdapter;
    }

    public void setRecyclerViewAdapter(IBaseAdapterImpl recyclerViewAdapter) {
        this.recyclerViewAdapter = recyclerViewAdapter;
    }

    @Override
    public BaseVLayoutAdapter getMainDataAdapter() {
        return this;
    }

    @Override
    public boolean isShowFooter() {
        return false;
    }

    @Override
    public void notifyFooterStateChanged(String msg, boolean show) {
    }

    @Override
    public void notifyFooterStateChanged(int footerState) {
    }

    @Override
    public synchronized List<T> getData() {
        return this.data;
    }

    @Override
    public int getAdapterItemCount() {
        return getItemCount();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        onBindItemViewHolder(holder, position);
        // The listener captures the position passed to this bind, and a listener set later applies
        // only to rows bound after that.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onClick(holder, position);
                }
            });
        }
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager(Context context) {
        return null;
    }

    @Override
    public void clearData() {
        int adapterItemCount = getItemCount();
        // isShowFooter returns false here, so unless a subclass overrides it, every position is
        // reported removed; for example, 5 items give notifyItemRangeRemoved(0, 5). The footer
        // branch leaves out the last position.
        if (adapterItemCount > 0 && isShowFooter()) {
            notifyItemRangeRemoved(0, adapterItemCount - 1);
        } else {
            notifyItemRangeRemoved(0, adapterItemCount);
        }
        getData().clear();
    }

    public interface OnRvItemClickListener {
        void onClick(RecyclerView.ViewHolder holder, int position);
    }

    private OnRvItemClickListener itemClickListener;

    public void setItemClickListener(OnRvItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets a SparseArrayViewHolder around the inflated row; attachToRoot false
        // lets the RecyclerView add the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutIds(viewType), parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }


    @Override
    public void setData(List<T> data) {
        int itemCount = getData().size();
        getData().clear();
        if (data != null) {
            getData().addAll(data);
            int size = data.size();
            // Equal sizes let rows update in place, so 3 old and 3 new items give
            // notifyItemRangeChanged(0, 3). With 3 old and 4 new items, or a null list that
            // empties the data, it falls back to a full notifyDataSetChanged.
            if (itemCount == size) {
                notifyItemRangeChanged(0, size);
            } else {
                notifyDataSetChanged();
            }
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public View.OnClickListener getFooterClickListener() {
        return null;
    }

    @Override
    public void addData(T data) {
        // Wraps the single item in a one-element list, so even a null item is appended and
        // notified through addDataList.
        List<T> list = new ArrayList<>();
        list.add(data);
        addDataList(list);
    }

    @Override
    public void addDataList(List<T> data) {
        if (null != data && !data.isEmpty()) {
            int curSize = getData().size();
            getData().addAll(data);
            // Appending to an empty list refreshes everything; otherwise only the new range is
            // announced, so 10 existing plus 5 new items give notifyItemRangeInserted(10, 5).
            if (curSize == 0) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(curSize, data.size());
            }
        } else {
            // With nothing to add, an outer adapter that is set and showing a footer gets status
            // 102 when there is no data at all and 105 when data already exists.
            if (getRecyclerViewAdapter() != null && getRecyclerViewAdapter().isShowFooter()) {
                if (getData().isEmpty()) {
                    getRecyclerViewAdapter().notifyFooterStateChanged(102);
                } else {
                    getRecyclerViewAdapter().notifyFooterStateChanged(105);
                }
            }
        }
    }

    @Override
    public int getFooterStatus(){
        return 0;
    }

    @Override
    public void setFooterClickListener(View.OnClickListener listener) {

    }
}
