/*
 * Shows dialogs one at a time from a FIFO queue. put enqueues a listener and, if no chain is
 * running, starts get, which waits for a usable current activity, then on the main thread polls
 * the next listener and calls onShow. The chain moves on when the listener reports dismissal, or
 * after a one-minute timeout that calls onShutDown; both paths call get again, and the chain ends
 * when a poll finds the queue empty. The running flag, queue, timeout task and single Timer are
 * static state, with flag and queue changes made under the class lock.
 */
package com.galbedex.base.model.net;

import android.app.Activity;

import com.galbedex.comment.util.ActivityManagerUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class SmDialogQueueManager {
    /**
     * Timeout task for the dialog currently shown; each countDown call replaces it.
     */
    private static TimerTask countDownTask;
    /**
     * True from the put that starts a chain until a poll finds the queue empty.
     */
    private static boolean sChainRunning;

    public interface OnDialogDismissListener{
        public void onDismiss();
    }
    public interface OnShowDialogListener{
        public void onShow(Activity activity,OnDialogDismissListener listener);
        public void onShutDown();
    }

    private static SmDialogQueueManager instance;
    private static LinkedBlockingQueue<OnShowDialogListener> mQueue = new LinkedBlockingQueue<>();
    private static Timer mTimer = new Timer();

    /**
     * Creates the single instance on first use, checking again under the class lock so two racing
     * callers receive the same object.
     */
    public static SmDialogQueueManager getInstance() {
        if (instance == null) {
            synchronized (SmDialogQueueManager.class) {
                if (instance == null) {
                    instance = new SmDialogQueueManager();
                }
            }
        }
        return instance;
    }
    private SmDialogQueueManager() {
    }

    public void put(final OnShowDialogListener listener, final boolean showInWelcomeView) {
        try {
            // A chain of get calls starts only when no chain is running. Otherwise the listener
            // waits until the running chain reaches it, and that chain keeps the flag it was
            // started with.
            synchronized (SmDialogQueueManager.class) {
                if (!sChainRunning) {
                    sChainRunning = true;
                    mQueue.put(listener);
                    get(showInWelcomeView);
                } else {
                    mQueue.put(listener);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void get(final boolean showInWelcomeView) {
        // Read once here and captured by the main-thread callback, which shows the dialog on this
        // activity.
        final Activity activity = ActivityManagerUtil.getScreenManager().currentActivity();
        // With no usable activity, get retries every 2 seconds on the Timer thread, and the chain
        // stays marked running the whole time.
        if (activity == null || activity.isFinishing()) {
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    get(showInWelcomeView);
                }
            }, 2000);
            return;
        }

        if (showInWelcomeView) {//需要在欢迎页展示的 dialog
            // Observable.just(0) with observeOn moves the poll and onShow onto the Android main
            // thread, whichever thread called get (the Timer thread after a retry or timeout).
            Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override public void accept(@NonNull Integer integer) throws Exception {
                    final OnShowDialogListener listener;
                    synchronized (SmDialogQueueManager.class) {
                        listener = mQueue.poll();
                        // An empty queue ends the chain; because the flag is cleared under the
                        // same lock put uses, a listener added concurrently is either polled by
                        // this chain or starts a new one.
                        if (listener == null) {
                            sChainRunning = false;
                        }
                    }
                    if (listener != null) {
                        countDown(listener,showInWelcomeView);
                        // Copied to a local so onDismiss cancels this dialog's own timeout, not
                        // one that a later countDown has since stored in the shared field.
                        final TimerTask task = countDownTask;
                        listener.onShow(activity, new OnDialogDismissListener() {
                            @Override public void onDismiss() {
                                task.cancel();
                                get(showInWelcomeView);
                            }
                        });
                    }
                }
            });
        } else {//需要在除欢迎页面的页面展示的 dialog
            // Matches on a substring of the fully qualified class name, so any activity whose name
            // contains WelcomeActivity is skipped, and get retries after 2 seconds.
            if (activity.getClass().getName().contains("WelcomeActivity")) {
                //是欢迎页不展示
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        get(showInWelcomeView);
                    }
                }, 2000);
            } else {//此时可展示的activity
                Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override public void accept(@NonNull Integer integer) throws Exception {
                        final OnShowDialogListener listener;
                        synchronized (SmDialogQueueManager.class) {
                            listener = mQueue.poll();
                            if (listener == null) {
                                sChainRunning = false;
                            }
                        }
                        if(listener!=null){
                            countDown(listener,showInWelcomeView);
                            final TimerTask task = countDownTask;
                            listener.onShow(activity, new OnDialogDismissListener() {
                                @Override public void onDismiss() {
                                    task.cancel();
                                    get(showInWelcomeView);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Arms a timeout of 1*60*1000 = 60000 ms for the dialog just shown, cancelling any earlier
     * timeout; if it fires before dismissal, onShutDown is called and get advances the chain from
     * the Timer thread.
     */
    private void countDown(final OnShowDialogListener listener, final boolean showInWelcomeView) {
        if(countDownTask!=null){
            countDownTask.cancel();
        }
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                if(listener!=null){
                    listener.onShutDown();
                }
                get(showInWelcomeView);
            }
        };
        mTimer.schedule(countDownTask, 1*60*1000);
    }
}
