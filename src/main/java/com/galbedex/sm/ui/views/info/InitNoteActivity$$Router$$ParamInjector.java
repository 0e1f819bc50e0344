/*
 * Generated by the router library: copies the "isPerfectInfo" extra as a String into the
 * activity's perStr, keeping the current value as default.
 */
package com.galbedex.sm.ui.views.info;

import com.chenenyu.router.ParamInjector;

public class InitNoteActivity$$Router$$ParamInjector implements ParamInjector {
    @Override
    public void inject(Object target) {
        InitNoteActivity substitute = (InitNoteActivity)target;
        substitute.perStr = substitute.getIntent().getExtras().getString("isPerfectInfo", substitute.perStr);
    }
}
