/*
 * Joins several child adapters into one RecyclerView adapter driven by a VirtualLayoutManager,
 * where each child supplies its own LayoutHelper and a run of consecutive rows. setAdapters
 * registers one observer per child that records the child's start position and index, then adds
 * the counts into mTotal and passes the helpers to the layout manager. Binding, view types, ids
 * and attach callbacks are routed by finding the child that owns a combined position and
 * subtracting its start. When a child reports a change, its observer resizes that child's helper,
 * shifts the starts of later children and re-sends the change at combined positions. An optional
 * built-in footer child is kept last to show loading state, and the data methods are handed to a
 * chosen main child.
 */
package com.galbedex.base.views.widget.rv;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutAdapter;
import com.galbedex.base.R;
import com.galbedex.base.views.impl.IBaseAdapterImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RecyclerViewVLayoutAdapter<D> extends VirtualLayoutAdapter<RecyclerView.ViewHolder> implements IBaseAdapterImpl<BaseVLayoutAdapter, D> {

    /**
     * Type the footer child returns for its single row; outside consistent-type mode it is still
     * paired with the footer's index like any other child type.
     */
    public static final int FOOTER_TYPE = 0x2712;

    /**
     * Next child index when no mIndexGen exists; clear() resets it to zero before each setAdapters
     * run, so indexes are 0, 1, 2 in list order.
     */
    private int mIndex = 0;
    /**
     * Only used in consistent-type mode: maps a raw child view type to the child that last
     * reported it from getItemViewType, so onCreateViewHolder can find the creator.
     */
    private SparseArray<Adapter> mItemTypeAry = new SparseArray<>();
    private DefaultFooterAdapter footerAdapter;
    private
    @NonNull
    final List<Pair<AdapterDataObserver, BaseVLayoutAdapter>> mAdapters = new ArrayList<>();
    private int mTotal = 0;
    /**
     * Maps each child's index (from its observer) to its pair; rebuilt by every setAdapters call
     * and used to turn an index back into a child or list position.
     */
    private final SparseArray<Pair<AdapterDataObserver, BaseVLayoutAdapter>> mIndexAry = new SparseArray<>();

    @Nullable
    private AtomicInteger mIndexGen;
    private final boolean mHasConsistItemType;
    private boolean showFooter = true;
    private BaseVLayoutAdapter mainDataAdapter;
    private String noDataMsg;
    private OnFooterShowListener mFooterShowListener;

    /**
     * With isReSetAdapter true, indexes come from an AtomicInteger via incrementAndGet, so the
     * first child gets 1 rather than 0.
     */
    RecyclerViewVLayoutAdapter(VirtualLayoutManager layoutManager, boolean hasConsistItemType, boolean isReSetAdapter) {
        super(layoutManager);
        if (isReSetAdapter) {
            mIndexGen = new AtomicInteger(0);
        }
        mHasConsistItemType = hasConsistItemType;
    }

    public RecyclerViewVLayoutAdapter(VirtualLayoutManager layoutManager) {
        this(layoutManager, false);
    }

    public RecyclerViewVLayoutAdapter(VirtualLayoutManager layoutManager, boolean hasConsistItemType) {
        this(layoutManager, hasConsistItemType, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Relies on getItemViewType having run for a row of this type first, which RecyclerView
        // does before asking for a holder.
        if (mHasConsistItemType) {
            Adapter adapter = mItemTypeAry.get(viewType);
            return adapter == null ? null : adapter.onCreateViewHolder(parent, viewType);
        }

        // invert the cantor pairing to get the adapter index and its own view type
        int index, vt;
        // t is the largest triangular root not above viewType, giving vt + index; for example
        // viewType 5 gives t = 2 and sumBefore = 3, so index = 2 and vt = 0, matching getCantor(0,
        // 2) = 5.
        int t = (int) Math.floor((Math.sqrt(8 * viewType + 1) - 1) / 2);
        int sumBefore = (t * t + t) / 2;
        index = viewType - sumBefore;
        vt = t - index;

        // A null result here returns a null holder, when no child is registered under the decoded
        // index.
        Adapter adapter = findAdapterByIndex(index);
        return adapter == null ? null : adapter.onCreateViewHolder(parent, vt);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Pair<AdapterDataObserver, BaseVLayoutAdapter> pair = findAdapterByPosition(position);
        if (pair == null) {
            return;
        }

        // Both calls get the position inside the child; the second also gets the combined position
        // for children that need it.
        pair.second.onBindViewHolder(holder, position - pair.first.mStartPosition);
        pair.second.onBindViewHolderWithOffset(holder, position - pair.first.mStartPosition, position);
    }

    @Override
    public int getItemCount() {
        return mTotal;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 for positions no child owns, and child types below zero pass through
        // unpacked.
        Pair<AdapterDataObserver, BaseVLayoutAdapter> p = findAdapterByPosition(position);
        if (p == null) {
            return -1;
        }

        int vt = p.second.getItemViewType(position - p.first.mStartPosition);
        if (vt < 0) {
            return vt;
        }
        if (mHasConsistItemType) {
            mItemTypeAry.put(vt, p.second);
            return vt;
        }

        // Packs the child's type with its index so two children using the same type number still
        // get separate holder pools.
        return (int) getCantor(vt, p.first.mIndex);
    }

    @Override
    public long getItemId(int position) {
        Pair<AdapterDataObserver, BaseVLayoutAdapter> p = findAdapterByPosition(position);
        if (p == null) {
            return -1;
        }

        // Child ids below zero are reported as -1; others are paired with the child index to keep
        // them apart across children.
        long pid = p.second.getItemId(position - p.first.mStartPosition);
        if (pid < 0) {
            return -1;
        }
        return getCantor(p.first.mIndex, pid);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Holders at position zero or with no position (-1) are not passed on to a child in this
        // and the two attach and detach callbacks below.
        int position = holder.getPosition();
        if (position > 0) {
            Pair<AdapterDataObserver, BaseVLayoutAdapter> pair = findAdapterByPosition(position);
            if (pair != null) {
                pair.second.onViewRecycled(holder);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getPosition();
        if (position > 0) {
            Pair<AdapterDataObserver, BaseVLayoutAdapter> pair = findAdapterByPosition(position);
            if (pair != null) {
                pair.second.onViewAttachedToWindow(holder);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        int position = holder.getPosition();
        if (position > 0) {
            Pair<AdapterDataObserver, BaseVLayoutAdapter> pair = findAdapterByPosition(position);
            if (pair != null) {
                pair.second.onViewDetachedFromWindow(holder);
            }
        }
    }

    @Override
    @Deprecated
    public void setLayoutHelpers(List<LayoutHelper> layoutHelpers) {
        // Layout helpers come only from the children through setAdapters, so setting them directly
        // is refused.
        throw new UnsupportedOperationException("DelegateAdapter doesn't support setLayoutHelpers directly");
    }

    /**
     * set adapters
     *
     * @param adapters adapters
     */
    public void setAdapters(@Nullable List<BaseVLayoutAdapter> adapters) {
        setAdapters(adapters, true);
    }

    /**
     * With the footer on and isClean true, the caller's list is modified. The footer is taken out
     * and appended again (made on the first call), so it is always last and keeps its state and
     * click listener. The list must therefore be mutable. isClean false (reSetAdapters) leaves the
     * list as it is.
     */
    public void setAdapters(@Nullable List<BaseVLayoutAdapter> adapters, boolean isClean) {
        if (isShowFooter() && isClean) {
            if (adapters != null) {
                if (footerAdapter != null) {
                    adapters.remove(footerAdapter);
                }
                if (footerAdapter == null) {
                    footerAdapter = new DefaultFooterAdapter();
                }
                adapters.add(footerAdapter);
            }
        }

        // Unregisters the old observers and empties every lookup table before the new list is
        // walked.
        clear();
        List<BaseVLayoutAdapter> adapterList = adapters != null ? adapters : Collections.<BaseVLayoutAdapter>emptyList();
        List<LayoutHelper> helpers = new LinkedList<>();
        mTotal = 0;
        boolean hasStableId = true;
        for (BaseVLayoutAdapter adapter : adapterList) {
            int pos = mTotal;
            int index;
            // Index depends on which counter the constructor set up; mIndexAry keys and the packed
            // view types rely on these values.
            if (mIndexGen == null) {
                index = mIndex;
                mIndex++;
            } else {
                index = mIndexGen.incrementAndGet();
            }
            AdapterDataObserver observer = new AdapterDataObserver(pos, index);
            adapter.registerAdapterDataObserver(observer);
            // Stable ids are on only if every child has them; one child without them turns it off
            // for the whole list.
            hasStableId = hasStableId && adapter.hasStableIds();
            LayoutHelper layoutHelper = adapter.onCreateLayoutHelper();
            // The helper's count is seeded from the child, and mTotal grows by it, so each child's
            // start equals the sum of counts before it.
            layoutHelper.setItemCount(adapter.getItemCount());
            mTotal += layoutHelper.getItemCount();
            helpers.add(layoutHelper);
            Pair<AdapterDataObserver, BaseVLayoutAdapter> adapterPair = Pair.create(observer, adapter);
            mIndexAry.put(observer.getIndex(), adapterPair);
            mAdapters.add(adapterPair);
        }

        // Calls the superclass directly, since this class's setHasStableIds ignores calls, and
        // only while nothing observes, because RecyclerView refuses that change once observers are
        // attached.
        if (!hasObservers()) {
            super.setHasStableIds(hasStableId);
        }
        super.setLayoutHelpers(helpers);
    }

    public void addAdapters(int position, @Nullable List<BaseVLayoutAdapter> adapters) {
        if (adapters == null || adapters.size() == 0) {
            return;
        }
        // Out-of-range positions are clamped to the ends of the current child list.
        if (position < 0) {
            position = 0;
        }
        if (position > mAdapters.size()) {
            position = mAdapters.size();
        }

        List<BaseVLayoutAdapter> adapterList = new ArrayList<>();
        for (Pair<AdapterDataObserver, BaseVLayoutAdapter> pair : mAdapters) {
            adapterList.add(pair.second);
        }
        for (BaseVLayoutAdapter adapter : adapters) {
            // Inserts the new children in their given order starting at the clamped slot.
            adapterList.add(position, adapter);
            position++;
        }
        int total = mTotal;
        // Goes through the footer-handling setAdapters, so the footer is moved back to the end
        // after the inserted children.
        setAdapters(adapterList);
        for (Pair<AdapterDataObserver, BaseVLayoutAdapter> pair : mAdapters) {
            // For example, with mTotal 10 before and one new 3-row child, the notice covers 3 rows
            // starting at that child's new start.
            if (pair.second == adapters.get(0)) {
                // the rows added, and the footer when it was taken out to add them before it
                notifyItemRangeInserted(pair.first.mStartPosition, mTotal - total);
                break;
            }
        }
    }

    public void addAdapters(@Nullable List<BaseVLayoutAdapter> adapters) {
        // With the footer on, the last child is taken out first, so the new children go where it
        // was and setAdapters appends the footer after them.
        if (isShowFooter()) {
            removeAdapter(mAdapters.size() - 1);
        }
        addAdapters(mAdapters.size(), adapters);
    }

    public void addAdapter(int position, @Nullable BaseVLayoutAdapter adapter) {
        addAdapters(position, Collections.singletonList(adapter));
    }

    public void addAdapter(@Nullable BaseVLayoutAdapter adapter) {
        addAdapters(Collections.singletonList(adapter));
    }

    public void removeFirstAdapter() {
        if (!mAdapters.isEmpty()) {
            removeAdapter(mAdapters.get(0).second);
        }
    }

    public void removeLastAdapter() {
        if (!mAdapters.isEmpty()) {
            removeAdapter(mAdapters.get(mAdapters.size() - 1).second);
        }
    }

    /**
     * Positions outside the child list are ignored.
     */
    public void removeAdapter(int position) {
        if (position >= 0 && position < mAdapters.size()) {
            removeAdapter(mAdapters.get(position).second);
        }
    }

    public void removeAdapter(@Nullable BaseVLayoutAdapter adapter) {
        if (adapter == null) {
            return;
        }
        removeAdapters(Collections.singletonList(adapter));
    }

    public void removeAdapters(@Nullable List<BaseVLayoutAdapter> adapters) {
        if (adapters == null || adapters.isEmpty()) {
            return;
        }

        List<LayoutHelper> helpers = new LinkedList<>(super.getLayoutHelpers());
        int size = adapters.size();
        for (int i = 0; i < size; i++) {
            BaseVLayoutAdapter adapter = adapters.get(i);
            for (Iterator<Pair<AdapterDataObserver, BaseVLayoutAdapter>> iterator = mAdapters.iterator(); iterator.hasNext(); ) {
                Pair<AdapterDataObserver, BaseVLayoutAdapter> p = iterator.next();
                // Matches by equals, and only the first matching pair is removed for each entry in
                // the list.
                if (p.second.equals(adapter)) {
                    // its rows start after those of the adapters still before it
                    int start = 0;
                    for (Pair<AdapterDataObserver, BaseVLayoutAdapter> before : mAdapters) {
                        if (before == p) {
                            break;
                        }
                        start += before.second.getItemCount();
                    }
                    p.second.unregisterAdapterDataObserver(p.first);
                    int position = findAdapterPositionByIndex(p.first.getIndex());
                    if (position >= 0 && position < helpers.size()) {
                        helpers.remove(position);
                    }
                    iterator.remove();
                    // The removal notice uses the child's current item count at its combined
                    // start.
                    notifyItemRangeRemoved(start, p.second.getItemCount());
                    break;
                }
            }
        }

        List<BaseVLayoutAdapter> adapterList = new ArrayList<>();
        for (Pair<AdapterDataObserver, BaseVLayoutAdapter> pair : mAdapters) {
            adapterList.add(pair.second);
        }
        // Rebuilds starts, indexes and helpers from the remaining children without re-adding the
        // footer.
        reSetAdapters(adapterList);
    }

    public void reSetAdapters(List<BaseVLayoutAdapter> adapterList) {
        setAdapters(adapterList, false);
    }

    /**
     * Unregisters every child observer, so children stop reporting into this adapter until
     * setAdapters registers new ones.
     */
    public void clear() {
        mTotal = 0;
        mIndex = 0;
        if (mIndexGen != null) {
            mIndexGen.set(0);
        }
        // Drops the layout manager's helpers at once so no layout pass runs against children that
        // are being removed.
        mLayoutManager.setLayoutHelpers((List<LayoutHelper>) null);
        for (Pair<AdapterDataObserver, BaseVLayoutAdapter> pair : mAdapters) {
            pair.second.unregisterAdapterDataObserver(pair.first);
        }
        mAdapters.clear();
        mItemTypeAry.clear();
        mAdapters.clear();
        mIndexAry.clear();
    }

    public int getAdaptersCount() {
        return mAdapters.size();
    }

    /**
     * Returns the row's position within its child, or -1 when no child owns the position.
     */
    public int findOffsetPosition(int position) {
        Pair<AdapterDataObserver, BaseVLayoutAdapter> pair = findAdapterByPosition(position);
        if (pair == null) {
            return -1;
        }
        return position - pair.first.mStartPosition;
    }

    @Nullable
    public Pair<AdapterDataObserver, BaseVLayoutAdapter> findAdapterByPosition(int position) {
        if (mAdapters.size() == 0) {
            return null;
        }
        // Binary search over children by start position; a child with zero rows has its end below
        // its start, so it is never matched.
        int start = 0;
        int end = mAdapters.size() - 1;
        int bingoIndex = -1;
        while (true) {
            if (start > end) {
                break;
            }
            int mid = (start + end) / 2;
            Pair<AdapterDataObserver, BaseVLayoutAdapter> pair = mAdapters.get(mid);
            // For example, with counts 3, 0, 2 starting at 0, 3, 3, position 3 skips the empty
            // middle child and lands on the last one.
            int endPosition = pair.first.mStartPosition + pair.second.getItemCount() - 1;

            if (pair.first.mStartPosition > position) {
                end = mid - 1;
            } else if (endPosition < position) {
                start = mid + 1;
            } else if (pair.first.mStartPosition <= position && endPosition >= position) {
                bingoIndex = mid;
                break;
            }
        }

        Pair<AdapterDataObserver, BaseVLayoutAdapter> findPair = null;
        if (bingoIndex != -1) {
            findPair = mAdapters.get(bingoIndex);
        } else {
            // When the search finds nothing, a linear pass adds up counts and takes the first
            // child whose running total passes the position, otherwise the last child visited;
            // with zero rows in total the result is null.
            int itemCount = getItemCount();
            int counter = 0;
            while (counter < itemCount && bingoIndex < mAdapters.size() - 1) {
                bingoIndex += 1;
                findPair = mAdapters.get(bingoIndex);
                counter += findPair.second.getItemCount();
                if (position < counter) {
                    break;
                }
            }
        }
        return findPair;
    }

    public int findAdapterPositionByIndex(int index) {
        Pair<AdapterDataObserver, BaseVLayoutAdapter> pair = mIndexAry.get(index);
        // Returns the child's slot in the current list, or -1 when the index is not registered.
        return pair == null ? -1 : mAdapters.indexOf(pair);
    }

    public Adapter findAdapterByIndex(int index) {
        Pair<AdapterDataObserver, BaseVLayoutAdapter> pair = mIndexAry.get(index);
        return pair == null ? null : pair.second;
    }

    /**
     * Wraps a fixed View as a one-row child using a SingleLayoutHelper by default.
     */
    public static Adapter<? extends RecyclerView.ViewHolder> simpleAdapter(@NonNull View view) {
        return new SimpleViewAdapter(view);
    }

    public static Adapter<? extends RecyclerView.ViewHolder> simpleAdapter(@NonNull View view, @NonNull LayoutHelper layoutHelper) {
        return new SimpleViewAdapter(view, layoutHelper);
    }

    /**
     * cantor pairing function, to generate one unique integer from a pair
     *
     * @return maybe unique id
     */
    private static long getCantor(long k1, long k2) {
        // For example, getCantor(0, 2) = 2 * 3 / 2 + 2 = 5, and different pairs of non-negative
        // values always give different results.
        return (k1 + k2) * (k1 + k2 + 1) / 2 + k2;
    }

    /**
     * Only changes what later setAdapters calls do; a footer already in the child list stays there
     * until the list is rebuilt.
     */
    public void unShowFooterView() {
        showFooter = false;
    }

    @Override
    public boolean isShowFooter() {
        return showFooter;
    }

    @Override
    public void addData(D data) {
        getMainDataAdapter().addData(data);
    }

    @Override
    public void addDataList(List<D> dataList) {
        getMainDataAdapter().addDataList(dataList);
    }

    /**
     * The main adapter's data, followed by that of the adapters of its kind after it (a screen
     * that adds a block per page, 系统消息), in a new list when there are any.
     */
    @Override
    public List<D> getData() {
        // data starts as the main child's own list, and it is copied once, at the first match, so
        // that list is never added to.
        List<D> data = getMainDataAdapter().getData();
        boolean afterMain = false;
        for (Pair<AdapterDataObserver, BaseVLayoutAdapter> pair : mAdapters) {
            // Children count only when their class is exactly that of the main child and they come
            // after it in the list.
            if (afterMain && pair.second.getClass() == mainDataAdapter.getClass()) {
                data = data == mainDataAdapter.getData() ? new ArrayList<>(data) : data;
                data.addAll(pair.second.getData());
            }
            afterMain |= pair.second == mainDataAdapter;
        }
        return data;
    }

    @Override
    public void setData(List<D> data) {
        getMainDataAdapter().setData(data);
    }

    /**
     * get layout manager
     * Implement this method, it may get layoutmanager.
     *
     * @param context context
     * @return layoutmanager
     */
    @Override
    public RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new VirtualLayoutManager(context);
    }

    @Override
    public int getAdapterItemCount() {
        return getItemCount();
    }


    @Override
    public BaseVLayoutAdapter getMainDataAdapter() {
        // The choice is cached: setAdapters and clear keep it, and only setMainDataAdapter
        // replaces it.
        if (mainDataAdapter == null) {
            Pair<AdapterDataObserver, BaseVLayoutAdapter> pair;
            int size = mAdapters.size() - 1;
            // With the footer on, the last slot is taken to be the footer and is skipped.
            if (isShowFooter()) {
                size--;
            }
            // Scans from the end, so the last non-null child before the footer becomes the main
            // child; with no such child the result is null.
            for (int i = size; i >= 0; i--) {
                pair = mAdapters.get(i);
                if (pair.second != null) {
                    mainDataAdapter = pair.second;
                    return pair.second;
                }
            }
        }
        return mainDataAdapter;
    }

    /**
     * 更新底部控件的状态
     */
    @Override
    public void notifyFooterStateChanged(int state) {
        if (footerAdapter != null) {
            footerAdapter.notifyFooterStateChanged(state);
        }
    }

    @Override
    public void notifyFooterStateChanged(String msg, boolean showClick) {
        if (footerAdapter != null) {
            footerAdapter.notifyFooterStateChanged(msg, showClick);
        }
    }

    @Override
    public void setFooterClickListener(View.OnClickListener clickListener) {
        if (footerAdapter != null) {
            footerAdapter.setFooterClickListener(clickListener);
        }
    }

    @Override
    public View.OnClickListener getFooterClickListener() {
        if (footerAdapter == null) {
            return null;
        }
        return footerAdapter.getFooterClickListener();
    }

    @Override
    public int getFooterStatus() {
        // 105 is the footer's load-completed state, which is reported when there is no footer
        // child.
        return footerAdapter == null ? 105 : footerAdapter.getFooterStatus();
    }

    public void setMainDataAdapter(BaseVLayoutAdapter mainDataAdapter) {
        this.mainDataAdapter = mainDataAdapter;
    }

    /**
     * 设置没有数据时的提示内容
     *
     * @param noDataMsg 提示内容
     */
    public void setNoDataMsg(String noDataMsg) {
        // Read when the no-data state is shown; null falls back to the default string resource.
        this.noDataMsg = noDataMsg;
    }

    public void hideFooter() {
        if (footerAdapter != null) {
            // Passing true sets the footer's row count to zero; the footer child stays in the
            // list.
            footerAdapter.showFooterItem(true);
        }
    }

    /**
     * 底部是不是显示Loading
     */
    public boolean isFooterLoading() {
        if (footerAdapter != null) {
            return footerAdapter.isShowFooterLoading();
        }
        return false;
    }

    /**
     * 清理所有的数据
     */
    @Override
    public void clearData() {
        // Children that do not implement IBaseAdapterImpl are skipped.
        Iterator<Pair<AdapterDataObserver, BaseVLayoutAdapter>> iterator = mAdapters.iterator();
        while (iterator.hasNext()) {
            Pair<AdapterDataObserver, BaseVLayoutAdapter> next = iterator.next();
            if (next.second instanceof IBaseAdapterImpl) {
                IBaseAdapterImpl adapterImpl = (IBaseAdapterImpl) next.second;
                adapterImpl.clearData();
            }
        }
    }

    public void setShowFooterListener(OnFooterShowListener mFooterShowListener) {
        this.mFooterShowListener = mFooterShowListener;
    }

    @Override
    public IBaseAdapterImpl getRecyclerViewAdapter() {
        return this;
    }

    /**
     * Ignores outside calls; the stable-ids flag is set only from the children inside setAdapters.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
    }

    /**
     * One per registered child: holds the child's index and start position and turns the child's
     * change notices into notices on the combined list.
     */
    protected class AdapterDataObserver extends RecyclerView.AdapterDataObserver {
        int mIndex = -1;
        int mStartPosition;

        public AdapterDataObserver(int startPostion, int index) {
            mStartPosition = startPostion;
            mIndex = index;
        }

        public void updateStartPositionAndIndex(int startPosition, int index) {
            mStartPosition = startPosition;
            mIndex = index;
        }

        public int getStartPosition() {
            return mStartPosition;
        }

        public int getIndex() {
            return mIndex;
        }

        /**
         * Returns false when the index is unset or no longer registered, which makes every
         * callback below drop the notice.
         */
        private boolean updateLayoutHelper() {
            if (mIndex < 0) {
                return false;
            }

            int index = findAdapterPositionByIndex(mIndex);
            if (index < 0) {
                return false;
            }

            Pair<AdapterDataObserver, BaseVLayoutAdapter> currentPair = mAdapters.get(index);
            List<LayoutHelper> helpers = new LinkedList<>(RecyclerViewVLayoutAdapter.this.getLayoutHelpers());
            // Expects the helper list to be in the same order as mAdapters, so the child's slot is
            // also its helper's slot.
            LayoutHelper layoutHelper = helpers.get(index);
            if (layoutHelper.getItemCount() != currentPair.second.getItemCount()) {
                layoutHelper.setItemCount(currentPair.second.getItemCount());
                // For example, with counts 3, 5, 1 starting at 0, 3, 8, if the middle child grows
                // to 7, mTotal becomes 10, the last start moves to 10 and mTotal ends at 11.
                mTotal = mStartPosition + currentPair.second.getItemCount();

                for (int i = index + 1; i < mAdapters.size(); i++) {
                    Pair<AdapterDataObserver, BaseVLayoutAdapter> pair = mAdapters.get(i);
                    pair.first.mStartPosition = mTotal;
                    mTotal += pair.second.getItemCount();
                }
                // The helper list is sent to the layout manager again only when a count changed,
                // so the layout picks up the new sizes.
                mLayoutManager.setLayoutHelpers(helpers);
            }
            return true;
        }

        @Override
        public void onChanged() {
            if (!updateLayoutHelper()) {
                return;
            }
            RecyclerViewVLayoutAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (!updateLayoutHelper()) {
                return;
            }
            RecyclerViewVLayoutAdapter.this.notifyItemRangeRemoved(positionStart + mStartPosition, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (!updateLayoutHelper()) {
                return;
            }
            RecyclerViewVLayoutAdapter.this.notifyItemRangeInserted(positionStart + mStartPosition, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (!updateLayoutHelper()) {
                return;
            }
            // Passed on as one move of the shifted from and to positions.
            RecyclerViewVLayoutAdapter.this.notifyItemMoved(fromPosition + mStartPosition, toPosition + mStartPosition);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (!updateLayoutHelper()) {
                return;
            }
            RecyclerViewVLayoutAdapter.this.notifyItemRangeChanged(positionStart + mStartPosition, itemCount);
        }
    }

    /**
     * Base type for children: adds the layout helper that setAdapters asks for and an optional
     * bind hook that also gets the combined position.
     */
    public static abstract class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        protected void onBindViewHolderWithOffset(VH holder, int position, int offsetTotal) {
        }

        public abstract LayoutHelper onCreateLayoutHelper();
    }

    private class DefaultFooterAdapter extends BaseVLayoutAdapter<String> {

        private String loadingMsg;
        private String loadcompletedMsg;
        private Context mContext;
        private View.OnClickListener listener;
        private String customFooterMessage;
        private boolean customFooterClick;

        private boolean isShowFooterLoading = false;
        /**
         * States used in this class: 101 loading, 102 no data, 103 no network, 104 error, 105 load
         * completed, 106 custom; it starts in loading.
         */
        int footerState = 101;
        private boolean hideFooter = false;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Kept so the show methods can load default strings; they are always given a holder
            // made here.
            mContext = parent.getContext();
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ablistview_footview, parent, false);
            FooterHolder footerHolder = new FooterHolder(view);
            return footerHolder;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Sets the listener first; each show method then keeps it or replaces it with null for
            // its state.
            holder.itemView.setOnClickListener(listener);
            if (footerState == 101) {
                showFooterLoading(holder);
            } else if (footerState == 104) {
                showFooterError(holder);
            } else if (footerState == 103) {
                showFooterNoNetWork(holder);
            } else if (footerState == 102) {
                showFooterNoData(holder);
            } else if (footerState == 105) {
                showFooterLoadCompleted(holder);
            } else if (footerState == 106) {
                showFooterCustom(holder, customFooterMessage, customFooterClick);
            }

            // Runs after the state's default look is applied, so the listener can restyle the
            // footer view.
            if (mFooterShowListener != null && holder instanceof FooterHolder) {
                mFooterShowListener.show(footerState, (FooterHolder) holder);
            }
        }

        @Override
        public int getItemCount() {
            // One row normally, none while hidden.
            return hideFooter ? 0 : 1;
        }


        public void showFooterNoData(RecyclerView.ViewHolder holder) {
            isShowFooterLoading = false;
            if (holder instanceof FooterHolder) {
                FooterHolder _holder = (FooterHolder) holder;
                _holder.itemView.setVisibility(View.VISIBLE);
                _holder.footerLoading.setVisibility(View.GONE);
                // Not clickable here: the row is disabled and its listener removed.
                String msg = noDataMsg == null ? mContext.getString(R.string.rv_footer_no_data) : noDataMsg;
                _holder.loadMoreText.setText(msg);
                _holder.itemView.setEnabled(false);
                _holder.itemView.setOnClickListener(null);
                footerState = 102;
            }
        }

        public void showFooterLoadCompleted(RecyclerView.ViewHolder holder) {
            isShowFooterLoading = false;
            if (holder instanceof FooterHolder) {
                FooterHolder _holder = (FooterHolder) holder;
                _holder.itemView.setVisibility(View.VISIBLE);
                _holder.footerLoading.setVisibility(View.GONE);
                String msg = loadcompletedMsg == null ? mContext.getString(R.string.rv_footer_no_more) : loadcompletedMsg;
                _holder.loadMoreText.setText(msg);
                holder.itemView.setEnabled(false);
                _holder.itemView.setOnClickListener(null);
                footerState = 105;
            }
        }

        public void showFooterLoading(RecyclerView.ViewHolder holder) {
            isShowFooterLoading = true;
            if (holder instanceof FooterHolder) {
                final FooterHolder _holder = (FooterHolder) holder;
                _holder.itemView.setVisibility(View.VISIBLE);

                // Starts the frame animation on a later pass of the view's message queue, once the
                // image is set up for display.
                _holder.footerLoading.post(new Runnable() {
                    public void run() {
                        if (_holder.footerLoading.getDrawable() instanceof AnimationDrawable) {
                            AnimationDrawable animationDrawable = (AnimationDrawable) _holder.footerLoading.getDrawable();
                            if (animationDrawable == null) {
                                return;
                            }
                            animationDrawable.start();
                        }
                    }
                });
                _holder.footerLoading.setVisibility(View.VISIBLE);
                String msg = loadingMsg == null ? mContext.getString(R.string.rv_footer_loading) : loadingMsg;
                _holder.loadMoreText.setText(msg);
                holder.itemView.setEnabled(false);
                _holder.itemView.setOnClickListener(null);
                footerState = 101;
            }
        }

        public void showFooterError(RecyclerView.ViewHolder holder) {
            isShowFooterLoading = false;
            if (holder instanceof FooterHolder) {
                FooterHolder _holder = (FooterHolder) holder;
                _holder.itemView.setVisibility(View.VISIBLE);
                _holder.footerLoading.setVisibility(View.GONE);
                _holder.loadMoreText.setText(R.string.rv_footer_again);
                // The error state is the one kept enabled and clickable, so a tap can retry.
                _holder.itemView.setEnabled(true);
                _holder.itemView.setOnClickListener(listener);
                footerState = 104;
            }
        }

        public void showFooterNoNetWork(RecyclerView.ViewHolder holder) {
            isShowFooterLoading = false;
            if (holder instanceof FooterHolder) {
                FooterHolder _holder = (FooterHolder) holder;
                _holder.itemView.setVisibility(View.VISIBLE);
                _holder.footerLoading.setVisibility(View.GONE);
                _holder.loadMoreText.setText(R.string.rv_footer_no_network);
                _holder.itemView.setEnabled(false);
                footerState = 103;
                _holder.itemView.setOnClickListener(listener);
            }
        }

        public void showFooterCustom(RecyclerView.ViewHolder holder, String customFooterMessage, boolean showClick) {
            isShowFooterLoading = false;
            if (holder instanceof FooterHolder) {
                FooterHolder _holder = (FooterHolder) holder;
                _holder.itemView.setVisibility(View.VISIBLE);
                _holder.footerLoading.setVisibility(View.GONE);
                _holder.loadMoreText.setText(customFooterMessage);
                _holder.itemView.setEnabled(false);
                footerState = 106;
                // The row stays disabled; only the listener depends on showClick.
                if (showClick) {
                    _holder.itemView.setOnClickListener(listener);
                } else {
                    _holder.itemView.setOnClickListener(null);
                }
            }
        }

        public void showFooterItem(boolean hideFooter) {
            // The argument is stored as-is: true hides the footer (zero items), false shows it.
            // The observer then updates the footer's count and position in the combined list.
            this.hideFooter = hideFooter;
            notifyDataSetChanged();
        }

        @Override
        public void notifyFooterStateChanged(int footerState) {
            // Setting the current state again sends no refresh.
            if (this.footerState == footerState) {
                return;
            }
            this.footerState = footerState;
            // Refreshes the last combined row, which is where setAdapters keeps the footer.
            RecyclerViewVLayoutAdapter.this.notifyItemChanged(RecyclerViewVLayoutAdapter.this.getItemCount() - 1);
        }

        @Override
        public void notifyFooterStateChanged(String customFooterMessage, boolean showClick) {
            // While already in the custom state, a new message and click flag are ignored.
            if (this.footerState == 106) {
                return;
            }
            this.footerState = 106;
            this.customFooterMessage = customFooterMessage;
            this.customFooterClick = showClick;
            RecyclerViewVLayoutAdapter.this.notifyItemChanged(RecyclerViewVLayoutAdapter.this.getItemCount() - 1);
        }

        @Override
        public int getItemViewType(int position) {
            return FOOTER_TYPE;
        }

        public int getFooterState() {
            return this.footerState;
        }


        @Override
        public void setFooterClickListener(View.OnClickListener listener) {
            this.listener = listener;
            // Refreshes the footer row so the new listener is attached in the next bind.
            RecyclerViewVLayoutAdapter.this.notifyItemChanged(RecyclerViewVLayoutAdapter.this.getItemCount() - 1);
        }

        /**
         * 底部控件,点击事件
         *
         * @return 监听控件
         */
        @Override
        public View.OnClickListener getFooterClickListener() {
            return listener;
        }

        @Override
        public int getFooterStatus() {
            return footerState;
        }

        //初始化正在加载提示文字
        void setloadingMsg(String loadingMsg) {
            // Null makes the loading state use the default string resource.
            this.loadingMsg = loadingMsg;
        }

        //初始化没有更多要加载
        void setLoadcompletedMsg(String loadcompletedMsg) {
            // Null makes the load-completed state use the default string resource.
            this.loadcompletedMsg = loadcompletedMsg;
        }


        public boolean isShowFooterLoading() {
            return isShowFooterLoading;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new SingleLayoutHelper();
        }

    }


    /**
     * One-row child that always shows the View given at construction, laid out by the given helper
     * or a SingleLayoutHelper.
     */
    static class SimpleViewAdapter extends Adapter<RecyclerView.ViewHolder> {

        private View mView;
        private LayoutHelper mLayoutHelper;

        public SimpleViewAdapter(@NonNull View view, @NonNull LayoutHelper layoutHelper) {
            mView = view;
            mLayoutHelper = layoutHelper;
        }

        public SimpleViewAdapter(@NonNull View view) {
            this(view, new SingleLayoutHelper());
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return mLayoutHelper;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder wraps the same View instance given at construction.
            return new SimpleViewHolder(mView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    /**
     * Holder with no extra fields, used to wrap the fixed View.
     */
    static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for the footer layout, giving its message text and its loading image.
     */
    public static class FooterHolder extends RecyclerView.ViewHolder {
        public TextView loadMoreText;
        public ImageView footerLoading;

        FooterHolder(View item) {
            super(item);
            loadMoreText = (TextView) itemView.findViewById(R.id.footview_text);
            footerLoading = (ImageView) itemView.findViewById(R.id.footer_loading);
        }
    }

    /**
     * Called after every footer bind with the current state code and the holder, to change the
     * footer's look.
     */
    public interface OnFooterShowListener {
        void show(int footerState, FooterHolder holder);
    }
}
