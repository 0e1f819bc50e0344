/*
 * Plain stand-in for the unserved Getui push SDK (com.igexin.sdk). There is no push server: this
 * device's client id is made once and kept in its preferences, tags are checked and kept there,
 * and stopService turns delivery to GTIntentService off until initialize turns it on again.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final String PREFS = "igexin_standin";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_TAGS = "tags";
    private static final int MAX_TAGS = 200;

    /** Result codes of setTag. */
    private static final int TAG_OK = 0;
    private static final int TAG_TOO_MANY = 20001;
    private static final int TAG_REPEATED = 20003;
    private static final int TAG_NOT_RUNNING = 20004;
    private static final int TAG_EMPTY = 20006;

    private static final PushManager INSTANCE = new PushManager();

    private volatile boolean stopped;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the tags for this device. 0 means done; the 2000x codes name the reason it was refused. */
    public int setTag(Context context, Tag[] tags, String sn) {
        if (stopped) {
            return TAG_NOT_RUNNING;
        }
        if (tags == null || tags.length == 0) {
            return TAG_EMPTY;
        }
        if (tags.length > MAX_TAGS) {
            return TAG_TOO_MANY;
        }
        Set<String> names = new HashSet<>();
        for (Tag tag : tags) {
            if (tag == null || tag.getName() == null || tag.getName().isEmpty()) {
                return TAG_EMPTY;
            }
            if (!names.add(tag.getName())) {
                return TAG_REPEATED;
            }
        }
        prefs(context).edit().putStringSet(KEY_TAGS, names).apply();
        Log.d(TAG, "tags " + names + " kept (sn " + sn + ")");
        return TAG_OK;
    }

    /** Starts push for this device (again after stopService). */
    public void initialize(Context context) {
        stopped = false;
        Log.d(TAG, "push delivery started");
    }

    public void stopService(Context context) {
        stopped = true;
        Log.d(TAG, "push delivery stopped");
    }

    boolean isStopped() {
        return stopped;
    }

    /** This device's client id, the same on every call and every run. */
    synchronized String clientId(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_CLIENT_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, id).apply();
        }
        return id;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
