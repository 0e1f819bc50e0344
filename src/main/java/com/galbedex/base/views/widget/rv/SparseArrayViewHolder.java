/*
 * Generic RecyclerView holder that remembers each child found by id, so later binds of the same
 * row skip the view search; its setters return the holder for chaining.
 */
package com.galbedex.base.views.widget.rv;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * 通用的 ViewHolder：按 id 查找的子控件缓存在 SparseArray 里，setText 等方法可以链式调用。
 */
public class SparseArrayViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public SparseArrayViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * itemView 里 id 对应的控件，没有时为 null
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        // Only hits are cached: an id absent from itemView is searched again on every call and
        // stays null.
        if (view == null) {
            view = itemView.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        // The cast is unchecked, so asking for the wrong subtype fails with ClassCastException at
        // the caller's assignment, not here.
        return (V) view;
    }

    public SparseArrayViewHolder setText(int id, CharSequence text) {
        View view = getView(id);
        // A missing view, or one that is not a TextView, is skipped silently and the chain goes
        // on, e.g. holder.setText(a, x).setOnClickListener(b, l).
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public SparseArrayViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        View view = getView(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }
}
