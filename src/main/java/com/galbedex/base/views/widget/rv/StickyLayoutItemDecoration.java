/*
 * Draws a header view above each adapter position the listener marks as a decoration item, and
 * pins the header of the group that the first attached child belongs to at the top of the list.
 * getItemOffsets builds, binds and measures headers through the listener, reserves room for them,
 * and records in two maps which header belongs to which position. onDraw paints each header in
 * that reserved room, and onDrawOver paints the pinned copy, pushing it up as the next group's
 * header arrives. Headers far from the pinned ones go back to a small per-view-type pool for
 * reuse. Offsets, measuring and layout happen only under a LinearLayoutManager.
 */
package com.galbedex.base.views.widget.rv;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class StickyLayoutItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * The previously pinned header, set together with currentStickyViewHolder in onDrawOver.
     * recycledViewByPosition does nothing while it is null, and it never recycles a header whose
     * group position lies at or between these two.
     */
    private ViewHolder lastStickyViewHolder;
    /**
     * The header most recently drawn pinned in onDrawOver without being pushed up.
     */
    private ViewHolder currentStickyViewHolder;

    /**
     * inner view type
     */
    public static class ViewHolder {

        /**
         * onDrawOver pins only headers with this flag set. dispatchViewRecycled clears it when the
         * holder is pooled, so a reused holder starts unpinned until it is set again, for example
         * during onBindDecorationView.
         */
        private boolean isSticky;
        /**
         * View
         */
        public View itemView;

        /**
         * Internal
         */
        private int adapterPosition;

        /**
         * Set by findViewHolderAndLayout from the adapter's view type when the listener creates
         * the holder. It keys the pool and is kept across reuse.
         */
        private int mItemViewType;
        /**
         * In this class it is only ever cleared, when the holder enters the pool.
         */
        RecyclerView mOwnerRecyclerView;
        /**
         * Read by clearNestedRecyclerViewIfNotNested, which drops it unless the referenced view
         * sits inside itemView.
         */
        WeakReference<RecyclerView> mNestedRecyclerView;


        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getItemViewType() {
            return mItemViewType;
        }

        void resetInternal() {
            clearNestedRecyclerViewIfNotNested(this);
        }

        public void setSticky(boolean sticky) {
            isSticky = sticky;
        }
    }

    /**
     * inner view recycler
     */
    public class Recycler {
        /**
         * Keeps recycled headers per view type, at most five per type.
         */
        private RecycledViewPool mPool = new RecycledViewPool();

        /**
         * Returns null when no holder of that type is pooled, which makes findViewHolderAndLayout
         * ask the listener for a new one.
         */
        public ViewHolder getViewHolderByViewType(int type) {
            return mPool.getRecycledView(type);
        }

        /**
         * Strips per-use state before pooling: the nested reference, the accessibility delegate
         * and the owner, and with dispatchRecycled also the position and sticky flag.
         */
        void addViewHolderToRecycledViewPool(@NonNull ViewHolder holder, boolean dispatchRecycled) {
            clearNestedRecyclerViewIfNotNested(holder);
            ViewCompat.setAccessibilityDelegate(holder.itemView, null);
            if (dispatchRecycled) {
                dispatchViewRecycled(holder);
            }
            holder.mOwnerRecyclerView = null;
            mPool.putRecycledView(holder);
        }

        /**
         * Clears all view holders kept in the recycled view pool.
         */
        public void clear() {
            mPool.clearRecycledView();
        }
    }


    public class RecycledViewPool {
        private static final int DEFAULT_MAX_SCRAP = 5;

        /**
         * A stack of idle holders for one view type, together with its capacity.
         */
        class ScrapData {
            ArrayList<ViewHolder> mScrapHeap = new ArrayList<>();
            int mMaxScrap = DEFAULT_MAX_SCRAP;
        }

        SparseArray<ScrapData> mScrap = new SparseArray<>();

        public void putRecycledView(ViewHolder scrap) {
            final int viewType = scrap.getItemViewType();
            final ArrayList<ViewHolder> scrapHeap = getScrapDataForType(viewType).mScrapHeap;
            // When the heap is full the holder is not stored, so a sixth idle header of one type
            // is not kept.
            if (mScrap.get(viewType).mMaxScrap <= scrapHeap.size()) {
                return;
            }
            scrap.resetInternal();
            scrapHeap.add(scrap);
        }

        /**
         * Creates and registers an empty ScrapData on first use of a view type, so mScrap.get in
         * putRecycledView finds it right after.
         */
        private ScrapData getScrapDataForType(int viewType) {
            ScrapData scrapData = mScrap.get(viewType);
            if (scrapData == null) {
                scrapData = new ScrapData();
                mScrap.put(viewType, scrapData);
            }
            return scrapData;
        }

        public ViewHolder getRecycledView(int viewType) {
            final ScrapData scrapData = mScrap.get(viewType);
            if (scrapData != null && !scrapData.mScrapHeap.isEmpty()) {
                final ArrayList<ViewHolder> scrapHeap = scrapData.mScrapHeap;
                // Hands out the most recently pooled holder (last in, first out). Removing from
                // the end avoids shifting the list.
                return scrapHeap.remove(scrapHeap.size() - 1);
            }
            return null;
        }

        /**
         * Drops every heap along with its capacity, and getScrapDataForType recreates them lazily.
         */
        public void clearRecycledView() {
            mScrap.clear();
        }
    }

    /**
     * findViewHolderAndLayout takes reusable headers from here, and recycledView returns them.
     */
    private Recycler mRecycler = new Recycler();

    /**
     * An entry exists only while its header is built and not recycled. onDraw uses it to pick
     * which attached children get a header.
     */
    private Map<Integer, ViewHolder> decorationView = new ArrayMap<>();//decoration位置对应的viewholder
    /**
     * For example, a header at 4 followed by items 5 and 6 gives 4→4, 5→4 and 6→4. Only
     * notifyDataSetChanged removes entries.
     */
    private Map<Integer, Integer> mDecorationGroup = new ArrayMap<>();//记录对应的那个item承载了decoration以及位置对应关系
    private Paint mPaint;
    private Rect mDrawRect;

    /**
     * With a null listener, getItemOffsets returns at once and no header is ever built.
     */
    public StickyLayoutItemDecoration(OnItemDecorationListener onItemDecorationListener) {
        this.onItemDecorationListener = onItemDecorationListener;
    }

    private OnItemDecorationListener onItemDecorationListener;

    /**
     * 装饰作用（和item view的LayoutParams共用）
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Runs for each child during layout. Headers that scrolled away are recycled first, before
        // this child's own bookkeeping.
        if (onItemDecorationListener == null) {
            return;
        }
        recyclerView(view, parent);
        final int curPosition = parent.getChildAdapterPosition(view);
        if (parent.getAdapter() == null) return;

        // An ordinary item inherits the group of the position just above it, so groups spread
        // downward one position at a time. An item whose previous position was never recorded
        // stays without a group and gets no offset.
        if (!onItemDecorationListener.isDecorationItem(curPosition)) {
            //findInvisibleItemInLastRefreshArr

            if (mDecorationGroup.get(curPosition - 1) != null) {
                int groupId = mDecorationGroup.get(curPosition - 1);
                mDecorationGroup.put(curPosition, groupId);//【可见】同步附属同类item到当前
                // The group is known but its header was recycled, so it is built again to keep a
                // header available for onDrawOver.
                if (decorationView.get(groupId) == null) {
                    ViewHolder headerView = findViewHolderAndLayout(parent, groupId);
                    decorationView.put(groupId, headerView);//【不可见】说明之前被回收！
                }
            }
            return;
        }

        // A decoration item reuses or creates its header and maps to itself as the head of its
        // group.
        ViewHolder holder = findViewHolderAndLayout(parent, curPosition);
        if (holder == null) return;
        View headerView = holder.itemView;
        decorationView.put(curPosition, holder);
        mDecorationGroup.put(curPosition, curPosition);//【可见】同步附属同类item到当前

        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                // Reserves a gap above the item equal to the header's measured height, for example
                // 48 pixels. onDraw paints the header into that gap.
                outRect.set(0, headerView.getMeasuredHeight(), 0, 0);
            } else {
                // Horizontal lists reserve the header's measured width to the left instead.
                outRect.set(headerView.getMeasuredWidth(), 0, 0, 0);
            }
        }
    }

    /**
     * 回收可能已经废弃的decoration viewholder
     */
    private void recyclerView(View child, RecyclerView parent) {
        // Uses the header of this child's group as an anchor and walks upward from the position
        // just above it, recycling headers of earlier groups. It then takes the header right after
        // the last attached child and walks downward from it, recycling later ones.
        int childPosition = parent.getChildAdapterPosition(child);
        Integer groupId = mDecorationGroup.get(childPosition);
        if (groupId == null) {
            return;
        }
        StickyLayoutItemDecoration.ViewHolder lastRefreshedViewHolderItemView = decorationView.get(groupId);
        if (lastRefreshedViewHolderItemView == null) {
            return;
        }
        //回收上一个可能已经被废弃的absolute view item view[mark]
        recycledViewByPosition(lastRefreshedViewHolderItemView.adapterPosition - 1, true);//删除
        if (decorationView.isEmpty()) {
            return;
        }
        //findInvisibleItemInCurRefreshArr
        //回收当前被可能废弃的absolute view item view[mark]
        int lastChildPosition = parent.getChildAdapterPosition(parent.getChildAt(parent.getChildCount() - 1));
        StickyLayoutItemDecoration.ViewHolder currentRefreshedViewHolderItemView = decorationView.get(lastChildPosition + 1);
        if (currentRefreshedViewHolderItemView == null || currentRefreshedViewHolderItemView == lastRefreshedViewHolderItemView) {
            return;
        }
        recycledViewByPosition(currentRefreshedViewHolderItemView.adapterPosition, false);//删除
    }

    /**
     * Resolves the header in three steps: the holder already recorded for the position, then a
     * pooled holder of the adapter's view type, then a new one from the listener. The result is
     * rebound every time and stamped with the position. Under a linear layout manager it is also
     * measured to the parent's size less padding and laid out at the origin, so later draws only
     * need a canvas translation. Returns null only when the listener creates nothing.
     */
    private ViewHolder findViewHolderAndLayout(RecyclerView parent, int position) {
        ViewHolder holder = decorationView.get(position);
        if (holder == null) {
            int itemViewType = parent.getAdapter().getItemViewType(position);
            holder = mRecycler.getViewHolderByViewType(itemViewType);
            if (holder == null) {
                holder = (ViewHolder) onItemDecorationListener.onCreateStickLayoutView(parent, position);
                if (holder != null) holder.mItemViewType = itemViewType;
            }
        }
        if (holder == null) return null;
        onItemDecorationListener.onBindDecorationView(holder, position);
        holder.adapterPosition = position;//overwrite【记录对应关系】
        // Defaults to wrap_content so that getChildMeasureSpec below always has params to read.
        if (holder.itemView.getLayoutParams() == null) {
            holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();

            int widthSpec, heightSpec;
            // The size is unspecified along the scroll axis, so the header takes its natural
            // height (vertical) or width (horizontal), while the other axis matches the parent.
            if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
            }

            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), holder.itemView.getLayoutParams().width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), holder.itemView.getLayoutParams().height);

            holder.itemView.measure(childWidthSpec, childHeightSpec);
            holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
        }

        return holder;
    }

    /**
     * 虚位以待
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Paints the header of each attached decoration item just above that item.
        int childCount = parent.getChildCount();
        if (parent.getAdapter() == null) return;
        if (parent.getAdapter() == null) return;

        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(view);
            ViewHolder holder = decorationView.get(position);
            if (holder == null) continue;
            final View headerView = holder.itemView;
            if (headerView.getVisibility() == View.GONE) continue;
            if (mPaint == null) {
                mPaint = new Paint();
                mPaint.setColor(Color.TRANSPARENT);
            }
            if (mDrawRect == null) {
                mDrawRect = new Rect();
            }
            c.save();
            // Places the header's bottom edge at the child's top minus its top padding. For
            // example, top 200, header height 48 and padding 0 give a shift of 152, which fills
            // the gap getItemOffsets reserved. Only a vertical shift is applied.
            c.translate(0, view.getTop() - headerView.getMeasuredHeight() - view.getPaddingTop());
            headerView.draw(c);
            c.restore();
        }
    }

    /**
     * 回收之前当前被可能废弃的view（粘贴）
     */
    private void recycledViewByPosition(int resPosition, boolean up) {
        // Recurses position by position in one direction until a position has no recorded group.
        // Walking up recycles headers whose group lies below both pinned headers; walking down
        // recycles those above both. For example, with pinned headers at 10 and 20, groups 0 and 5
        // are recycled while group 15 is kept by either walk.
        Integer groupId = mDecorationGroup.get(resPosition);
        if (groupId == null || lastStickyViewHolder == null) return;

        if (up) {
            if (groupId < lastStickyViewHolder.adapterPosition && groupId < currentStickyViewHolder.adapterPosition) {
                ViewHolder headerView = decorationView.get(groupId);
                if (headerView != null) {
                    recycledView(headerView);
                }
            }
            recycledViewByPosition(resPosition - 1, up);
        } else {
            if (groupId > lastStickyViewHolder.adapterPosition && groupId > currentStickyViewHolder.adapterPosition) {
                ViewHolder headerView = decorationView.get(groupId);
                if (headerView != null) {
                    recycledView(headerView);
                }
            }

            recycledViewByPosition(resPosition + 1, up);
        }

    }

    /**
     * Draws the header of the first attached child's group at the top of the canvas, at its
     * laid-out origin. If the second attached child belongs to another group with a built header,
     * the pinned header is shifted up so its bottom meets that header's top. For example, height
     * 48 and a next-header top of 30 give a shift of -18. Only an unshifted draw updates the
     * last/current pinned pair.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() < 1) {
            return;
        }

        Integer nextGroupId = null;//参考下一个讨论那个头部固定

        View nextView = null;//每绘制一次都会改变
        if (parent.getChildCount() >= 2) {
            nextView = parent.getChildAt(1);
            int nextPosition = parent.getChildAdapterPosition(nextView);
            nextGroupId = mDecorationGroup.get(nextPosition);
        }

        int firstPosition = parent.getChildAdapterPosition(parent.getChildAt(0));//参考第一个讨论那个头部固定

        Integer groupId = mDecorationGroup.get(firstPosition);
        if (groupId == null) return;
        StickyLayoutItemDecoration.ViewHolder holder = decorationView.get(groupId);
        if (holder == null || !holder.isSticky) {
            return;
        }

        // Draws unshifted when there is a single child or when the child below is in the same
        // group.
        if (nextGroupId == null || groupId.equals(nextGroupId)) {
            holder.itemView.draw(c);
            if (currentStickyViewHolder != holder) {
                lastStickyViewHolder = currentStickyViewHolder;
                currentStickyViewHolder = holder;
            }
            return;
        }

        //下一组头部接近时把当前头部向上推出
        StickyLayoutItemDecoration.ViewHolder nextHolder = decorationView.get(nextGroupId);
        if (nextHolder != null) {
            int translateY = nextView.getTop() - nextHolder.itemView.getMeasuredHeight() - nextView.getPaddingTop();
            // Shifts only once the incoming header reaches the pinned header's bottom edge.
            if (translateY <= holder.itemView.getMeasuredHeight()) {
                c.save();
                c.translate(0, translateY - holder.itemView.getMeasuredHeight());
                holder.itemView.draw(c);
                c.restore();
                return;
            }
        }
        holder.itemView.draw(c);
        if (currentStickyViewHolder != holder) {
            lastStickyViewHolder = currentStickyViewHolder;
            currentStickyViewHolder = holder;
        }
    }

    /**
     * mDecorationGroup keeps its entries for this group, so getItemOffsets can notice the missing
     * header and build it again.
     */
    private void recycledView(ViewHolder viewHolder) {
        if (viewHolder == null) return;
        //移除做记录
        decorationView.remove(viewHolder.adapterPosition);
        //销毁viewholder对象复用
        mRecycler.addViewHolderToRecycledViewPool(viewHolder, true);
    }

    /**
     * Forgets every group mapping, built header and pooled holder, so the next layout pass builds
     * all headers again from the listener.
     */
    public void notifyDataSetChanged() {
        mDecorationGroup.clear();
        decorationView.clear();
        mRecycler.clear();
    }

    /**
     * Walks up the parents from the referenced view. Reaching itemView means it is nested in this
     * header and the reference is kept; otherwise, including when the weak reference is already
     * cleared, the reference is dropped.
     */
    private static void clearNestedRecyclerViewIfNotNested(@NonNull ViewHolder holder) {
        if (holder.mNestedRecyclerView != null) {
            View item = holder.mNestedRecyclerView.get();
            while (item != null) {
                if (item == holder.itemView) {
                    return;
                }
                ViewParent parent = item.getParent();
                if (parent instanceof View) {
                    item = (View) parent;
                } else {
                    item = null;
                }
            }
            holder.mNestedRecyclerView = null;
        }
    }

    /**
     * Leaves the pooled holder unpinned at position 0 until findViewHolderAndLayout binds it
     * again.
     */
    private void dispatchViewRecycled(@NonNull ViewHolder holder) {
        holder.adapterPosition = 0;
        holder.isSticky = false;
    }

    /**
     * Supplies the headers: which positions start a group, how to create a header and how to bind
     * it. A created holder is cast to this class's ViewHolder and may be reused from the pool for
     * any later position with the same adapter view type, with onBindDecorationView called again
     * each time.
     */
    public interface OnItemDecorationListener<T extends ViewHolder> {
        /**
         * 需要进行Decoration的下标
         *
         * @param position adapter position
         * @return true for decoration
         */
        boolean isDecorationItem(int position);

        //布局不允许有跟随adapter位置变动的参数
        T onCreateStickLayoutView(ViewGroup parent, int position);

        /**
         * @param position adapter position
         */
        void onBindDecorationView(T headViewHolder, int position);
    }

}
