/*
 * Draws a round press-and-hold button: a grey background circle, a lighter front disc inside it
 * and, while pressed, a green progress arc around the edge. A touch held more than 500 ms switches
 * touchStatus to STATUS_DOWN and runs a 300 ms animation that grows the background and shrinks the
 * front. The hold is detected on a later move or by the delayed stillPress check. Release or
 * cancel runs the reverse, and the listener hears of each change only when its animation finishes.
 * onMeasure must run before drawing or animating, because it sets the center and every radius that
 * onDraw, the touch handler and the animators share.
 */
package com.jalvatra.videosdk.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/* 进度按钮
* */
public class CircleProgressButton extends View {

    public static final int STATUS_NORMAL = 0;//该状态下正常显示按钮
    public static final int STATUS_DOWN = 1;//该状态下按钮开始长按显示动画
    /**
     * Both the animator's value range and its duration use this number, so the animated value runs
     * from 0 to 300 and nowLength / ANIM_DURATING_TIME is the fraction of the animation done.
     */
    private final int ANIM_DURATING_TIME = 300;//长按拍摄放大背景和缩小Frontground的动画时间
    Point center;//中心坐标
    private float mProgress;//视频当前进度
    private float mBgNowRadius;//背景Circle的当前半径
    private float mBgLargeRadius;//背景Circle最大半径
    private float mBgNormalRadius;//背景Circle正常半径
    private float mFrontNowRadius;//前景圆当前半径
    private float mFrontNormalRadius;//前景圆初始半径
    private float mFrontSmallRadius;//前景圆缩小后的半径
    /**
     * Holds STATUS_NORMAL or STATUS_DOWN. It is set by onTouchEvent and setStatues, and onDraw
     * reads it to choose between drawing the arc and drawing the animated circles.
     */
    private int touchStatus = 0;//当前触摸状态
    private RectF mProgressRectF;//Progress弧形区域
    /**
     * While true, onDraw draws only the two circles at the radii the animators write, with no
     * progress arc. It is cleared by the animator's last frame, or by onDraw once both radii sit
     * at their targets.
     */
    private boolean isShowingAnim = false;//是否处于动画状态
    private boolean isLongPress;//是否处于长按过程中
    private Paint mBackgroundCirclePaint;
    private Paint mProgressCirclePaint;
    private Paint mFrontgroundCirclePaint;
    private int progressColor;
    /**
     * Only one scale animator exists at a time: starting either animation cancels the running one,
     * and the new one carries on from the current radii.
     */
    ValueAnimator scaleAnim;
    private OnLongPressListener longPressListener;
    public CircleProgressButton(Context context) {
        super(context);
        initIfNeeded();
    }

