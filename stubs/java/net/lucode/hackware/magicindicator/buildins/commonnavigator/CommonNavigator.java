/*
 * Small working replacement of the unserved MagicIndicator library (net.lucode.hackware.magicindicator),
 * written from the app's callers: a horizontally scrolling row of the adapter's titles with its
 * indicator drawn under them. It follows the page events the MagicIndicator hands it.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, where CommonNavigator implements IPagerNavigator and MagicIndicator takes
 * any such navigator, this class stands alone and MagicIndicator takes only it.
 */
public class CommonNavigator extends FrameLayout {
    private final HorizontalScrollView scrollView;
    private final FrameLayout content;
    private final LinearLayout titleRow;
    private final List<View> titleViews = new ArrayList<>();
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    /** How far each title is selected, from 0 (not at all) to 1 (its page fills the pager). */
    private float[] selectedAmounts = new float[0];
    private int selectedIndex;
    private float lastScrollPosition;

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        content = new FrameLayout(context);
        titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(titleRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        scrollView.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    /** Builds the titles and the indicator from the adapter right away. */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        // The library builds the titles when the navigator is attached to its MagicIndicator and
        // builds them again on the adapter's notifyDataSetChanged. This adapter has no such call,
        // so a changed count shows only after another setAdapter.
        this.adapter = adapter;
        rebuild();
    }

    private void rebuild() {
        titleRow.removeAllViews();
        titleViews.clear();
        if (indicator instanceof View) {
            content.removeView((View) indicator);
        }
        indicator = null;
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            titleViews.add(title);
            titleRow.addView(title, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if (adapter != null) {
            indicator = adapter.getIndicator(getContext());
        }
        if (indicator instanceof View) {
            // Added first, so the titles draw over it.
            content.addView((View) indicator, 0,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (indicator != null) {
            indicator.onTitleViewsProvided(new ArrayList<>(titleViews));
        }
        selectedAmounts = new float[count];
        if (count > 0) {
            onPageSelected(Math.min(selectedIndex, count - 1));
        }
    }

    public void onPageSelected(int position) {
        int count = titleViews.size();
        if (position < 0 || position >= count) {
            return;
        }
        selectedIndex = position;
        lastScrollPosition = position;
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titleViews.get(i);
            if (i == position) {
                title.onSelected(i, count);
                selectedAmounts[i] = 1f;
            } else {
                title.onDeselected(i, count);
                selectedAmounts[i] = 0f;
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
        scrollToTitles(position, 0f);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = titleViews.size();
        if (position < 0 || position >= count) {
            return;
        }
        float scrollPosition = position + positionOffset;
        boolean leftToRight = scrollPosition >= lastScrollPosition;
        lastScrollPosition = scrollPosition;
        for (int i = 0; i < count; i++) {
            float amount;
            if (i == position) {
                amount = 1f - positionOffset;
            } else if (i == position + 1) {
                amount = positionOffset;
            } else {
                amount = 0f;
            }
            if (amount == selectedAmounts[i]) {
                continue;
            }
            IPagerTitleView title = (IPagerTitleView) titleViews.get(i);
            if (amount > selectedAmounts[i]) {
                title.onEnter(i, count, amount, leftToRight);
            } else {
                title.onLeave(i, count, 1f - amount, leftToRight);
            }
            selectedAmounts[i] = amount;
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        scrollToTitles(position, positionOffset);
    }

    /** Keeps the title under the pager's current scroll position centred in the row. */
    private void scrollToTitles(int position, float positionOffset) {
        if (titleViews.isEmpty() || scrollView.getWidth() == 0) {
            return;
        }
        View current = titleViews.get(position);
        View next = titleViews.get(Math.min(position + 1, titleViews.size() - 1));
        float currentCenter = (current.getLeft() + current.getRight()) / 2f;
        float nextCenter = (next.getLeft() + next.getRight()) / 2f;
        float center = currentCenter + (nextCenter - currentCenter) * positionOffset;
        scrollView.scrollTo((int) (center - scrollView.getWidth() / 2f), 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            scrollToTitles(selectedIndex, 0f);
        }
    }
}
