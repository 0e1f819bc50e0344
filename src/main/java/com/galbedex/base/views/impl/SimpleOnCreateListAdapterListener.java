/*
 * Default no-op implementation of OnCreateListAdapterListener. Both create methods return null and
 * VLayout binding does nothing, so an abstract subclass overrides only the callbacks it actually
 * needs.
 */
package com.galbedex.base.views.impl;

import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter;

import java.util.List;

public abstract class SimpleOnCreateListAdapterListener implements OnCreateListAdapterListener {
    @Override
    public IBaseAdapterImpl onCreateListViewAdapter() {
        return null;
    }

    @Override
    public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
        return null;
    }
    @Override
    public void onBindVLayoutAdapter(RecyclerViewVLayoutAdapter recyclerViewVLayoutAdapter,
                                     List<BaseVLayoutAdapter> advertAdapter){

    }
}
