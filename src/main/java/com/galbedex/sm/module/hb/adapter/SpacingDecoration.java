/*
 * Computes spacing around each RecyclerView item from a SpacingConfig looked up by the item's view
 * type. For each child it reads span index, span size, span count and orientation from a
 * GridLayoutManager or StaggeredGridLayoutManager, and falls back to one span and vertical for any
 * other layout manager. It then checks whether the item starts or ends a run of items of the same
 * type. Finally it splits the cross-axis spacing across spans so that columns get equal total
 * offsets. A null map, or a type with no entry, leaves outRect as it was passed in.
 */
package com.galbedex.sm.module.hb.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * Keyed by adapter view type.
     */
    private SparseArray<SpacingConfig> configs;

    public SpacingDecoration(SparseArray<SpacingConfig> configs) {
        this.configs = configs;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int viewType = adapter.getItemViewType(position);
        int spanCount = 1;
        int orientation = 1;

        if (configs != null) {
            SpacingConfig conf = configs.get(viewType);
            // Items whose type has no config return early and get no spacing from this decoration.
            if (conf == null) return;
            int spanIndex = 0;
            int spanSize = 1;
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                spanSize = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanSize();
                GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
                spanCount = gridLayoutManager.getSpanCount();
                orientation = gridLayoutManager.getOrientation();
            } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) parent.getLayoutManager();
                spanCount = staggeredGridLayoutManager.getSpanCount();
                // A full-span staggered item takes all spanCount spans.
                spanSize = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).isFullSpan() ? spanCount : spanSize;
                orientation = staggeredGridLayoutManager.getOrientation();
            }
            final int lastPosition = position > 0 ? position - 1 : -1;
            final int nextPosition = position < adapter.getItemCount() - 1 ? position + 1 : -1;
            // topPosition is the item just before the first cell of this row. With 3 spans,
            // position 7 at spanIndex 1 gives 5. The value is -1 when there is no earlier row.
            final int topPosition = position > spanIndex ? position - (1 + spanIndex) : -1;
            // bottomPosition steps to the next row. With 3 spans, position 7 at spanIndex 1 gives
            // 9. The value is -1 past the end of the list.
            final int bottomPosition = position < adapter.getItemCount() - (spanCount - spanIndex) ? position + (spanCount - spanIndex) : -1;

            // The item counts as a top edge unless both the previous item and the item in the row
            // above share its view type. This makes the first item of each type run an edge.
            boolean isTopEdge = !(position != 0 && lastPosition != -1 && viewType == adapter.getItemViewType(lastPosition) && topPosition != -1 && viewType == adapter.getItemViewType(topPosition));
            boolean isBottomEdge = !(position != adapter.getItemCount() - 1 && nextPosition != -1 && viewType == adapter.getItemViewType(nextPosition) && bottomPosition != -1 && viewType == adapter.getItemViewType(bottomPosition));
            int left = 0, top = 0, right = 0, bottom = 0;
            if (orientation == GridLayoutManager.VERTICAL) {
                if (conf.hasHorizontalEdge()) {
                    // With outer edges, the spacing is shared so that each cell's offsets sum to
                    // s*(n+1)/n. For s=30 and n=3, spans 0, 1 and 2 get left 30/20/10 and right
                    // 10/20/30. This gives 30 at both outer edges and 30 in every gap.
                    left = (spanCount - spanIndex) * conf.getHorizontalSpacing() / spanCount;
                    right = (spanIndex + (spanSize - 1) + 1) * conf.getHorizontalSpacing() / spanCount;
                } else {
                    // Without outer edges, s=30 and n=3 give left 0/10/20 and right 20/10/0. The
                    // outer sides get nothing and every gap is still 30.
                    left = conf.getHorizontalSpacing() * spanIndex / spanCount;
                    right = conf.getHorizontalSpacing() * (spanCount - (spanIndex + spanSize - 1) - 1) / spanCount;
                }
                if (isTopEdge && conf.hasVerticalEdge())
                    top = conf.getVerticalSpacing();
                else
                    top = 0;

                // Each item that is not a bottom edge gets the full vertical spacing below it, so
                // the gap between rows comes from the upper item. The final row gets bottom
                // spacing only when vertical edges are enabled.
                if (isBottomEdge) {
                    if (conf.hasVerticalEdge())
                        bottom = conf.getVerticalSpacing();
                    else
                        bottom = 0;
                } else {
                    bottom = conf.getVerticalSpacing();
                }
            } else {
                // Horizontal orientation swaps the axes: spans stack top to bottom, and run edges
                // lie on the left and right.
                if (conf.hasVerticalEdge()) {
                    top = (spanCount - spanIndex) * conf.getVerticalSpacing() / spanCount;
                    bottom = (spanIndex + (spanSize - 1) + 1) * conf.getVerticalSpacing() / spanCount;
                } else {
                    top = conf.getVerticalSpacing() * spanIndex / spanCount;
                    bottom = conf.getVerticalSpacing() * (spanCount - (spanIndex + spanSize - 1) - 1) / spanCount;
                }

                if (isTopEdge && conf.hasHorizontalEdge())
                    left = conf.getHorizontalSpacing();
                else
                    left = 0;

                if (isBottomEdge) {
                    if (conf.hasHorizontalEdge())
                        right = conf.getHorizontalSpacing();
                    else
                        right = 0;
                } else {
                    right = conf.getHorizontalSpacing();
                }
            }
            outRect.set(left, top, right, bottom);
        }
    }

    public static class SpacingConfig {
        private int verticalSpacing, horizontalSpacing;
        private boolean horizontalEdge,verticalEdge;

        /**
         * Argument order is vertical spacing, horizontal spacing, vertical edge, horizontal edge.
         * In a vertical list, hasHorizontalEdge controls the outer left and right spacing.
         */
        public SpacingConfig(int vSpacing, int hSpacing, boolean hasVerticalEdge, boolean hasHorizontalEdge) {
            horizontalSpacing = hSpacing;
            verticalSpacing = vSpacing;
            verticalEdge = hasVerticalEdge;
            horizontalEdge= hasHorizontalEdge;
        }

        public int getVerticalSpacing() {
            return verticalSpacing;
        }

        public int getHorizontalSpacing() {
            return horizontalSpacing;
        }

        public boolean hasVerticalEdge() {
            return verticalEdge;
        }

        public boolean hasHorizontalEdge() {
            return horizontalEdge;
        }
    }
}
