/*
 * Turns OkHttp's background callbacks into main-thread calls of three hooks: subclasses implement
 * _onResponse with the body text and may override _onFailure and _onFinished. Both entry points
 * first pick a lifecycle transformer from whichever owner was passed, then emit one value. A
 * failed body read, or an IOException thrown by _onResponse, ends in _onFailure. _onFinished
 * follows either path unless the owner's lifecycle event ends the stream first, in which case no
 * hook runs. Without an owner, the default failure report is a log line instead of a toast.
 */
package com.galbedex.base.model.net.callback;

import android.widget.Toast;

import com.debug.log.DebugLog;
import com.galbedex.net.tool.ExceptionUtl;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.Observable;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Adapts an OkHttp Callback. Each outcome is re-emitted through Observable.just and observed on AndroidSchedulers.mainThread()
 * before the subclass hooks run. Each constructor binds at most one lifecycle owner.
 */
public abstract class UICallback implements Callback {

    /**
     * At most one of these is set, by whichever constructor was used. When both are null, no
     * lifecycle binding is applied and _onFailure logs instead of toasting.
     */
    private RxAppCompatActivity rxActivity;
    private RxFragment rxFragment;

    /**
     * Gate for the default report in _onFailure. It starts true and nothing in this class assigns
     * it again.
     */
    private boolean showDefaultFailedMessage = true;

    public UICallback() {

    }

    public UICallback(RxAppCompatActivity rxActivity) {
        this.rxActivity = rxActivity;
    }

    public UICallback(RxFragment rxFragment) {
        this.rxFragment = rxFragment;
    }

    /**
     * OkHttp calls this off the main thread. It hops to the main thread and runs _onFailure, then
     * _onFinished, and the two branches differ only in whether the lifecycle transformer is
     * composed.
     */
    @Override
    public final void onFailure(final Call call, final IOException exception) {

        LifecycleTransformer<IOException> destroy = null;
        if (rxActivity != null) {
            destroy = rxActivity.bindUntilEvent(ActivityEvent.DESTROY);
        } else if (rxFragment != null) {
            // Bound to DESTROY_VIEW rather than the fragment's DESTROY, so a result that arrives
            // after the view is gone runs no hook.
            destroy = rxFragment.bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        }

        Observable<IOException> just = Observable.just(exception);
        if(destroy != null) {
            just.observeOn(AndroidSchedulers.mainThread()).compose(destroy).subscribe(new SimpleSubscriber<IOException>() {
                @Override
                public void onNext(IOException value) {
                    _onFailure(call, value);

                    _onFinished();
                }
            });
        }else {
            just.observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<IOException>() {
                @Override
                public void onNext(IOException value) {
                    _onFailure(call, value);

                    _onFinished();
                }
            });
        }
    }

    @Override
    public final void onResponse(final Call call, Response response) throws IOException {

        LifecycleTransformer<String> destroy = null;
        if (rxActivity != null) {
            destroy = rxActivity.bindUntilEvent(ActivityEvent.DESTROY);
        } else if (rxFragment != null) {
            destroy = rxFragment.bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        }
        // The whole body is read here, once, before delivery. An IOException here is delivered
        // through onFailure.
        String content;
        try {
            content = response.body().string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }

        if(destroy == null) {
            Observable<String> just = Observable.just(content);
            just.observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<String>() {
                // Set when _onResponse threw and onError has already run _onFinished.
                // Observable.just still completes after onNext returns, and this flag stops
                // onComplete from running _onFinished a second time.
                private boolean failed;

                @Override
                public void onNext(String result) {
                    try {
                        _onResponse(call, result);
                    } catch (IOException e) {
                        // Passed to onError below.
                        failed = true;
                        onError(e);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Only the original message is kept and call is passed as null, so _onFailure
                    // overrides must accept a null call.
                    _onFailure(null, new IOException(e.getMessage()));
                    _onFinished();
                }

                @Override
                public void onComplete() {
                    if (!failed) {
                        _onFinished();
                    }
                }
            });
        }else {
            // Here the transformer is composed before observeOn, which is the reverse of the order
            // used in onFailure.
            Observable<String> just = Observable.just(content).compose(destroy);
            just.observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<String>() {
                private boolean failed;

                @Override
                public void onNext(String result) {
                    try {
                        _onResponse(call, result);
                    } catch (IOException e) {
                        failed = true;
                        onError(e);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Unlike the branch without an owner, this wraps the message in a plain
                    // Exception rather than an IOException, and call is again null.
                    _onFailure(null, new Exception(e.getMessage()));
                    _onFinished();
                }

                @Override
                public void onComplete() {
                    if (!failed) {
                        _onFinished();
                    }
                }
            });
        }
    }

    /**
     * Gets the text from ExceptionUtl.catchTheError and shows it as a short toast on the activity,
     * else on the fragment's context, else writes it to DebugLog under the tag UICallback.
     */
    protected void _onFailure(Call call, Exception e) {
        if (!showDefaultFailedMessage) {
            return;
        }

        String message = ExceptionUtl.catchTheError(e);
        if (rxActivity != null) {
            Toast.makeText(rxActivity, message, Toast.LENGTH_SHORT).show();
        } else if (rxFragment != null) {
            Toast.makeText(rxFragment.getContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            DebugLog.log("UICallback", message);
        }
    }

    /**
     * Runs on the main thread with the whole body text. Throwing IOException routes to _onFailure
     * with a null call, followed by _onFinished.
     */
    protected abstract void _onResponse(Call call, String body) throws IOException;

    /**
     * No-op by default. Runs on the main thread after the success or failure hook, once for the
     * single emitted value.
     */
    public void _onFinished() {

    }

}