    public CircleProgressButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initIfNeeded();
    }

    public CircleProgressButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initIfNeeded();
    }
    /**
     * Runs from every constructor. center is created here because onMeasure writes into it. The
     * progress paint strokes a 5 dp line, and onMeasure subtracts half of that width from the arc
     * radius.
     */
    private void initIfNeeded() {//初始化画笔
        center = new Point();

        if (mBackgroundCirclePaint == null) {
            mBackgroundCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mBackgroundCirclePaint.setColor(Color.parseColor("#dddddd"));
        }
        if (mFrontgroundCirclePaint == null) {//给前景圆画笔赋颜色
            mFrontgroundCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mFrontgroundCirclePaint.setColor(Color.parseColor("#f2f2f2"));
        }
        if (mProgressCirclePaint == null) {//给接收Progress位置和大小的画笔赋值
            mProgressCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            progressColor = Color.parseColor("#078d0d");
            mProgressCirclePaint.setColor(progressColor);
            mProgressCirclePaint.setStyle(Paint.Style.STROKE);
            mProgressCirclePaint.setStrokeWidth(CircleProgressButton.dp2px(getContext(), 5));//Progress圆弧的线宽
        }
    }
    // 用来设置进度条颜色
    public void setProgressColor(@ColorInt int progressColor) {
        this.progressColor = progressColor;
    }
    //设置进度条当前进度
    public void setProgress(float progress) {
        Log.d("11", "progress setProgress："+ mProgress);
        mProgress = progress;
        //最大值100，最小值0
        if (progress > 100) {
            mProgress = 100;
        } else if (progress < 0) {
            mProgress = 0.0f;
        }
        invalidate();
    }
    public float getProgress() {
        return mProgress;
    }
    //添加一个长按监听
    public void setLongPressListener(OnLongPressListener onLongPressListener) {
        this.longPressListener = onLongPressListener;
    }
    //绘制前的测量
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = getMeasuredHeight();
        int w = getMeasuredWidth();
        // The center is in the view's own coordinates, which onDraw's canvas uses: half the size.
        center.x = w / 2;
        center.y = h / 2;
        //背景Circle最大半径 = (宽高的最小值 - padding值) / 2
        mBgLargeRadius = (Math.min(getMeasuredHeight(), getMeasuredWidth()) - dp2px(getContext(), 3)) / 2;
        mBgNormalRadius = mBgLargeRadius - dp2px(getContext(), 10);
        //初始化时，背景Circle当前半径就等于正常半径
        mBgNowRadius = mBgNormalRadius;
        //前景圆半径 = 背景Circle初始半径 - padding值
        mFrontNowRadius = mBgNormalRadius - dp2px(getContext(), 10);
        //初始化时，前景圆初始半径等于当前半径
        mFrontNormalRadius = mFrontNowRadius;
        //小圆半径 = 前景圆初始半径 - padding值
        mFrontSmallRadius = mFrontNormalRadius - dp2px(getContext(), 5);
        //Progress最大半径 = 背景Circle最大半径 - Progress画笔宽度的一半
        float progressRadius = mBgLargeRadius - mProgressCirclePaint.getStrokeWidth() / 2;

        // The rectangle is reused on later measures and only its edges are moved, which keeps the
        // arc centered on the button.
        if (mProgressRectF == null) {
            //使Progress的圆心在按钮的圆心位置
            mProgressRectF = new RectF(center.x - progressRadius, center.y - progressRadius, center.x + progressRadius, center.y + progressRadius);
        } else {
            mProgressRectF.left = center.x - progressRadius;
            mProgressRectF.right = center.x + progressRadius;
            mProgressRectF.top = center.y - progressRadius;
            mProgressRectF.bottom = center.y + progressRadius;
        }
    }

    //绘制按钮
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isShowingAnim) {
            canvas.drawCircle(center.x, center.y, mBgNowRadius, mBackgroundCirclePaint);
            canvas.drawCircle(center.x, center.y, mFrontNowRadius, mFrontgroundCirclePaint);
            //绘制Progress
            mProgressCirclePaint.setColor(progressColor);
            // The arc starts at -90 degrees, the top, and sweeps clockwise by progress * 3.6, e.g.
            // 25 gives 90 degrees. When the button is not pressed, progress is reset to 0 and a
            // zero sweep is drawn, so the next press starts from an empty ring.
            if (STATUS_DOWN == touchStatus) {
                float angleProgress = (mProgress * 360) / (100);
                canvas.drawArc(mProgressRectF, -90, angleProgress, false, mProgressCirclePaint);
            } else {
                mProgress = 0;//未按下时Progress恢复为0
                canvas.drawArc(mProgressRectF, -90, mProgress, false, mProgressCirclePaint);
            }
        } else {
            //未被按下，背景Circle逐渐缩小
            //动画完成前一刻，将mBgNormalRadius的值设置给mBgNowRadius
            if (touchStatus == STATUS_NORMAL) {
                // These snaps let drawing end the animation too: once both radii reach their
                // resting values, the flag clears and the next frame draws the progress arc again.
                if (mBgNowRadius <= mBgNormalRadius) {
                    mBgNowRadius = mBgNormalRadius;
                }
                //动画完成前一刻，将mFrontNormalRadius的值设置给mFrontNowRadius
                if (mFrontNowRadius >= mFrontNormalRadius) {
                    mFrontNowRadius = mFrontNormalRadius;
                }
                //背景Circle和前景圆都动画完成后，将正常显示控制标识符设为false
                if (mBgNowRadius == mBgNormalRadius && mFrontNowRadius == mFrontNormalRadius) {
                    isShowingAnim = false;
                }
                //绘制背景Circle
                canvas.drawCircle(center.x, center.y, mBgNowRadius, mBackgroundCirclePaint);//背景
                //绘制前景圆
                canvas.drawCircle(center.x, center.y, mFrontNowRadius, mFrontgroundCirclePaint);//前景
            } else if (STATUS_DOWN == touchStatus) {//正在被按下
                //动画完成前一刻，将mBgLargeRadius的值设置给mBgNowRadius
                if (mBgNowRadius >= mBgLargeRadius) {
                    // Same snapping toward the pressed radii: the background is held to at most
                    // its large radius and the front to at least its small one.
                    mBgNowRadius = mBgLargeRadius;
                }
                //当前前景圆半径减至最小时
                if (mFrontNowRadius <= mFrontSmallRadius) {
                    mFrontNowRadius = mFrontSmallRadius;
                }
                //两个动画都完成后，将动画状态标识设置为false
                if (mBgNowRadius == mBgLargeRadius && mFrontNowRadius == mFrontSmallRadius) {
                    isShowingAnim = false;
                }
                //绘制背景Circle
                canvas.drawCircle(center.x, center.y, mBgNowRadius, mBackgroundCirclePaint);
                //绘制前景圆
                canvas.drawCircle(center.x, center.y, mFrontNowRadius, mFrontgroundCirclePaint);
            }
        }


    }

    /**
     * Converts dp to pixels with the display metrics and truncates, e.g. 10 dp at density 2.75 is
     * 27.5 and is returned as 27.
     */
    public static int dp2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());

    }
    //处理触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on down makes the later move, up and cancel events of the gesture reach
        // this view. stillPress is posted for 501 ms later in case the finger never moves.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            super.onTouchEvent(event);
            postDelayed(stillPress, 501);
            return true;
        } else if (touchStatus != STATUS_DOWN && event.getAction() == MotionEvent.ACTION_MOVE )
        {
            // The long press starts with the first move more than 500 ms after down, or with
            // stillPress when the finger stays put. isLongPress limits it to once per gesture.
            if (!isLongPress &&  (event.getEventTime() - event.getDownTime()) > 500){//长按500ms时间间隔后
                isLongPress = true;
                isShowingAnim = true;
                touchStatus = STATUS_DOWN;
                mBgNowRadius = mBgNormalRadius;//背景从正常半径开始放大
                mFrontNowRadius = mFrontNormalRadius;//前景从初始半径开始缩小
                startLongPressAnim();
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {//取消或抬起
            // Removing stillPress stops a short tap from later faking a long press. The shrink
            // runs only if a long press had started, and it begins from the fully pressed radii.
            removeCallbacks(stillPress);
            isLongPress = false;
            if (touchStatus != STATUS_NORMAL) {
                isShowingAnim = true;
                touchStatus = STATUS_NORMAL;
                mBgNowRadius = mBgLargeRadius;//背景从最大半径开始缩小
                mFrontNowRadius = mFrontSmallRadius;//前景从最小半径开始恢复
                stopLongPressAnim();
            }
        }
        return super.onTouchEvent(event);
    }
    // A finger held still sends no move, so the check is made once the 500 ms are up.
    private final Runnable stillPress = new Runnable() {
        @Override
        public void run() {
            // The synthetic event has downTime 0 and eventTime 501, so their difference passes the
            // 500 ms test whatever the real clock says. It does nothing if a long press is already
            // running, and it is recycled once handled.
            MotionEvent still = MotionEvent.obtain(0, 501, MotionEvent.ACTION_MOVE, center.x, center.y, 0);
            onTouchEvent(still);
            still.recycle();
        }
    };
    //触摸时的尺寸变换方法
    private void startLongPressAnim() {//触摸时，背景变大，前景变小
        // Cancelling the previous animator stops it from writing to the radii while the new one
        // runs.
        if (scaleAnim != null) {
            scaleAnim.cancel();
        }
        //背景从最小逐渐变大
        scaleAnim = ValueAnimator.ofInt(0, ANIM_DURATING_TIME);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int nowLength = (int) animation.getAnimatedValue();

                // Each frame adds the full gap, scaled by the animated value, to the current
                // radius, so the steps accumulate and the clamps below stop the growth. For
                // example, with a 20 px gap, a frame at value 150 grows the background by 20 * 150
                // / 300 = 10 px in that frame alone.
                mBgNowRadius = mBgNowRadius + (mBgLargeRadius - mBgNormalRadius) * nowLength / ANIM_DURATING_TIME;
                mFrontNowRadius = mFrontNowRadius - (mFrontNormalRadius - mFrontSmallRadius) * nowLength / ANIM_DURATING_TIME;

                //将背景和前景的半径限制在设定的值内
                if (mBgNowRadius >= mBgLargeRadius) {
                    mBgNowRadius = mBgLargeRadius;
                }
                if (mFrontNowRadius <= mFrontSmallRadius) {
                    mFrontNowRadius = mFrontSmallRadius;
                }

                // The frame at value 300 is the last one: it clears the animation flag and fires
                // onStartLongPress. Only the earlier frames request a redraw.
                if (nowLength < ANIM_DURATING_TIME) {
                    postInvalidate();
                } else {
                    isShowingAnim = false;
                    if (longPressListener != null) {
                        longPressListener.onStartLongPress();
                    }
                }
            }
        });
        scaleAnim.setDuration(ANIM_DURATING_TIME);
        scaleAnim.setInterpolator(new FastOutLinearInInterpolator());
        scaleAnim.start();
    }
    //停止触摸时的回归动画
    private void stopLongPressAnim() {//停止触摸时，背景变小，前景恢复
        if (scaleAnim != null) {
            scaleAnim.cancel();
        }

        scaleAnim = ValueAnimator.ofInt(0, ANIM_DURATING_TIME);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int nowLength = (int) animation.getAnimatedValue();

                // Mirror of the press animation: the background shrinks toward its normal radius
                // and the front grows back toward its initial radius, each clamped below.
                mBgNowRadius = mBgNowRadius - (mBgLargeRadius - mBgNormalRadius) * nowLength / ANIM_DURATING_TIME;
                mFrontNowRadius = mFrontNowRadius + (mFrontNormalRadius - mFrontSmallRadius) * nowLength / ANIM_DURATING_TIME;

                if (mBgNowRadius <= mBgNormalRadius) {
                    mBgNowRadius = mBgNormalRadius;
                }

                if (mFrontNowRadius >= mFrontNormalRadius) {
                    mFrontNowRadius = mFrontNormalRadius;
                }

                // The last frame clears the flag and reports onStopLongPress. The unconditional
                // postInvalidate after this still redraws on every frame, the last one included.
                if (nowLength < ANIM_DURATING_TIME) {
                    postInvalidate();
                } else {
                    isShowingAnim = false;//正常状态，动画锁未开启
                    if (longPressListener != null) {
                        longPressListener.onStopLongPress();
                    }
                }
                postInvalidate();
            }
        });
        scaleAnim.setDuration(ANIM_DURATING_TIME);//动画时间
        scaleAnim.setInterpolator(new FastOutLinearInInterpolator());

        scaleAnim.start();
    }
    //设置当前控件状态 （按下/未按下）
    public void setStatues(int status) {
        // Setting the same status does nothing. STATUS_DOWN runs the press animation, any other
        // change the shrink animation.
        if (touchStatus != status) {//与上次状态不同
            // Unlike the touch path, the radii are not reset first, so each animation starts from
            // wherever the circles currently are.
            touchStatus = status;
            if (status == STATUS_DOWN) {
                startLongPressAnim();
            } else {
                stopLongPressAnim();
            }
        }
    }


    /**
     * Called from the animators' last frames: onStartLongPress when the press animation completes,
     * and onStopLongPress when the release animation completes.
     */
    public interface OnLongPressListener {
        void onStartLongPress();
        void onStopLongPress();
    }

}
