package com.galbedex.sm.db.entity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Carries either an Activity or a support Fragment, so image loading and text helpers can bind to
 * the right lifecycle. When a fragment is held, the activity and context come from it.
 */
public class SmContextWrap {

    private Activity activity;
    private Fragment fragment;

    private SmContextWrap(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static SmContextWrap obtain(Activity activity) {
        return new SmContextWrap(activity, null);
    }

    public static SmContextWrap obtain(Fragment fragment) {
        return new SmContextWrap(null, fragment);
    }

    public Activity getActivity() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Null when the fragment is not attached.
     */
    public Context getContext() {
        return fragment != null ? fragment.getContext() : activity;
    }
}
