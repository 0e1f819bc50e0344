/*
 * Copies the intent's "type" extra into SearchActivity.kindStr when Router.injectParams runs,
 * keeping the field's current value if the extra is absent.
 */
package com.galbedex.sm.ui.views.home;

import android.os.Bundle;

import com.chenenyu.router.ParamInjector;

public class SearchActivity$$Router$$ParamInjector implements ParamInjector {

    @Override
    public void inject(Object target) {
        SearchActivity activity = (SearchActivity) target;
        final Bundle extras = activity.getIntent().getExtras();
        activity.kindStr = extras.getString("type", activity.kindStr);
    }

}
