/*
 * Small working replacement of the unserved Marqueen library (com.gongwen.marqueen), written from the
 * app's callers: turns data items into the views a MarqueeView cycles through.
 */
package com.gongwen.marqueen;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class MarqueeFactory<T extends View, E> {
    protected Context mContext;
    private final List<T> marqueeViews = new ArrayList<>();
    private MarqueeView marqueeView;

    public MarqueeFactory(Context context) {
        mContext = context;
    }

    /** Builds the view that shows one data item. */
    public abstract T generateMarqueeItemView(E data);

    /** Replaces the items with one view per data item and refreshes the view showing them. */
    public void setData(List<E> datas) {
        marqueeViews.clear();
        if (datas != null) {
            for (E data : datas) {
                marqueeViews.add(generateMarqueeItemView(data));
            }
        }
        if (marqueeView != null) {
            marqueeView.showItems();
        }
    }

    public List<T> getMarqueeViews() {
        return marqueeViews;
    }

    void attachTo(MarqueeView marqueeView) {
        this.marqueeView = marqueeView;
    }
}
