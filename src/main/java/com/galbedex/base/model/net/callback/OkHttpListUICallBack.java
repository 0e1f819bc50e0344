/*
 * Turns an OkHttp response body into a List<T> on the main thread by parsing it with Gson against
 * the Type given at construction, after first unwrapping a ReturnJson envelope. onResponse reads
 * the body, binds the stream to the host's lifecycle when an RxAppCompatActivity or RxFragment was
 * supplied, runs it through getFlatMapFunc and passes the list to the subclass's _onResponse.
 * Read, parse and envelope-code failures all reach _onFailure, which may show a toast and notifies
 * the IBaseListView. _onFinished then reports completion to that view.
 */
package com.galbedex.base.model.net.callback;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.db.exception.SmWrongCallbackException;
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
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 界面 的默认回调(ListView RecyclerView)
 * <p>
 * Activity,Fragment get data from network should use this callback
 * You can use this class to deal with the default error,
 * show empty page,show error page if u need.
 * 如果this methid 提供的data not match you need
 * You can copy this file to u project,write your own callback,extends {@link Callback}
 *
 * @param <T> 列表的泛型
 */
public abstract class OkHttpListUICallBack<T> implements Callback {

    /**
     * Stays null when the host is not an IBaseListView, and the completion and failure
     * notifications are then skipped.
     */
    private IBaseListView mView;
    /**
     * Used for the failure toast; when it is null the error message is logged instead.
     */
    private Context mContext;
    /**
     * The constructors set at most one of these two fields, and that one decides which lifecycle
     * event ends the stream.
     */
    private RxFragment rxFragment;
    private RxAppCompatActivity rxActivity;
    /**
     * Read only in _onFailure, so clearing it with unShowDefaultMessage suppresses only failures
     * that arrive after that call.
     */
    private boolean isShowDefaultFailedMessage=true;//是否显示默认Toast(失败)
    /**
     * Gson target type, and the parsed result is assigned to List<T>. ReturnJson and String are
     * rejected in getFlatMapFunc.
     */
    private Type mTpye;
    /**
     * 构造函数（带上对应的类型）
     * @param mTpye type
     */
    public OkHttpListUICallBack(Type mTpye) {
        // This constructor leaves view, context and lifecycle binding null, so failures are only
        // logged and nothing is cut off when the host is destroyed.
        this.mTpye = mTpye;
    }

    public OkHttpListUICallBack(@NonNull RxFragment fragment, Type type) {
        this(type);
        rxFragment = fragment;
        if (fragment instanceof IBaseListView)
            mView = (IBaseListView) fragment;
        // getContext() on a support fragment is null when the fragment is not attached, and
        // failures are then logged instead of toasted.
        mContext=fragment.getContext();
    }

    public OkHttpListUICallBack(@NonNull RxAppCompatActivity activity, Type type) {
        this(type);
        rxActivity = activity;
        if (activity instanceof IBaseListView)
            mView = (IBaseListView) activity;
        mContext=activity;
    }

    /**
     * An argument that is neither an RxAppCompatActivity nor an RxFragment leaves context and
     * lifecycle binding null.
     */
    public OkHttpListUICallBack(@NonNull Object activityOrFragment, Type type) {
        this(type);
        // The exception is caught immediately, so a non-IBaseListView argument only prints a stack
        // trace and construction continues with mView null.
        if (!(activityOrFragment instanceof IBaseListView)) try {
            throw new SmWrongCallbackException("Please instanceof IBaseListView");
        } catch (SmWrongCallbackException e) {
            e.printStackTrace();
        } else {
            mView = (IBaseListView) activityOrFragment;
        }

        if (activityOrFragment instanceof RxAppCompatActivity){
            rxActivity = (RxAppCompatActivity)activityOrFragment;
            mContext=rxActivity;
        } else if (activityOrFragment instanceof RxFragment){
            rxFragment= (RxFragment) activityOrFragment;
            mContext=rxFragment.getContext();
        }

    }



    @Override
    public final void onResponse(final Call call, Response response) throws IOException {
        // Activity streams end at DESTROY and fragment streams at DESTROY_VIEW, after which
        // neither _onResponse nor the failure callbacks run.
        LifecycleTransformer rxComponent = null;
        if (rxActivity != null)
            rxComponent = rxActivity.bindUntilEvent(ActivityEvent.DESTROY);
        else if (rxFragment != null)
            rxComponent = rxFragment.bindUntilEvent(FragmentEvent.DESTROY_VIEW);

        String json;
        try {
            // A failed read is routed to onFailure and the method returns, so the subscriber below
            // never runs and the failure path runs once.
            json = response.body().string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }
        // _onFinished runs after either ending, through onComplete on success or onError on
        // failure, and onError passes a null Call to _onFailure.
        SimpleSubscriber<List<T>> simpleSubscriber = new SimpleSubscriber<List<T>>() {
            @Override
            public void onComplete() {
                _onFinished();
            }

            @Override
            public void onError(Throwable e) {
                _onFailure(null, e);
                _onFinished();
            }

            @Override
            public void onNext(List<T> value) {
                try {
                    _onResponse(call, value);
                } catch (IOException e) {
                    // onNext cannot declare a checked exception, so the IOException is rethrown
                    // unchecked.
                    throw Exceptions.propagate(e);
                }
            }
        };
        Observable<String> observable = Observable.just(json);
        // compose is applied before flatMap and observeOn, so ending the lifecycle cuts the whole
        // chain.
        if (rxComponent != null) {
            observable = observable.compose(rxComponent);
        }
        // There is no subscribeOn, so parsing in flatMap runs on the calling OkHttp thread and
        // only delivery moves to the main thread.
        observable.flatMap(getFlatMapFunc())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(simpleSubscriber);
    }

