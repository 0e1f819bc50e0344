/*
 * Copies the launching intent's "did" and "replyid" string extras into SocialDetailActivity's
 * fields h and i by reflection. Each field has its own try block, so a failure on one still lets
 * the other be set.
 */
package com.galbedex.sm.module.social.views;

import android.os.Bundle;

import com.chenenyu.router.ParamInjector;

import java.lang.reflect.Field;

public class SocialDetailActivity$$Router$$ParamInjector implements ParamInjector {
    @Override
    public void inject(Object object) {
        SocialDetailActivity activity = (SocialDetailActivity) object;
        Bundle extras = activity.getIntent().getExtras();
        Field field;
        try {
            field = SocialDetailActivity.class.getDeclaredField("h");
            field.setAccessible(true);
            // The field's current value is the fallback, so a missing key keeps it; null extras
            // throw here and the exception is caught below.
            field.set(activity, extras.getString("did", (java.lang.String) field.get(activity)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            field = SocialDetailActivity.class.getDeclaredField("i");
            field.setAccessible(true);
            field.set(activity, extras.getString("replyid", (java.lang.String) field.get(activity)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
