package com.galbedex.base.model.net.callback;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.galbedex.base.views.impl.IView;
import com.galbedex.net.tool.ExceptionUtl;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.net.ConnectException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 界面 的默认回调
 * <p>
 * Activity,Fragment get data from network should use this callback
 * You can use this class to deal with the default error,
 * show empty page,show error page if u need.
 * 如果this methid 提供的data not match you need
 * You can copy this file to u project,write your own callback,extends {@link Callback}
 *
 * @param <T> 请求结果的泛型
 */
public abstract class OkHttpUICallBack<T> implements Callback {

    private Context mContext;
    private Class<T> entityClass;
    private boolean isShowDefaultFailedMessage = true;//是否显示默认Toast(失败)
    private RxAppCompatActivity rxActivity;
    private RxFragment rxFragment;
    private IView mView;

    /**
     * 构造函数
     */
    public OkHttpUICallBack() {
        // Reads T from the direct superclass's type argument, so instances must come from a
        // subclass that names a concrete class, such as an anonymous OkHttpUICallBack<Foo>. A raw
        // subclass, or a parameterized T such as List<Foo>, fails this cast during construction.
        entityClass = (Class<T>) ((ParameterizedType) getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * activty or fragment(support-v4 的 RxFragment,不支持android.fragment)
     *
     * @param activityOrFragment object
     */
    public OkHttpUICallBack(@NonNull Object activityOrFragment) {
        this();
        // mView stays null unless the argument is an IView. Only RxAppCompatActivity or a support-v4
        // RxFragment get a lifecycle binding and a context.
        if (activityOrFragment instanceof IView)
            mView = (IView) activityOrFragment;


        if (activityOrFragment instanceof RxAppCompatActivity) {
            rxActivity = (RxAppCompatActivity) activityOrFragment;
            mContext = rxActivity;
        } else if (activityOrFragment instanceof RxFragment) {
            rxFragment = (RxFragment) activityOrFragment;
            mContext = rxFragment.getContext();
        }


    }


    /**
     * OkHttp的回调接口(可在此方法下action UI)
     *
     * @param call     call
     * @param response response
     * @throws IOException IOException
     */
    public abstract void _onResponse(Call call, T response) throws IOException;

    @Override
    public final void onResponse(final Call call, Response response) throws IOException {
        LifecycleTransformer rxComponent = null;
        // The activity binding wins when both are set. The activity is bound until DESTROY, and
        // rxFragment until DESTROY_VIEW.
        if (rxActivity != null)
            rxComponent = rxActivity.bindUntilEvent(ActivityEvent.DESTROY);
        else if (rxFragment != null)
            rxComponent = rxFragment.bindUntilEvent(FragmentEvent.DESTROY_VIEW);


        // A failed body read goes to onFailure: OkHttp does not call onFailure after onResponse.
        final String json;
        try {
            json = response.body().string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }

        SimpleSubscriber<T> simpleSubscriber = new SimpleSubscriber<T>() {
            @Override
            public void onComplete() {
                _onFinished();
            }

            @Override
            public void onError(Throwable e) {
                // Server and parse errors arrive here, so _onFailure receives a null call on this
                // path.
                _onFailure(null, e);
                _onFinished();
            }

            @Override
            public void onNext(T value) {
                try {
                    _onResponse(call, value);
                } catch (IOException e) {
                    // onNext cannot throw a checked exception, so the IOException goes to the
                    // failure callback here and onComplete still runs _onFinished.
                    _onFailure(call, e);
                }
            }
        };

        Observable<String> observable = Observable.just(json);
        if (rxComponent != null) {
            observable = observable.compose(rxComponent);
        }
        // flatMap runs on the calling thread because no subscribeOn is applied. Only the results
        // move to the main thread.
        observable.flatMap(getFlatMapFunc())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(simpleSubscriber);
    }

    /**
     * this method is called if request failure
     *
     * @param e the Throwable from OKhttp callback
     */
    @Override
    public final void onFailure(final Call call, final IOException e) {
        LifecycleTransformer rxComponent = null;
        if (rxActivity != null)
            rxComponent = rxActivity.bindUntilEvent(ActivityEvent.DESTROY);
        else if (rxFragment != null)
            rxComponent = rxFragment.bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        if (rxComponent != null) {
            // compose sits after observeOn, so the lifecycle binding governs the main-thread
            // delivery. When the bound event comes first, _onFailure and _onFinished do not run.
            Observable.just(e)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(rxComponent)
                    .subscribe(new SimpleSubscriber<IOException>() {
                        @Override
                        public void onNext(IOException e) {
                            _onFailure(call, e);
                            _onFinished();
                        }
                    });
        } else {
            Observable.just(e)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<IOException>() {
                        @Override
                        public void onNext(IOException e) {
                            _onFailure(call, e);
                            _onFinished();
                        }
                    });
        }
    }

    /**
     * 设置不需要默认的错误显示信息
     *
     * @return ThisMethord
     */
    public Callback unShowDefaultMessage() {
        // Returns this typed as Callback, so the call can be chained straight into a place that
        // expects an OkHttp Callback.
        isShowDefaultFailedMessage = false;
        return this;
    }

    /**
     * 默认Finished 动作
     * this method is at the very end of OKHTTP callback
     */
    @CallSuper
    public void _onFinished() {
        // Runs after both the success and the failure path, and always reports true to the view.
        if (mView != null) {
            mView.onLoadDataCompleted(true);
        }
    }

    /**
     * 默认failed 动作
     *
     * @param e the Throwable from OKhttp callback
     */
    @CallSuper
    public void _onFailure(Call call, Throwable e) {
        //捕获异常信息
        String text = ExceptionUtl.catchTheError(e);
        if (isShowDefaultFailedMessage) {
            if (mContext != null) {
                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
            } else if (!TextUtils.isEmpty(e.getMessage())) {
                Logger.d(e.getMessage());
            }
        }
        if (mView != null) {
            // A ConnectException shows the no-network state instead of calling the generic failure
            // callback.
            if (e instanceof ConnectException) {
                mView.showNoNetWork();
            } else {
                mView.onLoadDataFailed(e);
            }
        }
    }

    /**
     * Observable FlatMapFunc1
     */
    private Function<String, ObservableSource<T>> getFlatMapFunc() {
        return new Function<String, ObservableSource<T>>() {
            @Override
            public ObservableSource<T> apply(String value) {
                Gson gson = new Gson();
                // Asking for ReturnJson itself returns the whole envelope and skips the substring
                // check. Code 0 still becomes an error carrying the content text.
                if (entityClass.toString().equals(ReturnJson.class.toString())) {
                    Logger.json(value);
                    ReturnJson returnJson = gson.fromJson(value, ReturnJson.class);
                    if (returnJson.getCode() == 0) {
                        return Observable.error(new ReturnJsonCodeException(returnJson.getContent()));
                    } else {
                        return Observable.just((T) returnJson);
                    }
                }
                // A JSON object with both members code and content is read as an envelope.
                // Example: {"code":1,"content":"{\"id\":1}"} leaves value as {"id":1}, and code 0
                // becomes an error instead.
                if (ReturnJson.isReturnJson(value)) {
                    ReturnJson returnJson = gson.fromJson(value, ReturnJson.class);
                    if (returnJson.getCode() == 0) {
                        return Observable.error(new ReturnJsonCodeException(returnJson.getContent()));
                    } else {
                        value = returnJson.getContent();
                    }
                }
                // String targets get the content text, or the raw body when no envelope was found,
                // with no Gson parsing.
                if (entityClass.toString().equals(String.class.toString())) {
                    return Observable.just((T) value);
                }
                Logger.json(value);
                T entity = null;
                try {
                    // A parse failure becomes the fixed no-data error rather than the Gson
                    // exception.
                    entity = gson.fromJson(value, entityClass);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return Observable.error(new ReturnJsonCodeException("没有数据"));
                }
                return Observable.just(entity);
            }

        };
    }
}
