/*
 * Small working replacement of the unserved Marqueen library (com.gongwen.marqueen), written from the
 * app's callers: a ViewFlipper that shows its factory's item views one after another, each sliding up
 * into place, looping while there is more than one.
 */
package com.gongwen.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

public class MarqueeView extends ViewFlipper {
    private static final int SLIDE_MILLIS = 500;
    private static final int SHOW_MILLIS = 3000;

    private MarqueeFactory<?, ?> factory;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(SHOW_MILLIS);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(SLIDE_MILLIS);
        return animation;
    }

    /** Shows the factory's items now and again whenever its data is set. */
    public void setMarqueeFactory(MarqueeFactory<?, ?> factory) {
        if (this.factory != null) {
            this.factory.attachTo(null);
        }
        this.factory = factory;
        if (factory != null) {
            factory.attachTo(this);
        }
        showItems();
    }

    void showItems() {
        stopFlipping();
        removeAllViews();
        if (factory == null) {
            return;
        }
        for (View item : factory.getMarqueeViews()) {
            addView(item);
        }
        if (getChildCount() > 1) {
            startFlipping();
        }
    }
}
