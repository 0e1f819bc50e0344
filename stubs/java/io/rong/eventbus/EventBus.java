/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the kit's event bus. A subscriber's public
 * one-argument methods named onEvent, onEventMainThread, onEventBackgroundThread and onEventAsync
 * receive every posted object whose class fits their parameter; the name picks the thread.
 */
package io.rong.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBus {

    private static final String TAG = "EventBus";

    private static final int POSTING = 0;
    private static final int MAIN = 1;
    private static final int BACKGROUND = 2;
    private static final int ASYNC = 3;

    private static volatile EventBus defaultInstance;

    private final Map<Object, List<Subscription>> subscribers = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool();

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return subscribers.containsKey(subscriber);
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        List<Subscription> found = new ArrayList<>();
        for (Method method : subscriber.getClass().getMethods()) {
            int mode = modeOf(method.getName());
            if (mode < 0 || Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 1) {
                continue;
            }
            found.add(new Subscription(subscriber, method, mode));
        }
        synchronized (this) {
            // Registering the same subscriber again just replaces its list here, and a subscriber
            // with no onEvent methods is kept with an empty list; the kit's real bus throws
            // EventBusException in both cases.
            subscribers.put(subscriber, found);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        if (event == null) {
            return;
        }
        List<Subscription> targets = new ArrayList<>();
        synchronized (this) {
            for (List<Subscription> list : subscribers.values()) {
                for (Subscription s : list) {
                    if (s.method.getParameterTypes()[0].isInstance(event)) {
                        targets.add(s);
                    }
                }
            }
        }
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (Subscription s : targets) {
            deliver(s, event, onMain);
        }
    }

    private void deliver(final Subscription s, final Object event, boolean onMain) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                invoke(s, event);
            }
        };
        switch (s.mode) {
            case MAIN:
                if (onMain) {
                    call.run();
                } else {
                    mainHandler.post(call);
                }
                break;
            case BACKGROUND:
                if (onMain) {
                    backgroundExecutor.execute(call);
                } else {
                    call.run();
                }
                break;
            case ASYNC:
                asyncExecutor.execute(call);
                break;
            default:
                call.run();
                break;
        }
    }

    private void invoke(Subscription s, Object event) {
        synchronized (this) {
            // A subscriber that left before a queued delivery ran gets nothing.
            List<Subscription> current = subscribers.get(s.subscriber);
            if (current == null || !current.contains(s)) {
                return;
            }
        }
        try {
            s.method.invoke(s.subscriber, event);
        } catch (InvocationTargetException e) {
            // A subscriber that throws is only logged in this stub; the kit's real bus also posts
            // a SubscriberExceptionEvent by default.
            Log.e(TAG, "subscriber " + s.subscriber.getClass().getName() + "." + s.method.getName() + " failed", e.getCause());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "cannot call " + s.method, e);
        }
    }

    private static int modeOf(String name) {
        if ("onEvent".equals(name)) {
            return POSTING;
        } else if ("onEventMainThread".equals(name)) {
            return MAIN;
        } else if ("onEventBackgroundThread".equals(name)) {
            return BACKGROUND;
        } else if ("onEventAsync".equals(name)) {
            return ASYNC;
        }
        return -1;
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final int mode;

        Subscription(Object subscriber, Method method, int mode) {
            this.subscriber = subscriber;
            this.method = method;
            this.mode = mode;
            method.setAccessible(true);
        }
    }
}
