/*
 * Copies the launching intent's "qince_mid" and "1" extras into the activity's midStr and isToPay
 * fields, and keeps each field's current value when its key is absent.
 */
package com.galbedex.module.qince.views;

import android.os.Bundle;

import com.chenenyu.router.ParamInjector;

public class MyOrderDetailActivity$$Router$$ParamInjector implements ParamInjector {
    @Override
    public void inject(Object target) {
        MyOrderDetailActivity t = (MyOrderDetailActivity) target;
        Bundle bundle = t.getIntent().getExtras();
        t.midStr = bundle.getString("qince_mid", t.midStr);
        t.isToPay = bundle.getString("1", t.isToPay);
    }
}