    /**
     * this method is called if request failure
     *
     * @param call if response failed,the param give the import  information of the OKHTTP callback ,you know ,
     *               it may be useful to some method,
     *               such as {@link okhttp3.Call#request()},{@link okhttp3.Call#cancel()}
     */
    @Override
    public final void onFailure(final Call call, final IOException e) {
        LifecycleTransformer rxComponent = null;
        if (rxActivity != null)
            rxComponent = rxActivity.bindUntilEvent(ActivityEvent.DESTROY);
        else if (rxFragment != null)
            rxComponent = rxFragment.bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        // Both branches deliver the exception on the main thread and then call _onFailure and
        // _onFinished. They differ only in the lifecycle binding.
        if (rxComponent != null) {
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
     * @return ThisMethod
     */
    public Callback unShowDefaultMessage() {
        // Returning this allows chaining, for example passing the result straight to an OkHttp
        // enqueue call.
        isShowDefaultFailedMessage = false;
        return this;
    }

    /**
     * 默认Finished 动作
     * this method is at the very end of OKHTTP callback
     */
    @CallSuper
    public void _onFinished() {
        // Always passes true, whether the request succeeded or failed.
        if (mView != null)
            mView.onLoadDataCompleted(true);
    }
    /**
     * 默认failed 动作
     *
     * @param e the Throwable from OKhttp callback
     */
    @CallSuper
    public void _onFailure(Call call, Throwable e) {
        //捕获异常信息
        String text = HttpStringUtil.catchTheError(e);
        if (isShowDefaultFailedMessage) {
            if (mContext != null) {
                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
            } else {
                Logger.d(e.getMessage());
            }
        }
        if (mView != null) {
            // The view receives the raw Throwable, not the text shown in the toast.
            mView.onGetDataListFailed(e);
        }
    }

    /**
     * Observable FlatMapFunc1
     */
    private Function<String, ObservableSource<List<T>>> getFlatMapFunc() {
        return new Function<String, ObservableSource<List<T>>>() {
            @Override
            public ObservableSource<List<T>> apply(String value) throws Exception {
                Gson gson = new Gson();
                // Types are compared by their toString(). A ReturnJson target is refused before
                // the body is read, because this callback only yields lists.
                if (mTpye.toString().equals(ReturnJson.class.toString())) {
                    return Observable.error(new SmWrongCallbackException("Please use OKHttpUICallBack if u need to return a object but not a list."));
                }
                // A JSON object with both members code and content is read as a ReturnJson
                // envelope. Example: {"code":1,"content":"[{\"id\":1}]"} leaves value as
                // [{"id":1}], which is then parsed with mTpye.
                if (ReturnJson.isReturnJson(value)) {
                    ReturnJson returnJson = gson.fromJson(value, ReturnJson.class);
                    // Code 0 marks a failure, and its content becomes the exception message.
                    // Example: {"code":0,"content":"x"} gives a ReturnJsonCodeException with
                    // message x.
                    if (returnJson.getCode() == 0) {
                        return Observable.error(new ReturnJsonCodeException(returnJson.getContent()));
                    } else {
                        value = returnJson.getContent();
                    }
                }
                // Checked after the envelope, so a code 0 envelope reports its own content rather
                // than this message.
                if (mTpye.toString().equals(String.class.toString())) {
                    return Observable.error(new SmWrongCallbackException("Please use OKHttpUICallBack if u need to return a object but not a list."));
                }
                Logger.json(value);
                List<T> entity = null;
                try {
                    // Any Gson exception, such as malformed JSON or a shape that does not match
                    // mTpye, becomes a ReturnJsonCodeException with the fixed message 没有数据.
                    entity = gson.fromJson(value, mTpye);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return Observable.error(new ReturnJsonCodeException("没有数据"));
                }
                return Observable.just(entity);
            }
        };
    }

    /**
     * OkHttp的回调接口(可在此方法下action UI)
     *
     * @param call     call
     * @param response response
     * @throws IOException IOException
     */
    protected abstract void _onResponse(Call call, List<T> response) throws IOException;
}
