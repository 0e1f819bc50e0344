/*
 * Keeps the list data, the header definitions and the footer state that RvAdapter asks for, and
 * turns data changes into RecyclerView notifications. Headers are stored as two parallel lists,
 * one of layout ids and one of holder classes, both indexed by header position. The footer shows
 * one of the numeric states 101 to 106. addDataList and clearData move it to 102 or 105, and
 * notifyFooterStateChanged lets the page set any state. onBindFooterViewHolder maps the state to a
 * text, the spinner and whether the footer row passes clicks to footerClickListener.
 */
package com.galbedex.base.views.widget.rv;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.R;
import com.galbedex.base.views.impl.IBaseAdapterImpl;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * 列表界面用的 adapter：自己保存数据，可以加头部（{@link #addHeader(int, Class)}），
 * 底部控件显示加载状态（101 加载中，102 没有数据，103 没有网络，104 出错点击重试，105 已全部加载，106 自定义提示）。
 * 子类覆写 {@link #getItemLayoutIds(int)}（或 onCreateItemViewHolder）和 onBindItemViewHolder。
 *
 * @param <T> 数据类型
 */
public abstract class BaseRVAdapter<T> extends RvAdapter implements IBaseAdapterImpl<BaseRVAdapter, T> {

    private final List<T> data = new ArrayList<>();
    /**
     * headerLayouts and headerHolders always grow together in addHeader, so one index picks both a
     * header's layout and its holder class.
     */
    private final List<Integer> headerLayouts = new ArrayList<>();
    private final List<Class<? extends SparseArrayViewHolder>> headerHolders = new ArrayList<>();
    private boolean showFooter = true;
    /**
     * Starts at 101, so a new list shows the loading spinner until another state is set.
     */
    private int footerState = 101;
    private String noDataMsg;
    private String customFooterMessage;
    private boolean customFooterClick;
    private View.OnClickListener footerClickListener;

    /**
     * 底部控件的 ViewHolder（布局 ablistview_footview）
     */
    public static class DefaultFooterHolder extends SparseArrayViewHolder {
        public TextView load_more_text;
        public ImageView footer_loading;

        public DefaultFooterHolder(View itemView) {
            super(itemView);
            load_more_text = (TextView) itemView.findViewById(R.id.footview_text);
            footer_loading = (ImageView) itemView.findViewById(R.id.footer_loading);
        }
    }

    /**
     * 数据条目的布局（没有覆写 onCreateItemViewHolder 时使用）
     */
    protected int getItemLayoutIds(int viewType) {
        // Returning 0 means no layout. Subclasses that keep the default onCreateItemViewHolder
        // must override this with a real layout id for every viewType they use.
        return 0;
    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutIds(viewType), parent, false);
        return new SparseArrayViewHolder(view);
    }

    // ---------------------------------------------------------------- 头部

    /**
     * 添加一个头部，holderClass 需要有参数为 View 的构造函数
     */
    public void addHeader(int layoutId, Class<? extends SparseArrayViewHolder> holderClass) {
        headerLayouts.add(layoutId);
        headerHolders.add(holderClass);
        // A new header's adapter position equals its index. For example, the third header added is
        // inserted at position 2, ahead of all data rows.
        notifyItemInserted(headerLayouts.size() - 1);
    }

    @Override
    public int getHeadViewCount() {
        return headerLayouts.size();
    }

    /**
     * 重新绑定所有头部
     */
    public void notifyHeaderDataChanged() {
        if (!headerLayouts.isEmpty()) {
            // Headers occupy positions 0 to count minus 1, so this range covers exactly the
            // headers.
            notifyItemRangeChanged(0, headerLayouts.size());
        }
    }

    @Override
    protected SparseArrayViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerIndex) {
        View view = LayoutInflater.from(parent.getContext()).inflate(headerLayouts.get(headerIndex), parent, false);
        Class<? extends SparseArrayViewHolder> holderClass = headerHolders.get(headerIndex);
        try {
            // The holder class needs a constructor whose only parameter is a View. A non-static
            // inner class has no such constructor, because its constructor also takes the outer
            // instance, so it ends in the fallback below.
            Constructor<? extends SparseArrayViewHolder> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view);
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflection failure still yields a plain holder, so the header is shown but the
            // typed fields of its holder class are not available.
            return new SparseArrayViewHolder(view);
        }
    }

    // ---------------------------------------------------------------- 底部控件

    @Override
    protected boolean hasFooterItem() {
        return showFooter;
    }

    @Override
    public boolean isShowFooter() {
        return showFooter;
    }

    /**
     * 不显示底部控件
     */
    public void unShowFooterView() {
        showFooterView(false);
    }

    /**
     * 是否显示底部控件
     */
    public void showFooterView(boolean show) {
        // Skips the refresh when nothing changes. Toggling the footer changes getItemCount by one,
        // so the whole list is refreshed.
        if (showFooter == show) {
            return;
        }
        showFooter = show;
        notifyDataSetChanged();
    }

    /**
     * 隐藏底部控件
     */
    public void hideFooter() {
        showFooterView(false);
    }

    /**
     * 没有数据时底部显示的文字
     */
    public void setNoDataMsg(String noDataMsg) {
        this.noDataMsg = noDataMsg;
    }

    @Override
    public void notifyFooterStateChanged(int footerState) {
        // Setting the same state again does nothing. The String overload below has no such check,
        // because its message or click flag may change while the state stays 106.
        if (this.footerState == footerState) {
            return;
        }
        this.footerState = footerState;
        notifyFooterItemChanged();
    }

    @Override
    public void notifyFooterStateChanged(String msg, boolean showClick) {
        this.footerState = 106;
        this.customFooterMessage = msg;
        this.customFooterClick = showClick;
        notifyFooterItemChanged();
    }

    private void notifyFooterItemChanged() {
        if (hasFooterItem()) {
            // The footer is always the last row. With 2 headers and 10 items the count is 13, so
            // position 12 is refreshed.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public int getFooterStatus() {
        return footerState;
    }

    @Override
    public void setFooterClickListener(View.OnClickListener listener) {
        this.footerClickListener = listener;
        // Rebinds the footer so a clickable state uses the new listener at once.
        notifyFooterItemChanged();
    }

    @Override
    public View.OnClickListener getFooterClickListener() {
        return footerClickListener;
    }

    @Override
    protected SparseArrayViewHolder onCreateFooterViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ablistview_footview, parent, false);
        return new DefaultFooterHolder(view);
    }

    @Override
    protected void onBindFooterItem(SparseArrayViewHolder holder) {
        onBindFooterViewHolder(holder, 0, footerState);
    }

    /**
     * 按状态显示底部控件
     *
     * @param footerOrder 第几个底部控件（只有一个，为 0）
     * @param footerType  底部状态
     */
    protected void onBindFooterViewHolder(SparseArrayViewHolder holder, int footerOrder, int footerType) {
        if (!(holder instanceof DefaultFooterHolder)) {
            return;
        }
        final DefaultFooterHolder footerHolder = (DefaultFooterHolder) holder;
        Context context = holder.itemView.getContext();
        // Only state 101 shows the spinner image, and its animation starts only when the drawable
        // is an AnimationDrawable.
        boolean loading = footerType == 101;
        footerHolder.footer_loading.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading && footerHolder.footer_loading.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) footerHolder.footer_loading.getDrawable()).start();
        }
        String text;
        boolean clickable = false;
        switch (footerType) {
            case 102:
                text = TextUtils.isEmpty(noDataMsg) ? context.getString(R.string.rv_footer_no_data) : noDataMsg;
                break;
            case 103:
                text = context.getString(R.string.rv_footer_no_network);
                clickable = true;
                break;
            case 104:
                text = context.getString(R.string.rv_footer_again);
                clickable = true;
                break;
            case 105:
                text = context.getString(R.string.rv_footer_no_more);
                break;
            case 106:
                text = customFooterMessage;
                clickable = customFooterClick;
                break;
            // State 101 and any unknown state land here and show the loading text.
            default:
                text = context.getString(R.string.rv_footer_loading);
                break;
        }
        footerHolder.load_more_text.setText(text);
        // Only 103, 104 and a 106 set as clickable enable the row and attach footerClickListener.
        // Every other state clears the listener, so an earlier one cannot fire.
        footerHolder.itemView.setEnabled(clickable);
        footerHolder.itemView.setOnClickListener(clickable ? footerClickListener : null);
    }

    // ---------------------------------------------------------------- 数据

    @Override
    protected int getDataCount() {
        return data.size();
    }

    @Override
    public List<T> getData() {
        // Returns the live internal list, so a caller that changes it directly must also make the
        // matching notify call.
        return data;
    }

    @Override
    public void setData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void addData(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        addDataList(list);
    }

    /**
     * 追加数据；没有新数据时底部显示“没有数据”（列表为空）或“已全部加载”
     */
    @Override
    public void addDataList(List<T> list) {
        // An empty page ends paging: the footer becomes 102 if the list holds nothing and 105
        // otherwise, but only while the footer is shown.
        if (list == null || list.isEmpty()) {
            if (isShowFooter()) {
                notifyFooterStateChanged(data.isEmpty() ? 102 : 105);
            }
            return;
        }
        int start = data.size();
        data.addAll(list);
        // The first items added replace an empty list, so the whole list is refreshed. Later pages
        // are inserted after the headers and the existing data: with 1 header and 20 items, 10 new
        // ones are inserted as 10 rows from position 21.
        if (start == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(getHeadViewCount() + start, list.size());
        }
    }

    /**
     * 清空数据：空列表的文字随数据一起去掉，底部不再显示加载中（列表界面加载下一页时再显示，在它结束时结束）
     */
    @Override
    public void clearData() {
        data.clear();
        // Set directly instead of through notifyFooterStateChanged, because notifyDataSetChanged
        // below rebinds the footer anyway.
        footerState = 105;
        notifyDataSetChanged();
    }

    /**
     * 头部和数据的条数（不含底部控件）
     */
    @Override
    public int getAdapterItemCount() {
        return getHeadViewCount() + data.size();
    }

    @Override
    public IBaseAdapterImpl getRecyclerViewAdapter() {
        return this;
    }

    @Override
    public BaseRVAdapter getMainDataAdapter() {
        return this;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager(Context context) {
        return null;
    }
}
