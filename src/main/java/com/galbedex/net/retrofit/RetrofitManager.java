/*
 * Builds and caches two Retrofit clients, one for the main base URL and one for the SM888 URL.
 * Both share the OkHttpUtil client, a scalars converter so calls return raw Strings, and the
 * RxJava2 call adapter. init must run before createApi or createSM888Api; it stores the URLs and
 * clears both cached clients so the next create call rebuilds them. The rxTransformer overloads
 * move upstream work to the io scheduler and deliver on the Android main thread. Depending on the
 * overload, they also bind to an Activity or Fragment lifecycle and turn the String response into
 * a requested type, with server failures becoming ReturnJsonCodeException errors.
 */
package com.galbedex.net.retrofit;

import com.debug.log.DebugLog;
import com.galbedex.base.config.NetConfig;
import com.galbedex.common.GsonSingleton;
import com.galbedex.net.base.OkHttpUtil;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitManager {

    /**
     * Set only by init; until then it is null, and building the main client fails because Retrofit
     * rejects a null base URL.
     */
    private static String BASE_URL;

    private static Retrofit retrofit;
    /**
     * Both clients are built lazily on first use and set back to null by init, so a URL change
     * takes effect on the next create call.
     */
    private static Retrofit sm888Retrofit;
    // A setting like NetConfig.GET_URL_NEW: system property "sm.sm888.url", else the main server address.
    private static String BASE_SM888_URL = System.getProperty("sm.sm888.url", NetConfig.GET_URL_NEW);

    public static void init(String baseUrl) {
        retrofit = null;
        BASE_URL = baseUrl;
        // Without its own setting the SM888 address follows the main server address.
        sm888Retrofit = null;
        // The system property is read again on every init; when it is absent, the SM888 client
        // uses the same URL as the main client.
        BASE_SM888_URL = System.getProperty("sm.sm888.url", baseUrl);
    }

    /**
     * Double-checked creation: the outer null check skips the lock once a client exists, and the
     * inner check inside the lock lets only one thread build it.
     */
    public static <T> T createApi(Class<T> clz) {
        if (retrofit == null) {
            synchronized (RetrofitManager.class) {
                if (retrofit == null) {
                    initRetrofit();
                }
            }
        }
        // Each call asks Retrofit for a new implementation of the given interface; only the
        // Retrofit instance is shared.
        return retrofit.create(clz);
    }

    public static <T> T createSM888Api(Class<T> clz) {
        if (sm888Retrofit == null) {
            synchronized (RetrofitManager.class) {
                if (sm888Retrofit == null) {
                    initSM888Retrofit();
                }
            }
        }
        return sm888Retrofit.create(clz);
    }

    private static void initSM888Retrofit() {
        // Configured the same way as the main client; only the base URL differs.
        sm888Retrofit = new Retrofit.Builder().baseUrl(BASE_SM888_URL).
                client(OkHttpUtil.getOkHttpClient()).
                addConverterFactory(ScalarsConverterFactory.create()).
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).
                build();
    }

    private static void initRetrofit() {
        retrofit = new Retrofit.Builder().baseUrl(BASE_URL).
                client(OkHttpUtil.getOkHttpClient()).
                addConverterFactory(ScalarsConverterFactory.create()).
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).
                build();
    }

    /**
     * 默认的RxJava线程切换
     */
    public static <U> ObservableTransformer<U, U> rxTransformer() {
        // Plain thread switching: subscription on io, results on the main thread, with no
        // lifecycle binding or parsing.
        return new ObservableTransformer<U, U>() {
            @Override
            public ObservableSource<U> apply(Observable<U> cUpstream) {
                return cUpstream
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * 默认的RxJava线程切换与生命周期绑定 以及String转 <D>
     */
    public static <D> ObservableTransformer rxTransformer(final Object context, final Type type) {
        // Turns a raw response string into an Observable of D. A target of ReturnJson gets the
        // whole parsed wrapper. Otherwise, a string that ReturnJson.isReturnJson accepts is
        // unwrapped to its content and then handled as the body. For example, with target type
        // String, a wrapper with code 1 and content "ok" emits "ok"; the same wrapper with code 0
        // fails with "ok" as the message.
        final Function function = new Function<String, ObservableSource<D>>() {
            @Override
            public ObservableSource<D> apply(@NonNull String s) throws Exception {
                D result = null;
                // Types are compared by their toString, so only the plain ReturnJson class matches
                // here, not a parameterized type that merely mentions it.
                if (type.toString().equals(ReturnJson.class.toString())) {
                    DebugLog.json(s);
                    ReturnJson returnJson = GsonSingleton.getInstance().fromJson(s, ReturnJson.class);
                    if (returnJson == null) {
                        return Observable.error(new ReturnJsonCodeException("服务器错误"));
                    } else {
                        // A code of 0 means the server reported failure, and the wrapper's content
                        // becomes the error message; any other code emits the wrapper unchanged.
                        if (returnJson.getCode() == 0) {
                            return Observable.error(new ReturnJsonCodeException(returnJson.getContent()));
                        } else {
                            return Observable.just((D) returnJson);
                        }
                    }
                } else if (ReturnJson.isReturnJson(s)) {
                    ReturnJson returnJson = GsonSingleton.getInstance().fromJson(s, ReturnJson.class);
                    if (returnJson == null) {
                        return Observable.error(new ReturnJsonCodeException("服务器错误"));
                    } else if (returnJson.getCode() == 0) {
                        return Observable.error(new ReturnJsonCodeException(returnJson.getContent()));
                    } else {
                        s = returnJson.getContent();
                    }
                }

                // A String target skips Gson and emits the text as it is, including after the
                // wrapper was unwrapped above.
                if (type.toString().equals(String.class.toString())) {//如果是String类型不走Json解析
                    DebugLog.debug(s);
                    result = (D) s;
                    return Observable.just(result);
                } else {
                    // For non-String targets, a bare "1" or "0" body is treated as no data instead
                    // of being parsed.
                    if ("1".equals(s) || "0".equals(s)) {
                        return Observable.error(new ReturnJsonCodeException("没有数据"));
                    } else {
                        DebugLog.json(s);

                    }
                    try {
                        result = GsonSingleton.getInstance().fromJson(s, type);
                        // Gson returns null for empty input; that case, like a parse exception,
                        // becomes the same "no data" error.
                        if (result == null)
                            return Observable.error(new ReturnJsonCodeException("没有数据"));
                    } catch (Exception e) {
                        e.printStackTrace();

                        return Observable.error(new ReturnJsonCodeException("没有数据"));
                    }
                    return Observable.just(result);
                }
            }
        };
        // An RxAppCompatActivity binds the stream until DESTROY and an RxFragment until
        // DESTROY_VIEW. Any other context, null included, gets parsing and thread switching
        // without lifecycle binding.
        final LifecycleTransformer transformer;
        if (context instanceof RxAppCompatActivity) {
            transformer = ((RxAppCompatActivity) context).bindUntilEvent(ActivityEvent.DESTROY);
        } else if (context instanceof com.trello.rxlifecycle2.components.support.RxFragment) {
            transformer = ((com.trello.rxlifecycle2.components.support.RxFragment) context).bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        } else {
            return new ObservableTransformer<String, D>() {
                @Override
                public ObservableSource<D> apply(Observable<String> cUpstream) {
                    return cUpstream
                            .subscribeOn(Schedulers.io())
                            .flatMap(function)
                            .observeOn(AndroidSchedulers.mainThread());
                }
            };
        }
        return new ObservableTransformer<String, D>() {
            @Override
            public ObservableSource<D> apply(Observable<String> cUpstream) {
                // The lifecycle transformer ends the stream when its event arrives. flatMap runs
                // the parsing on io, and observeOn delivers the parsed result or error on the main
                // thread.
                return cUpstream
                        .compose(transformer)
                        .subscribeOn(Schedulers.io())
                        .flatMap(function)
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * 默认的RxJava线程切换与生命周期绑定
     */
    public static <U> ObservableTransformer<U, U> rxTransformer(final Object context) {
        // Same lifecycle choice as the parsing overload, but values pass through unchanged with
        // only thread switching.
        final LifecycleTransformer transformer;
        if (context instanceof RxAppCompatActivity) {
            transformer = ((RxAppCompatActivity) context).bindUntilEvent(ActivityEvent.DESTROY);
        } else if (context instanceof com.trello.rxlifecycle2.components.support.RxFragment) {
            transformer = ((com.trello.rxlifecycle2.components.support.RxFragment) context).bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        } else {
            return new ObservableTransformer<U, U>() {
                @Override
                public ObservableSource<U> apply(Observable<U> cUpstream) {
                    return cUpstream.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                }
            };
        }
        return new ObservableTransformer<U, U>() {
            @Override
            public ObservableSource<U> apply(Observable<U> cUpstream) {
                return cUpstream
                        .compose(transformer).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
