package com.galbedex.base.views.impl;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * 列表界面使用的 RecyclerView adapter 的统一接口（BaseRVAdapter、RecyclerViewVLayoutAdapter、BaseVLayoutAdapter）。
 * 底部控件（footer）的状态：101 加载中，102 没有数据，103 没有网络，104 出错（点击重试），105 已全部加载，106 自定义提示。
 *
 * @param <A> 保存主数据的 adapter 类型
 * @param <D> 数据类型
 */
public interface IBaseAdapterImpl<A, D> {

    /**
     * 设置给 RecyclerView 的那个 adapter
     */
    IBaseAdapterImpl getRecyclerViewAdapter();

    /**
     * 保存列表主数据的 adapter
     */
    A getMainDataAdapter();

    boolean isShowFooter();

    void notifyFooterStateChanged(String msg, boolean showClick);

    void notifyFooterStateChanged(int footerState);

    int getFooterStatus();

    void setFooterClickListener(View.OnClickListener listener);

    View.OnClickListener getFooterClickListener();

    List<D> getData();

    void setData(List<D> data);

    void addData(D data);

    void addDataList(List<D> data);

    void clearData();

    /**
     * adapter 的条目数
     */
    int getAdapterItemCount();

    /**
     * adapter 需要的 LayoutManager，返回 null 时使用竖直的 LinearLayoutManager
     */
    RecyclerView.LayoutManager getLayoutManager(Context context);
}
