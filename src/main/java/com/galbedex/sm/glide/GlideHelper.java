package com.galbedex.sm.glide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * Static helper over the Glide singleton. The private constructor blocks instances.
 */
public final class GlideHelper {
    private GlideHelper() {
    }

    @Nullable
    public static File getCacheDir(Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    @Nullable
    public static File getCacheDir(Context context, String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }


    public static Glide getGlide(Context context) {
        return Glide.get(context);
    }

    @Deprecated
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void setGlide(Glide glide) {
        // Replaces the global Glide instance. It is deprecated and meant for tests.
        Glide.init(glide);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void init(Context context, GlideBuilder builder) {
        // Builds the global instance from the given builder. It is meant for tests.
        Glide.init(context, builder);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown() {
        // Discards the global instance so the next Glide.get creates a new one.
        Glide.tearDown();
    }

    /**
     * Returns the {@link GlideRequests} associated with the given {@link Context}.
     */
    public static GlideRequests with(Context context) {
        // The cast holds only when a generated app module makes Glide produce GlideRequests.
        // Otherwise it throws ClassCastException.
        return (GlideRequests) Glide.with(context);
    }

    /**
     * Returns the {@link GlideRequests} associated with the given {@link Activity}.
     */
    public static GlideRequests
    with(Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * Returns the {@link GlideRequests} associated with the given {@link FragmentActivity}.
     */
    public static GlideRequests
    with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * Returns the {@link GlideRequests} associated with the given {@link Fragment}.
     */
    public static GlideRequests
    with(Fragment fragment) {
        // This takes the platform Fragment. Support-library fragments use the overload below.
        return (GlideRequests) Glide.with(fragment);
    }

    /**
     * Returns the {@link GlideRequests} associated with the given {@link android.support.v4.app.Fragment}.
     */
    public static GlideRequests
    with(android.support.v4.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    /**
     * Returns the {@link GlideRequests} associated with the given {@link View}.
     */
    public static GlideRequests
    with(View view) {
        return (GlideRequests) Glide.with(view);
    }
}
