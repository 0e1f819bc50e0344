/*
 * Plain stand-in for the unserved SVGAPlayer animation renderer (com.opensource.svgaplayer): an
 * ImageView that shows the drawable it was given and, when started, plays nothing but reports the
 * animation finished on the main thread, so the app's animation queue moves on.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SVGACallback callback;
    private int loops;

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onFinished();
            }
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /** Kept only; the stand-in plays no frames, so every start finishes after one turn. */
    public void setLoops(int loops) {
        this.loops = loops;
    }

    /** Reports onFinished once the caller's current work on the main thread is done. */
    public void startAnimation() {
        handler.removeCallbacks(finish);
        handler.post(finish);
    }
}
