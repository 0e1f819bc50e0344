/*
 * Small working replacement of the unserved RxCache library (io.rx_cache2): builds an
 * implementation of a providers interface (such as CacheInterface). Each provider method takes the
 * loading Observable, a DynamicKey or DynamicKeyGroup and an Evict* argument; it answers the record
 * kept for that provider and key when there is one, else subscribes to the loader and keeps its
 * result, in memory and in files under the persistence directory on this device, until a call
 * with evict true drops it. A @SchemeMigration on the interface drops the records of the listed
 * classes when the stored scheme version is older.
 */
package io.rx_cache2.internal;

import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.DynamicKeyGroup;
import io.rx_cache2.EvictDynamicKey;
import io.rx_cache2.EvictDynamicKeyGroup;
import io.rx_cache2.EvictProvider;
import io.rx_cache2.Migration;
import io.rx_cache2.SchemeMigration;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public final class RxCache {
    private static final String TAG = "RxCache";

    private final RecordStore store;

    private RxCache(File cacheDirectory) {
        this.store = new RecordStore(cacheDirectory);
    }

    /** An implementation of providersClass whose methods read through this cache. */
    @SuppressWarnings("unchecked")
    public <T> T using(final Class<T> providersClass) {
        migrate(providersClass);
        return (T) Proxy.newProxyInstance(providersClass.getClassLoader(), new Class<?>[]{providersClass},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return objectMethod(proxy, method, args, providersClass);
                        }
                        return provide(method, args);
                    }
                });
    }

    private Object objectMethod(Object proxy, Method method, Object[] args, Class<?> providersClass) {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                return "RxCache providers of " + providersClass.getName();
        }
    }

    private Observable<Object> provide(Method method, Object[] args) {
        Observable<?> loader = null;
        DynamicKey dynamicKey = null;
        DynamicKeyGroup dynamicKeyGroup = null;
        EvictProvider evictProvider = null;
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof Observable) {
                    loader = (Observable<?>) arg;
                } else if (arg instanceof DynamicKeyGroup) {
                    dynamicKeyGroup = (DynamicKeyGroup) arg;
                } else if (arg instanceof DynamicKey) {
                    dynamicKey = (DynamicKey) arg;
                } else if (arg instanceof EvictProvider) {
                    evictProvider = (EvictProvider) arg;
                }
            }
        }
        final String provider = method.getName();
        final String key;
        final String group;
        if (dynamicKeyGroup != null) {
            key = String.valueOf(dynamicKeyGroup.getDynamicKey());
            group = String.valueOf(dynamicKeyGroup.getGroup());
        } else {
            key = dynamicKey != null ? String.valueOf(dynamicKey.getDynamicKey()) : "";
            group = "";
        }
        final Observable<?> source = loader;
        final EvictProvider evict = evictProvider;
        // Records kept here never expire, because annotations such as @LifeCache on the provider
        // method are not read, unlike RxCache, which reloads once the given life has passed.
        return Observable.defer(new Callable<ObservableSource<Object>>() {
            @Override
            public ObservableSource<Object> call() {
                if (evict != null && evict.evict()) {
                    if (evict instanceof EvictDynamicKeyGroup) {
                        store.evict(provider, key, group);
                    } else if (evict instanceof EvictDynamicKey) {
                        store.evict(provider, key, null);
                    } else {
                        store.evict(provider, null, null);
                    }
                } else {
                    Object kept = store.get(provider, key, group);
                    if (kept != null) {
                        return Observable.just(kept);
                    }
                }
                if (source == null) {
                    return Observable.error(new IllegalArgumentException(
                            provider + " has no loader Observable and nothing cached for key " + key));
                }
                return source.map(new Function<Object, Object>() {
                    @Override
                    public Object apply(Object data) {
                        store.put(provider, key, group, data);
                        return data;
                    }
                });
            }
        });
    }

    private void migrate(Class<?> providersClass) {
        SchemeMigration scheme = providersClass.getAnnotation(SchemeMigration.class);
        if (scheme == null) {
            return;
        }
        int stored = store.readSchemeVersion();
        int latest = stored;
        Set<String> evictClassNames = new HashSet<>();
        for (Migration migration : scheme.value()) {
            if (migration.version() > stored) {
                for (Class<?> evictClass : migration.evictClasses()) {
                    evictClassNames.add(evictClass.getName());
                }
                latest = Math.max(latest, migration.version());
            }
        }
        if (latest > stored) {
            store.evictDataOfClasses(evictClassNames);
            store.writeSchemeVersion(latest);
            Log.d(TAG, "cache scheme migrated from " + stored + " to " + latest);
        }
    }

    public static final class Builder {
        /** The directory on this device where the records are kept between runs. */
        public RxCache persistence(File cacheDirectory) {
            // Only the directory is taken here, while RxCache's persistence also asks for a
            // Jolyglot serializer that turns records into files.
            if (cacheDirectory == null) {
                throw new IllegalArgumentException("RxCache needs a cache directory");
            }
            if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
                Log.w(TAG, "cannot create " + cacheDirectory + "; records stay in memory only");
            }
            return new RxCache(cacheDirectory);
        }
    }
}
