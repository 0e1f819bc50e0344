/*
 * Small working replacement of the unserved Router library (com.chenenyu.router): the request
 * that Router.build returns. It looks its route key up in the router's table and starts the
 * mapped activity with the query values and the added extras.
 */
package com.chenenyu.router;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.io.Serializable;

final class RealRouter implements IRouter {
    private final String url;
    private final Bundle extras = new Bundle();
    private int requestCode = -1;

    RealRouter(String url) {
        this.url = url;
    }

    @Override
    public IRouter with(String key, Object value) {
        if (key == null || value == null) {
            return this;
        }
        if (value instanceof String) {
            extras.putString(key, (String) value);
        } else if (value instanceof CharSequence) {
            extras.putCharSequence(key, (CharSequence) value);
        } else if (value instanceof Integer) {
            extras.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            extras.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            extras.putBoolean(key, (Boolean) value);
        } else if (value instanceof Double) {
            extras.putDouble(key, (Double) value);
        } else if (value instanceof Float) {
            extras.putFloat(key, (Float) value);
        } else if (value instanceof Short) {
            extras.putShort(key, (Short) value);
        } else if (value instanceof Byte) {
            extras.putByte(key, (Byte) value);
        } else if (value instanceof Character) {
            extras.putChar(key, (Character) value);
        } else if (value instanceof Bundle) {
            extras.putBundle(key, (Bundle) value);
        } else if (value instanceof Parcelable) {
            extras.putParcelable(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            extras.putSerializable(key, (Serializable) value);
        } else {
            throw new IllegalArgumentException("Router: extra '" + key + "' of type "
                    + value.getClass().getName() + " cannot travel in an Intent");
        }
        return this;
    }

    @Override
    public IRouter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    @Override
    public Intent getIntent(Context context) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        int queryStart = url.indexOf('?');
        String path = queryStart >= 0 ? url.substring(0, queryStart) : url;
        // Routes are found only by an exact key match on the part before '?' (findRoute also
        // accepts the key with one trailing slash dropped), and nothing runs before the screen
        // starts. The Router library does more: it runs its chain of matchers (scheme, browser,
        // implicit and others) and any registered interceptors before it starts the screen.
        Class<?> target = Router.findRoute(path);
        if (target == null) {
            Router.log("no route for " + url);
            return null;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), target.getName()));
        Bundle all = new Bundle();
        if (queryStart >= 0) {
            putQuery(url.substring(queryStart + 1), all);
        }
        all.putAll(extras);
        // Always attached, so a routed screen finds a (maybe empty) extras bundle.
        intent.putExtras(all);
        return intent;
    }

    private static void putQuery(String query, Bundle into) {
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            into.putString(Uri.decode(key), Uri.decode(value));
        }
    }

    @Override
    public void go(Context context) {
        Intent intent = getIntent(context);
        if (intent == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (requestCode >= 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        } else {
            // Outside an activity there is no task to start into.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        Router.log("routed " + url + " to " + intent.getComponent().getClassName());
    }

    @Override
    public void go(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        Intent intent = getIntent(fragment.getContext());
        if (intent == null) {
            return;
        }
        if (requestCode >= 0) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivity(intent);
        }
        Router.log("routed " + url + " to " + intent.getComponent().getClassName());
    }
}
