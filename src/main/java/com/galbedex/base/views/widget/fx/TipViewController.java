/*
 * Shows a draggable floating button in its own WindowManager overlay window, tucks it partly past
 * the nearest side edge after a pause, and pulses two background images on a repeating timer.
 * show() inflates and adds the window once, then positions it and schedules the tuck. onTouch
 * moves the window on drags and fires the click listener on taps. When a drag is released, a
 * background thread steps the window sideways through myHandler before tucking it.
 * removePoppedViewAndClear disposes the timer, cancels both animators, removes the window and
 * notifies the dismiss handler. mParams holds the window position, read and written by touch
 * handling, the stepping thread and updateViewPosition.
 */
package com.galbedex.base.views.widget.fx;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galbedex.base.R;
import com.galbedex.comment.util.ScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * Receives every touch on the floating window and, through ViewContainer, its key events.
 */
final class TipViewController implements View.OnTouchListener,
        ViewContainer.KeyEventHandler {
    /**
     * Called from removePoppedViewAndClear after the window is removed, including when Back is
     * released.
     */
    interface ViewDismissHandler {
        void onViewDismiss();
    }

    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private ViewContainer mWholeView;
    /**
     * Two instances of the same animation resource, so each background image runs its own pulse
     * and fill-after keeps its final frame.
     */
    private Animation continueAnim1, continueAnim2;
    private ViewDismissHandler mViewDismissHandler;
    private View.OnClickListener onFloatClickListener;
    /**
     * Refreshed on every show(); movement below it on both axes between down and up counts as a
     * tap.
     */
    private int mTouchSlop;
    /**
     * Raw screen position at ACTION_DOWN, kept for the tap test; lastX/lastY follow each move for
     * per-event deltas.
     */
    private int firstX;
    private int firstY;
    private int lastX;
    private int lastY;
    /**
     * Set while the edge tuck runs; doAnimToOrigal only acts when one of them is set.
     */
    private boolean isEdgeLeft;
    private boolean isEdgeRight;
    private ValueAnimator edgeAnim, originalAnim;
    private ViewGroup viewContent;
    private ImageView iv, ivBg1, ivBg2;
    /**
     * True between ACTION_DOWN and ACTION_UP/CANCEL; a delayed tuck that fires during a touch is
     * skipped.
     */
    private boolean isOnTouch;
    private Disposable iv1Dis;

    /**
     * Bound to the looper of the thread that constructs the controller; applies the positions sent
     * by the pull-over thread on that thread.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateViewPosition(msg.arg1, msg.arg2);
        }
    };

    public TipViewController(Context context) {
        this.mContext = context;
        mWindowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
    }

    public void setViewDismissHandler(ViewDismissHandler handler) {
        this.mViewDismissHandler = handler;
    }

    public void setOnFloatClickListener(View.OnClickListener clickListener) {
        this.onFloatClickListener = clickListener;
    }

    /**
     * The view is built and added only when none exists; later calls just make it visible and
     * schedule a tuck toward the side x lies on.
     */
    public void show(int x, int y) {
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        if (mWholeView == null) {
            mWholeView = (ViewContainer) View.inflate(mContext, R.layout.layout_float, null);
            viewContent = (ViewGroup) mWholeView.findViewById(R.id.view_content);
            iv = (ImageView) mWholeView.findViewById(R.id.float_btn);
            ivBg1 = (ImageView) mWholeView.findViewById(R.id.float_bg);
            ivBg2 = (ImageView) mWholeView.findViewById(R.id.float_bg2);
            initAnim();
            mWholeView.setOnTouchListener(this);
            mWholeView.setKeyEventHandler(this);

            // TYPE_TOAST is used on API 19 to 24 inclusive, TYPE_PHONE otherwise; LEFT|TOP gravity
            // makes mParams.x/y offsets from the top-left corner.
            int type = WindowManager.LayoutParams.TYPE_PHONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                type = WindowManager.LayoutParams.TYPE_TOAST;
            }
            mParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.RGBA_8888);
            mParams.gravity = Gravity.LEFT | Gravity.TOP;
            try {
                mWindowManager.addView(mWholeView, mParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a freshly added window is moved here, so calling show(x, y) again does not
            // reposition an existing window.
            updateViewPosition(x, y);
        }
        mWholeView.setVisibility(View.VISIBLE);
        // Example: with a 1080 px wide screen, x = 1080 is not below 540, so the tuck goes right.
        if (x < ScreenUtils.getWidth(mContext) / 2) {
            doAnimToEdge(false);
        } else {
            doAnimToEdge(true);
        }
    }

    /**
     * x is the full width, which updateViewPosition clamps to width minus view width; y is a third
     * of the height, e.g. 640 on a 1920 px screen.
     */
    public void show() {
        show(ScreenUtils.getWidth(mContext),
                ScreenUtils.getHeight(mContext) / 3);
    }

    /**
     * Posting to ivBg1 defers the timer until the view's message queue runs it.
     */
    private void initAnim() {
        continueAnim1 = AnimationUtils.loadAnimation(mContext, R.anim.image_anim);
        continueAnim1.setFillEnabled(true);
        continueAnim1.setFillAfter(true);
        continueAnim2 = AnimationUtils.loadAnimation(mContext, R.anim.image_anim);
        continueAnim2.setFillEnabled(true);
        continueAnim2.setFillAfter(true);
        ivBg1.post(new Runnable() {

            @Override
            public void run() {
                // Ticks at 0 s, 4 s, 8 s…; each tick pulses ivBg1 at once and ivBg2 two seconds
                // later, so the two alternate 2 s apart. delay moves emissions off the main
                // thread, hence the second observeOn.
                Observable
                        .interval(0, 4000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers
                                .mainThread())
                        .map(new Function<Long, Long>() {
                            @Override
                            public Long apply(@NonNull Long aLong)
                                    throws Exception {
                                ivBg1.setImageResource(R.drawable.icon_fo);
                                ivBg1.startAnimation(continueAnim1);
                                return aLong;
                            }
                        }).delay(2000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers
                                .mainThread())
                        .subscribe(new Observer<Long>() {
                            @Override
                            public void onSubscribe(
                                    @NonNull Disposable d) {
                                // Kept so teardown can stop the timer.
                                iv1Dis = d;
                            }

                            @Override
                            public void onNext(
                                    @NonNull Long aLong) {
                                ivBg2.setImageResource(R.drawable.icon_fo);
                                ivBg2.startAnimation(continueAnim2);
                            }

                            @Override
                            public void onError(
                                    @NonNull Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }

        });
    }

    /**
     * Returns the current window offset once shown; before that, a third of the width and the full
     * height, e.g. (360, 1920) on 1080×1920.
     */
    public Point getParamsXY() {
        if (mParams != null) {
            return new Point(mParams.x, mParams.y);
        } else {
            Point point = new Point();
            if (mContext != null) {
                point.x = ScreenUtils.getWidth(mContext) / 3;
                point.y = ScreenUtils.getHeight(mContext);
            }
            return point;
        }
    }

    /**
     * Timer and animators are stopped before removal so their callbacks stop driving the removed
     * view. Nulling mWholeView makes the next show() inflate a new view with new params and makes
     * doAnimToEdge return early.
     */
    public void removePoppedViewAndClear() {
        if (iv1Dis != null) {
            iv1Dis.dispose();
        }
        if (edgeAnim != null) edgeAnim.cancel();
        if (originalAnim != null) {
            originalAnim.cancel();
        }
        if (mWindowManager != null && mWholeView != null) {
            try {
                mWindowManager.removeView(mWholeView);
            } catch (Exception e) {
            }
        }
        if (mViewDismissHandler != null) {
            mViewDismissHandler.onViewDismiss();
        }
        mWholeView = null;
    }

    /**
     * Returning true consumes the whole gesture, so down, move and up all reach this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isOnTouch = true;
                firstX = lastX = (int) event.getRawX();
                firstY = lastY = (int) event.getRawY();
                // Pulls a tucked button fully back on screen as soon as it is touched.
                doAnimToOrigal();
                break;
            case MotionEvent.ACTION_UP:
                isOnTouch = false;
                // Example: with a slop of 24 px, a 10 px wobble is a tap and calls the listener; a
                // 100 px drag snaps to a side instead.
                if (Math.abs(event.getRawX() - firstX) < mTouchSlop && Math.abs(event.getRawY() - firstY) < mTouchSlop) {
                    if (onFloatClickListener != null) {
                        onFloatClickListener.onClick(v);
                    }
                } else {
                    doPullOverAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses the delta since the previous event rather than the absolute position, so
                // clamping in updateViewPosition does not make the window jump.
                int dy = (int) (event.getRawY() - lastY);
                int dx = (int) (event.getRawX() - lastX);
                updateViewPosition(mParams.x + dx, mParams.y + dy);
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_CANCEL:
                isOnTouch = false;
                break;
        }
        return true;
    }

    /**
     * Picks the side from the window's centre, then sends one 50 px step every 10 ms until a
     * screen width's worth of steps is sent: 1080 px gives 22 steps. updateViewPosition clamps, so
     * the window stops at the edge.
     */
    private void doPullOverAnimation() {
        // 启动线程，平移view;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Holds the full screen width; the side test compares against half of it.
                int centerOfScreen = ScreenUtils.getWidth(mContext);
                // Horizontal centre of the window in screen coordinates.
                int wndMoveDis = mParams.x + mWholeView.getMeasuredWidth() / 2;
                int targetX = mParams.x;
                if (wndMoveDis >= centerOfScreen / 2) {
                    wndMoveDis = centerOfScreen;
                    while (wndMoveDis > 0) {
                        Message msg = Message.obtain();
                        targetX += 50;
                        msg.arg1 = targetX;
                        msg.arg2 = mParams.y;
                        myHandler.sendMessage(msg);
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        wndMoveDis -= 50;
                    }
                    // Called on this background thread; doAnimToEdge only schedules work through
                    // the view's postDelayed.
                    doAnimToEdge(true);
                } else {
                    wndMoveDis = centerOfScreen;
                    while (wndMoveDis > 0) {
                        Message msg = Message.obtain();
                        targetX -= 50;
                        msg.arg1 = targetX;
                        msg.arg2 = mParams.y;
                        myHandler.sendMessage(msg);
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        wndMoveDis -= 50;
                    }
                    doAnimToEdge(false);
                }
            }
        }).start();
    }

    /**
     * Waits 1 s, then slides the content 30 dp past the chosen edge in 150 ms: positive
     * translation for right, negative for left.
     */
    private void doAnimToEdge(final boolean right) {
        // && binds tighter than ||, so this returns when a tuck is running or when there is no
        // view.
        if (edgeAnim != null && edgeAnim.isRunning() || mWholeView == null) {
            return;
        }
        mWholeView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Checked again after the delay because a tuck may have started, or a touch begun,
                // in the meantime.
                if (edgeAnim != null && edgeAnim.isRunning()) {
                    return;
                } else {
                    if (isOnTouch) {
                        return;
                    }
                    edgeAnim = ValueAnimator.ofInt(0, ScreenUtils.dp2px(mContext, 30)).setDuration(150);
                    edgeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (Integer) animation.getAnimatedValue();
                            Log.d("tag", "value:" + value);
                            if (right) {
                                viewContent.setTranslationX(value);
                                isEdgeRight = true;
                            } else {
                                viewContent.setTranslationX(-value);
                                isEdgeLeft = true;
                            }

                        }
                    });
                    edgeAnim.start();
                }
            }
        }, 1000);
    }

    /**
     * Cancels a running tuck and animates from wherever the translation stopped back to 0 in 150
     * ms, so a half-finished tuck returns smoothly.
     */
    private void doAnimToOrigal() {
        if (isEdgeLeft || isEdgeRight) {
            if (edgeAnim != null) {
                edgeAnim.cancel();
            }
            if (isEdgeLeft) {
                isEdgeLeft = false;
            }
            if (isEdgeRight) {
                isEdgeRight = false;
            }
            originalAnim = ValueAnimator.ofInt((int) viewContent.getTranslationX(), 0)
                    .setDuration(150);
            originalAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    viewContent.setTranslationX(value);
                }
            });
            originalAnim.start();
        }
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        // Only the release of Back dismisses, so the press and release of one gesture do not tear
        // the window down twice.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            removePoppedViewAndClear();
        }
    }

    /**
     * Clamps to [0, screen size − measured view size] on each axis: with a width of 1080 and a 150
     * px view, x = 1100 becomes 930 and x = −20 becomes 0. Layout errors are swallowed.
     */
    private void updateViewPosition(int x, int y) {
        mParams.x = x < 0 ? 0 : x;
        mParams.y = y < 0 ? 0 : y;
        if (mWholeView != null) {
            if (mParams.y > ((ScreenUtils.getHeight(mContext)) - mWholeView
                    .getMeasuredHeight())) {
                mParams.y = ((ScreenUtils.getHeight(mContext)) - mWholeView.getMeasuredHeight());
            }
            if (mParams.x > ((ScreenUtils.getWidth(mContext)) - mWholeView.getMeasuredWidth())) {
                mParams.x = ((ScreenUtils.getWidth(mContext)) - mWholeView.getMeasuredWidth());
            }
            try {
                mWindowManager.updateViewLayout(mWholeView, mParams);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Decodes the file once as a check and again to display it; when decoding yields null, the
     * whole window is hidden. iv and mWholeView exist only after show().
     */
    void setImageLoacolUrl(String loacolImageUrl) {
        if (BitmapFactory.decodeFile(loacolImageUrl) != null) {
            iv.setImageBitmap(BitmapFactory.decodeFile(loacolImageUrl));
            mWholeView.setVisibility(View.VISIBLE);
        } else {
            Log
                    .d("tag", "loacolImageUrl空");
            mWholeView.setVisibility(View.GONE);
        }

    }

}
