/*
 * Small working replacement of the unserved Router library (com.chenenyu.router): one routing
 * request, built by Router.build(url). The url is a route key, optionally followed by
 * "?k1=v1&k2=v2"; the query values become String extras of the started screen.
 */
package com.chenenyu.router;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public interface IRouter {
    /** Adds one extra; a later value for the same key replaces the query's. Null values are left out. */
    IRouter with(String key, Object value);

    /** A code of 0 or more starts the screen for a result when started from an Activity or Fragment. */
    IRouter requestCode(int requestCode);

    /** The intent for the routed screen, or null when no route matches the url. */
    Intent getIntent(Context context);

    void go(Context context);

    void go(Fragment fragment);
}
