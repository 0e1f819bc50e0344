/*
 * Base holder for subclasses: it can inflate its own row layout into a parent and offers a view
 * lookup that needs no cast.
 */
package com.galbedex.sm.module.hb.adapter;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GenericViewHolder extends RecyclerView.ViewHolder {

    public GenericViewHolder(View view) {
        super(view);
    }

    public GenericViewHolder(ViewGroup parent, int layout) {
        // Inflates with attachToRoot false, so the parent's layout params apply while RecyclerView
        // attaches the view itself.
        super(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    /**
     * The unchecked cast is resolved by the caller's target type. A mismatched type throws
     * ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(@IdRes int id) {
        return (T) itemView.findViewById(id);
    }
}
