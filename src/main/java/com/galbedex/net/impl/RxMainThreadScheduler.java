/*
 * The handler is itself the Observer: execute emits a single 0, moves to the Android main thread
 * with observeOn, and subscribes this, so onNext(0) and then onComplete run on the main thread.
 * onSubscribe ignores the Disposable, so a scheduled run cannot be cancelled.
 */
package com.galbedex.net.impl;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * 把一段代码（onNext）放到主线程执行。每次 execute 都会在主线程回调一次 onNext(0)，
 * 同一个实例可以反复 execute。
 */
public abstract class RxMainThreadScheduler implements Observer<Integer> {

    public void execute() {
        Observable.just(0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
