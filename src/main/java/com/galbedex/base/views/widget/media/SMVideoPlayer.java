/*
 * Hooks two superclass callbacks and reports to one optional listener. The UI state setter turns
 * state transitions into start, pause and stop events. The control visibility setter reports when
 * the bottom control bar appears or disappears.
 */
package com.galbedex.base.views.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * 课程、动态里的视频播放器：在 JCVideoPlayerStandard 的基础上，
 * 把开始、暂停、结束以及控制栏的显示/隐藏通知给 {@link OnVideoStateChangedListener}。
 */
public class SMVideoPlayer extends JCVideoPlayerStandard {

    private OnVideoStateChangedListener onVideoStateChangedListener;
    /**
     * Last reported bottom-bar visibility. It starts false, so the first visible bottom bar
     * reports onControllerShow.
     */
    private boolean controllerShowing;

    public interface OnVideoStateChangedListener {
        /** 控制栏显示 */
        void onControllerShow();

        /** 控制栏隐藏 */
        void onControllerHide();

        /** 开始播放 */
        void onStart();

        /** 播放结束（或出错、被停止） */
        void onStop();

        /** 暂停 */
        void onPause();
    }

    public SMVideoPlayer(Context context) {
        super(context);
    }

    public SMVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVideoStateChangedListener(OnVideoStateChangedListener listener) {
        this.onVideoStateChangedListener = listener;
    }

    @Override
    public void setUiWitStateAndScreen(int state) {
        // Saved before the super call so the transition is judged against the state the superclass
        // leaves in currentState. When there is no listener, or the new state equals the old one,
        // nothing is reported.
        int oldState = currentState;
        super.setUiWitStateAndScreen(state);
        if (onVideoStateChangedListener == null || oldState == currentState) {
            return;
        }
        switch (currentState) {
            case CURRENT_STATE_PLAYING:
                // Coming back to playing after buffering is not a new start, so onStart is skipped
                // in that case.
                if (oldState != CURRENT_STATE_PLAYING_BUFFERING_START) {
                    onVideoStateChangedListener.onStart();
                }
                break;
            case CURRENT_STATE_PAUSE:
                onVideoStateChangedListener.onPause();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
            case CURRENT_STATE_ERROR:
                onVideoStateChangedListener.onStop();
                break;
            case CURRENT_STATE_NORMAL:
                // Going back to the normal state counts as a stop only from playing, paused or
                // buffering; from any other state it reports nothing.
                if (oldState == CURRENT_STATE_PLAYING || oldState == CURRENT_STATE_PAUSE
                        || oldState == CURRENT_STATE_PLAYING_BUFFERING_START) {
                    onVideoStateChangedListener.onStop();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setAllControlsVisible(int topCon, int bottomCon, int startBtn, int loadingPro,
                                      int thumbImg, int coverImg, int bottomPro) {
        super.setAllControlsVisible(topCon, bottomCon, startBtn, loadingPro, thumbImg, coverImg, bottomPro);
        // Only the bottom bar's visibility is treated as the controller state, and only changes
        // are reported; e.g. VISIBLE twice in a row fires onControllerShow once.
        boolean showing = bottomCon == View.VISIBLE;
        if (onVideoStateChangedListener != null && showing != controllerShowing) {
            controllerShowing = showing;
            if (showing) {
                onVideoStateChangedListener.onControllerShow();
            } else {
                onVideoStateChangedListener.onControllerHide();
            }
        }
    }
}
