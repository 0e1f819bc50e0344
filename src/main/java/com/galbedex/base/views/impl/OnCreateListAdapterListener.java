/*
 * Callback contract through which a host asks for a ListView adapter, a RecyclerView adapter, or
 * VLayout adapter binding. Per its own docs, returning null from either create method means that
 * kind of list is not used.
 */
package com.galbedex.base.views.impl;

import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter;

import java.util.List;

public interface OnCreateListAdapterListener {
    /**
     * 创建一个ListViewAdapter放回null代表不需要用列表需要覆写此方法
     */
    IBaseAdapterImpl onCreateListViewAdapter();

    /**
     * 创建一个RecyclerView的adapter 返回null代表不用需要覆写
     */
    IBaseAdapterImpl onCreateRecyclerViewAdapter();

    /**
     * 绑定VLayout的adapter
     */
    void onBindVLayoutAdapter(RecyclerViewVLayoutAdapter recyclerViewVLayoutAdapter,
                              List<BaseVLayoutAdapter> advertAdapters);

}
