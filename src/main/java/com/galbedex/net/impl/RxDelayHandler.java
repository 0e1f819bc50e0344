/*
 * Waits delay in unit with Observable.timer on the io scheduler, then calls doSomethingBackground
 * inside map. map passes on an Integer: the result itself when it is an Integer, otherwise 0. The
 * chain goes through RetrofitManager.rxTransformer with the optional lifecycle owner. Each
 * subscription is kept in a CompositeDisposable, so dispose before the timer fires cancels the
 * work, and once disposed, later execute calls do nothing. Each execute starts a new timer of its
 * own.
 */
package com.galbedex.net.impl;

import com.galbedex.net.retrofit.RetrofitManager;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 延迟 delay 之后在 io 线程执行 doSomethingBackground，再在主线程回调 onNext。
 * onNext 收到的是后台结果（结果不是 Integer 时收到 0）。
 * getDisposable 在 execute 之前就可以取得，dispose 它会取消尚未执行的任务。
 */
public abstract class RxDelayHandler<T> implements Disposable {

    private final long delay;
    private final TimeUnit unit;
    private final Object lifecycleOwner;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public RxDelayHandler(long delay, TimeUnit unit) {
        // Without an owner, nothing ties the task to a lifecycle, so only dispose stops it.
        this(delay, unit, null);
    }

    /**
     * @param lifecycleOwner RxAppCompatActivity 或 RxFragment 时绑定其生命周期，其他对象不绑定
     */
    public RxDelayHandler(long delay, TimeUnit unit, Object lifecycleOwner) {
        this.delay = delay;
        this.unit = unit;
        this.lifecycleOwner = lifecycleOwner;
    }

    /** 延迟结束后在 io 线程执行 */
    public abstract T doSomethingBackground();

    /** 在主线程收到后台结果 */
    public void onNext(Integer integer) {
    }

    public void onError(Throwable e) {
        e.printStackTrace();
    }

    public void onComplete() {
    }

    /** 取消这个任务用的 Disposable，就是 handler 自己 */
    public Disposable getDisposable() {
        return this;
    }

    public void execute() {
        // After dispose, no timer is started.
        if (disposables.isDisposed()) {
            return;
        }
        Observable.timer(delay, unit, Schedulers.io())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long tick) throws Exception {
                        Object result = doSomethingBackground();
                        // A null or String result reaches onNext as 0, and an Integer 5 as 5. An
                        // exception thrown in doSomethingBackground goes to onError.
                        return result instanceof Integer ? (Integer) result : 0;
                    }
                })
                .compose(RetrofitManager.<Integer>rxTransformer(lifecycleOwner))
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // A disposed composite disposes this subscription as soon as it is added.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        RxDelayHandler.this.onNext(integer);
                    }

                    @Override
                    public void onError(Throwable e) {
                        RxDelayHandler.this.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        RxDelayHandler.this.onComplete();
                    }
                });
    }

    @Override
    public void dispose() {
        disposables.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposables.isDisposed();
    }
}
