/*
 * Runs the subclass's doSomethingBackground once for each execute, through an Observable built
 * from a Callable. The chain passes through RetrofitManager.rxTransformer with the optional
 * lifecycle owner, and the result and terminal events go to the overridable onNext, onError and
 * onComplete. Each subscription is added to a CompositeDisposable, so the handler itself is the
 * cancel handle. dispose cancels those subscriptions, and once disposed, the handler ignores later
 * execute calls. Results travel wrapped in Result, so a null return still reaches onNext.
 */
package com.galbedex.net.impl;

import com.galbedex.net.retrofit.RetrofitManager;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 在 io 线程执行 doSomethingBackground，再在主线程把结果交给 onNext（结果可以为 null），
 * 出错时交给 onError。构造时传入 RxAppCompatActivity 或 RxFragment，页面销毁后不再回调。
 * 本身是 Disposable，dispose 后不再回调。
 */
public abstract class RxAsyncHandler<T> implements Disposable {

    private final Object lifecycleOwner;
    /**
     * A disposed CompositeDisposable disposes anything added to it, so a subscription that arrives
     * after dispose is cancelled at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public RxAsyncHandler() {
        this(null);
    }

    /**
     * @param lifecycleOwner RxAppCompatActivity 或 RxFragment 时绑定其生命周期，其他对象不绑定
     */
    public RxAsyncHandler(Object lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    /** 在 io 线程执行 */
    public abstract T doSomethingBackground();

    /** 在主线程收到 doSomethingBackground 的结果 */
    public void onNext(T t) {
    }

    /** 在主线程收到 doSomethingBackground 抛出的异常 */
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    public void onComplete() {
    }

    /** 取消这个任务用的 Disposable，就是 handler 自己；execute 之前就可以取得 */
    public Disposable getDisposable() {
        return this;
    }

    public void execute() {
        // Returns early after dispose, so no chain is built.
        if (disposables.isDisposed()) {
            return;
        }
        Observable.fromCallable(new Callable<Result<T>>() {
            @Override
            public Result<T> call() throws Exception {
                // A null return is wrapped and reaches onNext as null; an exception thrown here
                // goes to onError.
                return new Result<>(doSomethingBackground());
            }
        }).compose(RetrofitManager.<Result<T>>rxTransformer(lifecycleOwner))
                .subscribe(new Observer<Result<T>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeping the subscription here is what lets dispose cancel the work and
                        // its callbacks.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Result<T> result) {
                        RxAsyncHandler.this.onNext(result.value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        RxAsyncHandler.this.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        RxAsyncHandler.this.onComplete();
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

    /** RxJava 不允许 null 值，结果包一层再传 */
    private static final class Result<T> {
        /**
         * May be null; it is passed to onNext unchanged.
         */
        final T value;

        Result(T value) {
            this.value = value;
        }
    }
}
