/*
 * Small working replacement of the unserved Router library (com.chenenyu.router). Route keys map
 * to activity classes in one live table that the app fills through handleRouteTable; build(url)
 * starts the mapped activity with the url's query values and the added extras; injectParams
 * copies a screen's extras into its @InjectParam fields, through the screen's
 * "$$Router$$ParamInjector" class where one exists, else by reading the annotations.
 */
package com.chenenyu.router;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.chenenyu.router.annotation.InjectParam;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public class Router {
    private static final String TAG = "Router";
    private static final String INJECTOR_SUFFIX = "$$Router$$ParamInjector";

    private static final Map<String, Class<?>> ROUTE_TABLE = new LinkedHashMap<>();
    private static final Map<Class<?>, ParamInjector> INJECTORS = new LinkedHashMap<>();
    private static volatile Configuration configuration;

    private Router() {
    }

    public static void initialize(Configuration config) {
        configuration = config;
        log("initialized for modules " + (config == null ? "[]" : config.getModules()));
    }

    /** Hands the live route table to the handler at once; what it puts there routes from then on. */
    public static void handleRouteTable(RouteTable routeTable) {
        if (routeTable == null) {
            return;
        }
        synchronized (ROUTE_TABLE) {
            routeTable.handle(ROUTE_TABLE);
        }
    }

    public static IRouter build(String url) {
        return new RealRouter(url);
    }

    public static void injectParams(Object target) {
        // A screen started without extras has nothing to inject.
        if (extrasOf(target) == null) {
            return;
        }
        Class<?> type = target.getClass();
        ParamInjector injector = findInjector(type);
        if (injector != null) {
            injector.inject(target);
        } else {
            injectByAnnotation(target, type);
        }
    }

    static Class<?> findRoute(String path) {
        synchronized (ROUTE_TABLE) {
            Class<?> target = ROUTE_TABLE.get(path);
            if (target == null && path.length() > 1 && path.endsWith("/")) {
                target = ROUTE_TABLE.get(path.substring(0, path.length() - 1));
            }
            return target;
        }
    }

    static void log(String message) {
        Configuration config = configuration;
        if (config != null && config.isDebuggable()) {
            Log.d(TAG, message);
        }
    }

    private static ParamInjector findInjector(Class<?> type) {
        synchronized (INJECTORS) {
            if (INJECTORS.containsKey(type)) {
                return INJECTORS.get(type);
            }
            ParamInjector injector = null;
            try {
                Class<?> injectorClass = Class.forName(type.getName() + INJECTOR_SUFFIX, true, type.getClassLoader());
                injector = (ParamInjector) injectorClass.newInstance();
            } catch (ClassNotFoundException e) {
                // No generated injector: the annotations are read instead.
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.w(TAG, "cannot use the injector of " + type.getName(), e);
            }
            INJECTORS.put(type, injector);
            return injector;
        }
    }

    private static void injectByAnnotation(Object target, Class<?> type) {
        Bundle extras = extrasOf(target);
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectParam param = field.getAnnotation(InjectParam.class);
                if (param == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String key = param.key().isEmpty() ? field.getName() : param.key();
                if (!extras.containsKey(key)) {
                    continue;
                }
                Object value = extras.get(key);
                try {
                    field.setAccessible(true);
                    if (field.getType() == String.class) {
                        field.set(target, value == null ? null : String.valueOf(value));
                    } else if (value != null && (field.getType().isInstance(value) || field.getType().isPrimitive())) {
                        field.set(target, value);
                    }
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    Log.w(TAG, "cannot inject " + key + " into " + c.getName() + "." + field.getName(), e);
                }
            }
        }
    }

    private static Bundle extrasOf(Object target) {
        if (target instanceof Activity && ((Activity) target).getIntent() != null) {
            return ((Activity) target).getIntent().getExtras();
        }
        return null;
    }
}
